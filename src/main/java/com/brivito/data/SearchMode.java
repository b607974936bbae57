/*
 * Two search display modes, map and list, with no extra data.
 */
package com.brivito.data;

public enum SearchMode {
	map, list;
}
