// Stand-in for Google Play services maps v2 (map renderer), written for this project from the app's calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a MapView: keeps its markers, camera and listeners. Listeners are called on the main
 * thread after the change, as on a real map. Test hooks: {@link #getMarkers()} and
 * {@link #clickMarker(Marker)}; a user's camera move is {@link #moveCamera(CameraUpdate)}.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }

    public interface OnMapLoadedCallback { void onMapLoaded(); }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), (float) Projection.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;

    GoogleMap(MapView view) { this.view = view; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Applies the move now; the camera listener hears of it on the main thread just after. */
    public void moveCamera(CameraUpdate update) {
        float[] size = size();
        camera = update.apply(size[0], size[1], size[2]);
        view.invalidate();
        final CameraPosition moved = camera;
        main.post(() -> { if (cameraListener != null) cameraListener.onCameraChange(moved); });
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() {
        float[] size = size();
        return new Projection(camera, size[0], size[1], size[2]);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }

    /** The stand-in has nothing to load: the callback runs once, posted to the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) main.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerListener = listener; }

    /** Test hook: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<Marker>(markers)); }

    /**
     * Test hook: a user's tap on a marker. Calls the marker click listener; unless it returns
     * true, the map's default follows: the camera centres on the marker (same zoom), which fires
     * the camera listener. Returns the listener's answer.
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = markerListener != null && markerListener.onMarkerClick(marker);
        if (!consumed) moveCamera(new CameraUpdate(marker.getPosition(), camera.zoom, null, 0));
        return consumed;
    }

    /** Width and height in pixels (the screen's while the view is not laid out yet) and density. */
    private float[] size() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) { w = dm.widthPixels; h = dm.heightPixels; }
        return new float[] { w, h, dm.density > 0 ? dm.density : 1 };
    }
}
