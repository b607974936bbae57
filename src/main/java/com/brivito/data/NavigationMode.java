/*
 * Two navigation modes, NORMAL and WELCOME, with no data or behavior attached.
 */
package com.brivito.data;

public enum NavigationMode {
	NORMAL,WELCOME
}
