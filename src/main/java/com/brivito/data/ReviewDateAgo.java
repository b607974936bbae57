package com.brivito.data;

import java.util.Date;

/**
 * Turns a review date into a coarse French age bucket.
 */
public class ReviewDateAgo {

	
	//cette semaine
	//ce mois ci
	//il y a un mois
	//il y a deux mois
	//trois
	//4
	//5
	//6
	//un an
	//deux ans
	//plus de deux ans
	private static String getDateAgo( double nbJours){
		String ago ="";
		// Months are counted as 31 days: 40 days gives "Il y a 1 mois". Negative values from
		// future dates also land here.
		if(nbJours <= 7){
			ago = "Cette semaine";
		}
		else if(nbJours <= 31){
			ago = "Ce mois-ci";
		}
		else if(nbJours <= 62){
			ago = "Il y a 1 mois";
		}
		else if(nbJours <= 93){
			ago = "Il y a 2 mois";
		}
		else if(nbJours <= 124){
			ago = "Il y a 3 mois";
		}
		else if(nbJours <= 155){
			ago = "Il y a 4 mois";
		}
		else if(nbJours <= 186){
			ago = "Il y a 5 mois";
		}
		else if(nbJours <= 365){
			ago = "Il y a 6 mois";
		}
		else if(nbJours <= 730){
			ago = "Il y a 1 an";
		}
		else if(nbJours <= 1095){
			ago = "Il y a 2 ans";
		}
		else if(nbJours > 1095){
			ago = "Plus de 2 ans";
		}
		return ago;
	}
	
	public static String getDateAgo(String strdate){
		Date dateReview =  DataUtils.getReviewDateFromStr(strdate);
		// The difference in milliseconds is divided by 86,400,000, so the day count can be
		// fractional.
		double nbDays = (System.currentTimeMillis() - dateReview.getTime())/(24 * 60 * 60* 1000d);
		return getDateAgo(nbDays);
	}
}
