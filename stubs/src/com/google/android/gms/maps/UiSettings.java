// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps;

/** Map UI switches; the stand-in only keeps them. */
public final class UiSettings {
    boolean zoomControls = true, myLocationButton = true, gestures = true;

    UiSettings() { }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setAllGesturesEnabled(boolean enabled) { gestures = enabled; }
}
