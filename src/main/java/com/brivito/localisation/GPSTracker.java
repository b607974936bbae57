package com.brivito.localisation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The user's position as last known by the GPS or the network provider, read once when the
 * tracker is built. No listener is registered, so a tracker never updates: build a new one for a
 * fresh position. The getters only return cached values, so they are safe on any thread.
 */
public class GPSTracker {

	static final String TAG = "GPSTracker";

	private boolean canGetLocation = false;
	// Null when no enabled provider knows a position.
	private Location location;
	private double latitude = 0;
	private double longitude = 0;

	public GPSTracker(Context context) {
		if (context == null) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}

		boolean gpsEnabled = isEnabled(locationManager, LocationManager.GPS_PROVIDER);
		boolean networkEnabled = isEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
		canGetLocation = gpsEnabled || networkEnabled;

		Location gpsLoc = gpsEnabled ? lastKnown(locationManager, LocationManager.GPS_PROVIDER) : null;
		Location netLoc = networkEnabled ? lastKnown(locationManager, LocationManager.NETWORK_PROVIDER) : null;

		// The more recent of the two fixes wins; on a tie, the GPS one.
		if (gpsLoc != null && (netLoc == null || gpsLoc.getTime() >= netLoc.getTime())) {
			location = gpsLoc;
		} else {
			location = netLoc;
		}

		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	private static boolean isEnabled(LocationManager locationManager, String provider) {
		try {
			return locationManager.isProviderEnabled(provider);
		} catch (SecurityException e) {
			Log.w(TAG, "no permission for " + provider, e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + provider, e);
		}
		return false;
	}

	private static Location lastKnown(LocationManager locationManager, String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			Log.w(TAG, "no permission for " + provider, e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + provider, e);
		}
		return null;
	}

	/**
	 * True when the GPS or the network provider is enabled, even if no position is known yet.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * May be null.
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * 0 when no position is known.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 0 when no position is known.
	 */
	public double getLongitude() {
		return longitude;
	}

}
