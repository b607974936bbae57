// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a point at a zoom, or to fit bounds with a padding (pixels). */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move, for a map of widthPx x heightPx pixels. */
    CameraPosition apply(float widthPx, float heightPx, float density) {
        if (bounds == null) return new CameraPosition(target, zoom);
        double pad = 2.0 * padding / density, wDp = widthPx / density, hDp = heightPx / density;
        double w = Math.max(wDp / 2, wDp - pad), h = Math.max(hDp / 2, hDp - pad);  // a padding too big keeps half the view
        double dx = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        if (dx < 0) dx += 1;
        double dy = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        double z = Math.min(log2(w / (Projection.TILE * dx)), log2(h / (Projection.TILE * dy)));
        return new CameraPosition(bounds.getCenter(), (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, z)));
    }

    private static double log2(double v) { return Math.log(v) / Math.log(2); }  // v/0 = +Inf -> MAX_ZOOM
}
