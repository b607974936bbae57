/*
 * Empty final class with no fields or methods.
 */
package com.brivito.data;

public final class PlusDeCatList {

}
