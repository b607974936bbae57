/*
 * Drives the app's launch under Robolectric, on top of the server the base class starts. One test
 * starts with no stored session and expects the pre-home screen with its two choices. Another
 * first stores a device position and a session token, then waits on the main looper until the
 * suggested-places list fills. A third inflates every layout resource in turn. The position and
 * token must be stored before host.start(), so they are already in place when the start routes.
 */
package com.brivito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.brivito.activity.MainNavigationActivity;
import com.brivito.activity.PreHomeActivity;
import com.brivito.preference.UConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app from its launcher: routing on the stored session, and every layout it inflates. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	Context app = RuntimeEnvironment.getApplication();

	/** The device's position, as its location service gives it. */
	public static void locateDeviceAt(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The provider is enabled and given a last known location together, so GPS reads both as
		// on and as having a position.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void withoutSessionTheStartReachesPrehome() {
		Host host = new Host();
		Activity activity = host.start();
		assertTrue(activity instanceof PreHomeActivity);
		assertTrue(host.texts().contains("Connexion par e-mail"));
		assertTrue(host.texts().contains("Plus tard"));
	}

	@Test
	public void withStoredSessionTheStartShowsNearbyPlaces() {
		// Both the position and the stored token are set before the host starts.
		locateDeviceAt(45.7640, 4.8357);
		UConfig.get(app).setSessionToken(app, "stored-token");
		Host host = new Host();
		Activity activity = host.start();
		assertTrue(activity instanceof MainNavigationActivity);
		ListView list = (ListView) activity.findViewById(R.id.list_places_suggested);
		// The adapter can exist before its rows arrive. The wait therefore asks for more than two
		// rows, which are the header and footer alone, rather than for any adapter.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// header + 10 suggestions + footer
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		// A plain Activity gives a themed context to inflate with, without running any of the
		// app's own start logic.
		Activity activity = org.robolectric.Robolectric.setupActivity(Activity.class);
		for (Field layout : R.layout.class.getFields()) {
			// Each public int field of R.layout is a layout id, inflated with no parent. The first
			// inflation that throws ends the loop and fails the test.
			LayoutInflater.from(activity).inflate(layout.getInt(null), null);
		}
	}
}
