/*
 * Translates the three review status keys into French labels.
 */
package com.brivito.data;

public class ReviewStatusKeyLabel {
	
	public static final String published = "published";
	public static final String rejected = "rejected";
	public static final String in_review = "in_review";
	
	public static String getLabel(String key){
		String out = "";
		// The constant is the receiver of equals, so a null key causes no exception and, like any
		// unknown key, gives "".
		if(published.equals(key)){
			out = "publiés";
		}
		else if(rejected.equals(key)){
			out ="Refusés";
		}
		else if(in_review.equals(key)){
			out ="En cours de modération";
		}
		return out;
	}
}
