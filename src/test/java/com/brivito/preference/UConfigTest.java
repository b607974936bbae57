/*
 * Tests UConfig against Robolectric's shared preferences. reload clears UConfig's init flag so the
 * next get reads the stored values again, as a new app start would. The version test relies on
 * this to see an app version written directly to storage. The favourites test checks that the
 * stored bracketed list holds one entry per id, and that removal and lookup use that list.
 */
package com.brivito.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored session, its renew flag after a version change, and the local favourites. */
@RunWith(RobolectricTestRunner.class)
public class UConfigTest {

	Context context = RuntimeEnvironment.getApplication();

	UConfig reload() {
		// With the init flag dropped, the next get loads again from preferences.
		UConfig.get(context).setInit(false);
		return UConfig.get(context);
	}

	@Test
	public void versionChangeRaisesRenewFlagUntilRenewIsDone() {
		reload();
		assertFalse(UConfig.shouldRenewSessionToken(context));

		// A different stored version, once reloaded, counts as a version change and raises the
		// renew flag.
		Util.persistStrSharedPref(context, KeyPref.KEY_PREF_APP_VERSION.name(), "0");
		UConfig config = reload();
		assertTrue(UConfig.shouldRenewSessionToken(context));

		// Renewing clears the flag, stores the token for both getters and records the anonymous
		// auth type.
		config.renewSessionTokenDone(context, "new-token");
		assertFalse(UConfig.shouldRenewSessionToken(context));
		assertEquals("new-token", config.getSessionToken(context));
		assertEquals("new-token", config.getSessionToken());
		assertEquals(AuthType.ANONYM.name(), config.getAuthType(context));
	}

	@Test
	public void favouritesAreKeptOnceEachAndRemoved() {
		UConfig.userAddPlaceFavoris(context, 12);
		UConfig.userAddPlaceFavoris(context, 7);
		UConfig.userAddPlaceFavoris(context, 12);
		// The second add of 12 leaves the list unchanged, so order follows the first adds.
		assertEquals("[12][7]", UConfig.getUserInfo(context, KeyPref.KEY_USER_PLACES_FAVORIS));

		UConfig.userDeletePlaceFavoris(context, 12);
		assertFalse(UConfig.userHasPlaceFavoris(context, 12));
		assertTrue(UConfig.userHasPlaceFavoris(context, 7));
		assertFalse(UConfig.userHasPlaceFavoris(context, 1));
	}
}
