// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps.model;

/** Where the camera looks (never null) and its zoom. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) throw new NullPointerException("target");
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() { return "CameraPosition{target=" + target + ", zoom=" + zoom + "}"; }
}
