/*
 * Drives the profile screen of a signed-in user, checking the favourites and reviews lists it
 * opens and the usage log the app hands to its background service. Each test signs in, starts the
 * main screen through the Host stack owned by a PlaceJobsTest instance, opens the profile from the
 * navigation drawer and taps its rows. It settles the main looper after each step so fragments and
 * server answers are in place before any assertion. Server data is seeded through the app's own
 * tasks, or edited directly through PlaceJobsTest.serverState.
 */
package com.brivito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivito.model.Place;
import com.brivito.server.ReplacementServer;
import com.brivito.task.UserFavoriteTask;
import com.brivito.traking.LogService;
import com.brivito.traking.Tracker;
import com.brivito.uitask.UITask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My favourites and my reviews from the profile, and the usage log sent in the background. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest extends ServerTestBase {

	/**
	 * Borrows PlaceJobsTest's helpers (start, tap, back, open, fragment, host) through an
	 * instance; its main field is set only by ui.start, so every test calls that before profile()
	 * or any lookup.
	 */
	PlaceJobsTest ui = new PlaceJobsTest();

	/** Opens the profile from the drawer, as a signed-in user. */
	View profile() {
		ListView drawer = (ListView) ui.main.findViewById(R.id.left_drawer_list);
		// Row 2 of the drawer leads to the profile; position and id are both passed as 2 because
		// the listener receives them as given.
		drawer.performItemClick(null, 2, 2);
		ui.host.settle();
		// The connected variant's tag, so assertNotNull fails here if the sign-in did not hold.
		return ui.fragment("PROFILE_CONNECTED").getView();
	}

	@Test
	public void myFavouritesComeFromTheServerPagedAndOpenTheirPlace() throws Exception {
		PlaceJobsTest.login(PlaceJobsTest.MARIE, PlaceJobsTest.MARIE_PW);
		// The count of 12 checked below includes favourites the account already had, such as place
		// 5, which is not added here but is opened later.
		for (int placeId : new int[] {2, 3, 4, 6, 7, 8, 9, 10}) {
			// One-element holder that the anonymous UITask's callback can write; null means no
			// answer yet.
			Integer[] code = {null};
			// A bare activity built only to back the UITask.
			new UserFavoriteTask(new UITask(Robolectric.setupActivity(android.app.Activity.class)) {
				@Override public void updateUi(int c, String message) { code[0] = c; }
			}, placeId, UserFavoriteTask.ADD).execute();
			// The adds run one at a time: the loop waits for each answer before sending the next
			// one.
			ServerTestBase.waitFor(() -> code[0] != null);
		}
		ui.start(PlaceJobsTest.MARIE, PlaceJobsTest.MARIE_PW);
		View profile = profile();
		assertEquals("12", PlaceJobsTest.text(profile, R.id.user_favoris_nb));
		ui.tap(profile.findViewById(R.id.user_favoris_ctn));
		ui.host.settle();
		ListView list = (ListView) ui.fragment("USER_FAVORITES").getView().findViewById(R.id.favorites_list_places);
		// Ten rows means the first page is in; the three rounds below scroll to the end and settle
		// so the following pages are drawn in too.
		waitFor(() -> list.getCount() >= 10);
		for (int i = 0; i < 3; i++) {
			list.setSelection(list.getCount() - 1);
			ui.host.settle();
		}
		Set<Integer> ids = new HashSet<Integer>();
		int row5 = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Place place = (Place) list.getItemAtPosition(i);
			// Set.add returns false on a repeat, so a page fetched twice fails here.
			assertTrue(ids.add(place.getPlace_id()));
			if (place.getPlace_id() == 5) row5 = i;
		}
		assertEquals(12, ids.size());
		list.performItemClick(null, row5, row5);
		waitFor(() -> ui.main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL") != null);
		ui.host.settle();
		assertEquals("La Table des Brotteaux", PlaceJobsTest.text(ui.fragment("PLACE_DETAIL").getView(), R.id.place_name));

		ui.back(); // then a favourite the server no longer knows
		// Picks a row other than place 5's: row 0, unless place 5 sits there, in which case row 1.
		int gone = row5 == 0 ? 1 : 0;
		// The place leaves the server's map while its row stays in the list, so tapping it makes
		// the details lookup fail.
		PlaceJobsTest.<Map<Integer, ?>>serverState("places").remove(((Place) list.getItemAtPosition(gone)).getPlace_id());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list takes taps again
		list.performItemClick(null, gone, gone);
		// A failed lookup ends with a toast and no details fragment.
		waitFor(() -> "Lieu non trouvé".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ui.main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL"));
	}

	/** The texts of the rows of my reviews opened from that row of the profile. */
	List<String> reviews(int row) {
		ui.tap(ui.fragment("PROFILE_CONNECTED").getView().findViewById(row));
		ui.host.settle();
		ListView list = (ListView) ui.fragment("USER_REVIEWS").getView().findViewById(R.id.userreviews_list);
		waitFor(() -> !list.getAdapter().isEmpty());
		ui.host.settle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.addAll(PlaceJobsTest.texts(list.getAdapter().getView(i, null, list)));
		}
		// Goes back to the profile so the next call finds PROFILE_CONNECTED again.
		ui.back();
		return texts;
	}

	@Test
	public void myReviewsByStatus() {
		ui.start(PlaceJobsTest.MARIE, PlaceJobsTest.MARIE_PW);
		View profile = profile();
		assertEquals("5", PlaceJobsTest.text(profile, R.id.user_avis_publies_nb));
		List<String> published = reviews(R.id.user_avis_publies_ctn);
		// containsAll, because each row contributes several texts, such as the review title and
		// the place name.
		assertTrue(published.toString(), published.containsAll(List.of("Un vrai bouchon", "Le Bouchon des Cordeliers", "Choix immense", "Bonne terrasse", "Inoubliable", "Pizzas correctes")));
		List<String> moderation = reviews(R.id.user_avis_moderations_ctn);
		// The last text is a place name shortened by the list's row with a trailing "...".
		assertTrue(moderation.toString(), moderation.containsAll(List.of("Correct", "Plat du jour sans surprise.", "Le Comptoir de la Croix-R...")));
		// A published review must not also be listed under moderation.
		assertFalse(moderation.contains("Un vrai bouchon"));
		List<String> refused = reviews(R.id.user_avis_refuse_ctn);
		assertTrue(refused.containsAll(List.of("Nul", "Burger Part-Dieu")));
	}

	@Test
	public void emptyProfileRowsOpenNothing() {
		// An account with no favourites and nothing under moderation.
		ui.start("julie.bernard@example.com", "julie2014");
		View profile = profile();
		assertEquals("0", PlaceJobsTest.text(profile, R.id.user_favoris_nb));
		assertEquals("0", PlaceJobsTest.text(profile, R.id.user_avis_moderations_nb));
		// Tapping a row whose count is 0 must open no list.
		ui.tap(profile.findViewById(R.id.user_favoris_ctn));
		ui.tap(profile.findViewById(R.id.user_avis_moderations_ctn));
		ui.host.settle();
		assertEquals(null, ui.main.getSupportFragmentManager().findFragmentByTag("USER_FAVORITES"));
		assertEquals(null, ui.main.getSupportFragmentManager().findFragmentByTag("USER_REVIEWS"));
	}

	/** Runs the log service the app asked for, as the system would. */
	void runLogService() {
		// getNextStartedService takes the recorded start, so a second call sees the next one.
		Intent intent = shadowOf(ui.app).getNextStartedService();
		assertEquals(LogService.class.getName(), intent.getComponent().getClassName());
		LogService service = Robolectric.buildService(LogService.class, intent).create().get();
		// Creating the service, then calling onStartCommand with start id 1, stands in for the
		// system running it.
		service.onStartCommand(intent, 0, 1);
	}

	@Test
	public void usageIsLoggedPastTheThresholdAndOnPause() {
		ui.start(PlaceJobsTest.MARIE, PlaceJobsTest.MARIE_PW);
		for (int placeId : new int[] {1, 12, 19, 6, 23, 13, 14, 17, 9, 2}) {
			// Opens places in nearby order until the app asks for the log service; peek leaves the
			// start recorded so runLogService can take it.
			if (shadowOf(ui.app).peekNextStartedService() != null) break;
			ui.open(placeId);
			ui.back();
		}
		runLogService();
		waitFor(() -> ReplacementServer.receivedLogs().size() == 1);
		assertTrue(ReplacementServer.receivedLogs().get(0).contains("placeView"));
		// Once sent, the stored events are cleared from preferences.
		waitFor(() -> com.brivito.preference.Util.getStrSharedPref(ui.app, Tracker.STORE_KEY) == null);

		// Pausing the top activity makes the app start the service again with the resign-active
		// event.
		ui.host.stack.get(ui.host.stack.size() - 1).pause();
		runLogService();
		waitFor(() -> ReplacementServer.receivedLogs().size() == 2);
		assertTrue(ReplacementServer.receivedLogs().get(1).contains("didResignedActive"));
	}
}
