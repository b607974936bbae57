// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() { }

    /** The stand-in is always there. */
    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    /** A plain alert (never null), in case a caller asks for one anyway. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Les services Google Play ne sont pas disponibles (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
