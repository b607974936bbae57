// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web-Mercator projection of the camera over the map's size: the world is 256 dp wide at zoom 0
 * and doubles at each zoom level.
 */
public final class Projection {
    static final double TILE = 256, MIN_ZOOM = 2, MAX_ZOOM = 21;
    private final CameraPosition camera;
    private final double widthDp, heightDp, density;

    Projection(CameraPosition camera, float widthPx, float heightPx, float density) {
        this.camera = camera;
        this.widthDp = widthPx / density;
        this.heightDp = heightPx / density;
        this.density = density;
    }

    /** farLeft is the top-left corner of the view, nearRight the bottom-right one. */
    public VisibleRegion getVisibleRegion() {
        double world = world(), cx = x(camera.target.longitude) * world, cy = y(camera.target.latitude) * world;
        LatLng farLeft = new LatLng(lat((cy - heightDp / 2) / world), lng((cx - widthDp / 2) / world));
        LatLng nearRight = new LatLng(lat((cy + heightDp / 2) / world), lng((cx + widthDp / 2) / world));
        return new VisibleRegion(farLeft, nearRight);
    }

    /** Pixel position of a point in the view (used to draw the markers). */
    PointF toScreenPoint(LatLng p) {
        double world = world();
        double dx = x(p.longitude) - x(camera.target.longitude);
        if (dx > 0.5) dx -= 1; else if (dx < -0.5) dx += 1;
        double dy = y(p.latitude) - y(camera.target.latitude);
        return new PointF((float) ((widthDp / 2 + dx * world) * density), (float) ((heightDp / 2 + dy * world) * density));
    }

    private double world() { return TILE * Math.pow(2, camera.zoom); }

    /** Longitude to 0..1 across the world. */
    static double x(double lng) { return (lng + 180) / 360; }

    /** Latitude to 0 (north edge) .. 1 (south edge). */
    static double y(double lat) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lng(double x) { return x * 360 - 180; }

    static double lat(double y) {
        y = Math.max(0, Math.min(1, y));
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
