// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps.model;

/** A pin on a GoogleMap; identity is the marker itself (usable as a map key). */
public final class Marker {
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options == null || options.position == null) throw new IllegalArgumentException("no position");
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
}
