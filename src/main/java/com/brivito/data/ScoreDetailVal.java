/*
 * Groups five score-category codes as string constants, read by reference rather than by
 * implementing the interface.
 */
package com.brivito.data;

public interface ScoreDetailVal {

	public static final String SERVICE = "SEA";
	public static final String CADRE_DECOR = "CDA";
	public static final String AMBIANCE = "AMA";
	public static final String CUISINE = "CUA";
	public static final String QUALITE_PRIX = "QPA";
}
