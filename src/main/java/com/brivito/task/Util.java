package com.brivito.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Helpers shared by the tasks. Not the same as com.brivito.preference.Util, which handles the
 * shared preferences.
 */
public class Util {

	/**
	 * A new mapper on every call, since callers change its settings (e.g. serialization
	 * inclusion). Unknown JSON keys are skipped.
	 */
	public static ObjectMapper buildJsonMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	/**
	 * True when the active network is connected. False for a null context, e.g. a task whose
	 * activity is gone.
	 */
	public static boolean isMobileOnline(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

}
