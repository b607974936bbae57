/*
 * Converts raw strings and place data into values for display: asset bitmaps, Integer and Float
 * parses that return null on failure, review timestamps, and French opening-hour lines. Opening
 * hours pass from parseOpeningTime to getOpenDays, which merges them, and then to
 * getOpenDaysByDaysOpen or getOpenToday. Each stage uses seven slots indexed 0 for Sunday through
 * 6 for Saturday, the same order DaysName.getName uses for labels. All methods are static and keep
 * no state between calls.
 */
package com.brivito.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brivito.model.Opening_times;
import com.brivito.model.Place;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtils {
	
	 /**
	  * An IOException on open or close is only printed and never rethrown, so callers get whatever
	  * BitmapFactory.decodeStream returns instead of an exception. The stream is closed after
	  * decoding in both cases.
	  */
	 public static Bitmap getBitmapFromAsset(Context context, String strName)
	{
		AssetManager assetManager = context.getAssets();
 
		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
		return bitmap;
	}
	 
	/**
	 * Returns null instead of throwing when the input is null or not a valid int, for example "12"
	 * gives 12 while "12.5" and "" give null. FiltrePrixPref.getFilter relies on null meaning no
	 * value.
	 */
	public static Integer toInteger(String valStr){
		Integer out = null;
		if(valStr != null){
			try{
				out = Integer.parseInt(valStr);
			}catch(NumberFormatException e){	
			}
		}
		return out;
	}
	
	/**
	 * Follows the same null-on-failure rule as toInteger: "3.5" gives 3.5f, but "3,5" gives null
	 * because parseFloat expects a dot.
	 */
	public static Float toFloat(String valStr){
		Float out = null;
		if(valStr != null){
			try{
				out = Float.parseFloat(valStr);
			}catch(NumberFormatException e){	
			}
		}
		return out;
	}
	
	public static Date getReviewDateFromStr(String strdate) {
		Date out = null;
		if(strdate != null){
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between calls. Parsing uses the default time zone, and a failure is logged and
			// leaves the result null.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				out = formatter.parse(strdate);
			} catch (ParseException e) {
				Log.e("getReviewDateFromStr", "error parse date " + strdate , e);
			}
		}
		return out;
	}

	public static class DaysName{

		// day index 0 is Sunday, 6 is Saturday
		public static String getName(int day){
			String name = "";

			switch (day) {
			case 0:
				name = "Dimanche";
				break;
			case 1:
				name = "Lundi";
				break;
			case 2:
				name = "Mardi";
				break;
			case 3:
				name = "Mercredi";
				break;
			case 4:
				name = "jeudi";
				break;
			case 5:
				name = "Vendredi";
				break;
			case 6:
				name = "Samedi";
				break;
			// Any index outside 0..6 ends here and yields an empty string.
			default:
				break;
			}

			return name;
		}
	}	
	
	/**
	 * Keeps only the days with non-blank hours and prefixes each with its day name, so slot 1
	 * "12:00 - 14:00" becomes "Lundi : 12:00 - 14:00". Closed days are dropped, so output
	 * positions stop matching day indexes. Returns an empty list, never null, when getOpenDays has
	 * no data.
	 */
	public static ArrayList<String> getOpenDaysByDaysOpen(Place place) {
		ArrayList<String> daysSmartOpenInfo = new ArrayList<String>();
		ArrayList<String> daysOpenInfo = getOpenDays(place);
		if (daysOpenInfo == null) {
			return daysSmartOpenInfo;
		}
        String daysInfo;
		for (int i = 0; i < daysOpenInfo.size(); i++) {
			daysInfo = daysOpenInfo.get(i);
			if(daysInfo != null && daysInfo.trim().length() > 0){
                daysSmartOpenInfo.add(DaysName.getName(i) + " : " + daysInfo);
            }
			
		}

		return daysSmartOpenInfo;
	}
   /**
    * 
    * @param place
    * @return null if place or Opening_times is null or empty else list of 7 item with opening time for each day of the week
    */
	public static ArrayList<String> getOpenDays(Place place) {
		// Null means there is no opening data at all, which is different from seven blank slots.
		ArrayList<String> daysOpenInfo = null;
		if(place == null || place.getOpening_times() == null){
			return daysOpenInfo;
		}						
	    
        List<Opening_times> openTimeList = place.getOpening_times();
        if(openTimeList.size() > 0){
        daysOpenInfo  = new ArrayList<String>();
        int i;
        // Pre-fills seven empty slots so that set(i, ...) below works for every day index.
        for( i =0 ; i<7;i++){
        	daysOpenInfo.add("");
        }
        ArrayList<String> openTimeSubList;
        String subInfo, actualDayInfo;
        
        // The first non-empty value for a day is stored as is, and later non-empty values are
        // appended with " et ". Example: an entry for "[1]" with 12:00-14:00 and one for "[1,2]"
        // with 19:00-22:00 give slot 1 "12:00 - 14:00 et 19:00 - 22:00" and slot 2 "19:00 -
        // 22:00".
        for (Opening_times openTime : openTimeList) {
        	openTimeSubList = parseOpeningTime(openTime);
        	for(i=0; i<7; i++ ){
        		subInfo = openTimeSubList.get(i);
        		actualDayInfo = daysOpenInfo.get(i);
        		if("".equals(actualDayInfo)){
        			daysOpenInfo.set(i, subInfo);

        		}else if(!"".equals(subInfo) ){
        			daysOpenInfo.set(i, actualDayInfo + " et "  +subInfo);
        		}
        	}
        }
        }
        
		return daysOpenInfo;
	}
    
    public static String getOpenToday(Place place) {
		String out = null;
		ArrayList<String> daysOpenInfo =  getOpenDays(place);
		if(daysOpenInfo != null){
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the 0-based
			// slot; Monday is 2, which gives slot 1. The result is null with no data and "" for a
			// day without hours.
			int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
             out =  daysOpenInfo.get(day_of_week -1);
		}
		return out;
	}

	/**
	 * Expands one entry into seven slots, each either "" or "begin - end". A null entry gives all
	 * blanks.
	 */
	private static ArrayList<String> parseOpeningTime(
			Opening_times openTime) {
		ArrayList<String> daysOpenInfo  = new ArrayList<String>();
		int i;
		for( i =0 ; i<7;i++){
			daysOpenInfo.add("");
		}
		if(openTime == null){
			 return daysOpenInfo;
		}
		// getDays holds day indexes such as "[1,2]"; the brackets are removed before splitting
		// on commas.
		String [] parts = openTime.getDays().replace("[", "").replace("]", "").split(",");
		String begin = openTime.getHour_begin();
		String end = openTime.getHour_end();
		String timeinfo = begin +  " - " + end;
		int theDay;
	
		// Each part must parse as an int in 0..6; otherwise valueOf or set throws.
		for (String partDay : parts) {
			theDay = Integer.valueOf(partDay);
			daysOpenInfo.set(theDay, timeinfo);
		}
		return daysOpenInfo;
	}   
    
    

	/**
	 * Formats the current local time in the same pattern getReviewDateFromStr parses, so the
	 * output can be read back by it.
	 */
	public static String formatDateTrack() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date today = new Date();
		return formatter.format(today);

	}	
}
