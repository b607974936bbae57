/*
 * Reads and writes string values in one private shared-preferences file. Both methods do nothing
 * when the context is null, and in that case the reader returns null.
 */
package com.brivito.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

    private static String FILE_PREF_NAME = "BRIVITO_PREF";

    public static void persistStrSharedPref(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(FILE_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            // commit writes synchronously, so a following read sees the value; putString with null
            // removes the key, which is how callers clear flags.
            editor.commit();
        }
    }

    public static String getStrSharedPref(Context context, String key) {
        String value = null;
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(FILE_PREF_NAME, Context.MODE_PRIVATE);
            // Missing keys yield null, which callers treat as unset.
            value = sharedPref.getString(key, null);
        }
        return value;
    }
}
