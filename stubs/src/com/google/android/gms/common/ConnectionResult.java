// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() { }
}
