/*
 * Defines three sort options, each a ZSimpleBean whose type is a label constant and whose value is
 * a "field|direction" string. getFilter turns a label into that sort string.
 */
package com.brivito.data;

import com.brivito.model.ZSimpleBean;

// ----------------------------------------------
// Tri par
// ----------------------------------------------
public class TriMainPref {

	/**
	 * These labels serve both as the beans' type and as the keys getFilter compares against.
	 */
	public static final String PERTINENCE = "PERTINENCE";
	public static final String DISTANCE = "DISTANCE";
	public static final String NOTE = "NOTE";

	
	// Pertinence
	public static final ZSimpleBean PAR_PERTINENCE = new ZSimpleBean("--", PERTINENCE,"score|ASC", 0);
	// Distance
	public static final ZSimpleBean PAR_DISTANCE = new ZSimpleBean("--", DISTANCE,"distance|ASC", 0);
	// Note
	public static final ZSimpleBean PAR_NOTE = new ZSimpleBean("--", NOTE,"rating_review|DESC", 0);
	
	/**
	 * Compares with the constant on the left, so a null label is safe and, like any unknown label,
	 * yields null; e.g. "NOTE" returns "rating_review|DESC".
	 */
	public static String getFilter(String filterLabel){
		String res = null;
		if(TriMainPref.PERTINENCE.equals(filterLabel)){
			res = PAR_PERTINENCE.value;
		}else if(TriMainPref.DISTANCE.equals(filterLabel)){
			res = PAR_DISTANCE.value;
		}else if(TriMainPref.NOTE.equals(filterLabel)){
			res = PAR_NOTE.value;
		}
		return res;
	}
	
}
