/*
 * Four review status constants, N, O, R and FAV, with no fields or methods.
 */
package com.brivito.data;

public enum ReviewStatus {
	N, O, R, FAV
}
