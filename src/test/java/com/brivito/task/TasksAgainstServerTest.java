/*
 * Runs the app's own network tasks against the in-process replacement server and checks the rules
 * each task holds on its answers. Answer and Page only record what a task told them. Each test
 * starts a task, then uses waitFor to run the main looper until a field is set, since loopj
 * callbacks land there. Tests that need a user call login first, which stores the session the
 * later tasks use. The last two tests drive concurrency: tracking from a second thread while logs
 * are sent, and one request paused inside the HTTP client while another completes.
 */
package com.brivito.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.brivito.ApplicationCx;
import com.brivito.ServerTestBase;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.brivito.server.ReplacementServer;
import com.brivito.traking.LogService;
import com.brivito.traking.Tracker;
import com.brivito.traking.model.Action;
import com.brivito.uitask.UISearchTask;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's own tasks against the replacement server: the rules each task holds on its answers. */
@RunWith(RobolectricTestRunner.class)
public class TasksAgainstServerTest extends ServerTestBase {

	Activity activity = Robolectric.setupActivity(Activity.class);

	/** What a UITask was told. */
	class Answer extends UITask {
		/**
		 * Null until updateUi is called, so a wait on it ends once an answer has come.
		 */
		Integer code;
		Answer() { super(activity); }
		@Override public void updateUi(int c, String message) { code = c; }
	}

	int login(AuthType type, String email, String password) {
		CredentialHolder credential = new CredentialHolder();
		credential.email = email;
		credential.password = password;
		Answer answer = new Answer();
		new LoginTask(answer, type, credential).execute();
		waitFor(() -> answer.code != null);
		// Returns the status the task reported. A null password is passed as is, and the first
		// test expects 400 for it.
		return answer.code;
	}

	@Test
	public void loginStoresTheSessionOnlyOn200AndReportsEachRefusal() {
		assertEquals(401, login(AuthType.SIGN, "marie.dupont@example.com", "wrong"));
		assertEquals(404, login(AuthType.SIGN, "nobody@example.com", "x"));
		assertEquals(400, login(AuthType.SIGN, "marie.dupont@example.com", null));
		// After the three refusals, no session token has been stored.
		assertNull(UConfig.get(activity).getSessionToken(activity));

		assertEquals(200, login(AuthType.SIGN, "marie.dupont@example.com", "motdepasse1"));
		assertNotNull(UConfig.get(activity).getSessionToken(activity));
		assertEquals(AuthType.SIGN.name(), UConfig.get(activity).getAuthType(activity));
	}

	@Test
	public void favouriteAddedTwiceGets400AndStaysLocal() {
		// The favourite task runs with a signed-in session, so the test logs in first.
		login(AuthType.SIGN, "julie.bernard@example.com", "julie2014");
		Answer first = new Answer();
		new UserFavoriteTask(first, 3, UserFavoriteTask.ADD).execute();
		waitFor(() -> first.code != null);
		assertEquals(200, first.code.intValue());

		// Only the local copy is removed, so the server still has place 3. The second add is
		// refused with 400, yet afterwards the local list holds it again.
		UConfig.userDeletePlaceFavoris(activity, 3);
		Answer again = new Answer();
		new UserFavoriteTask(again, 3, UserFavoriteTask.ADD).execute();
		waitFor(() -> again.code != null);
		assertEquals(400, again.code.intValue());
		assertTrue(UConfig.userHasPlaceFavoris(activity, 3));
	}

	/** Collects one page of places with where the next page starts. */
	class Page extends UISearchTask {
		List<Place> places;
		int nextOffset;
		/**
		 * more starts true, so a page that never calls setMoreItems keeps the loop going. finished
		 * turns true in onFinish whether or not places came.
		 */
		boolean more = true, finished;
		Page() { super(activity); }
		@Override public void onStart() {}
		@Override public void onFinish() { finished = true; }
		@Override public void addAllPlaces(List<Place> p) { places = p; }
		@Override public void updateCaption(String caption) {}
		/**
		 * An error still sets places, to an empty list, so a wait on places ends.
		 */
		@Override public void onError(int code, String message) { places = new ArrayList<Place>(); }
		@Override public void setMoreItems(boolean m) { more = m; }
		@Override public void setCurrOffset(int offset) { nextOffset = offset; }
		@Override public void updateUi(int code, String message) {}
	}

	@Test
	public void searchPagesCoverEveryPlaceOnceWithDistancesFromTheDevice() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.7640);
		here.setLongitude(4.8357);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The device position is stored before the tracker is made.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		GPSTracker gps = new GPSTracker(activity);

		Set<Integer> seen = new HashSet<Integer>();
		int offset = 0;
		boolean more = true;
		while (more) {
			Page page = new Page();
			// Pages of ten, sorted by ascending distance. The loop ends on the first page that
			// reports no more items.
			new SearchPlaceTaskJackson(page, gps, offset, 10, "city:69123", null, null, "distance|ASC").execute();
			waitFor(() -> page.places != null);
			int previous = -1;
			for (Place place : page.places) {
				// HashSet.add returns false for an id already seen, so any overlap between pages
				// fails here.
				assertTrue("seen twice: " + place.getPlace_id(), seen.add(place.getPlace_id()));
				// previous starts at -1, the value for no distance. The first place therefore
				// passes, and each later one must be no nearer than the one before.
				assertTrue(place.getDistanceTo() >= previous);
				previous = place.getDistanceTo();
			}
			// The next offset is the requested offset plus ten, including on the last page.
			assertEquals(offset + 10, page.nextOffset);
			offset = page.nextOffset;
			more = page.more;
		}
		// 24 distinct ids across all the pages fetched.
		assertEquals(24, seen.size());
	}

	@Test
	public void aUserWithoutAFavouritesListGetsAnEmptyPageAndNoError() {
		login(AuthType.SIGN, "julie.bernard@example.com", "julie2014");
		Page page = new Page();
		new SearchFavoritesPlaceTaskJackson(page, 0, 10).execute();
		// It waits on finished, not on places, because a user with no list gets no places at all.
		waitFor(() -> page.finished);
		assertNull(page.places);
		assertFalse(page.more);
		// No places, no more pages and no toast: a missing list is not shown to the user as an
		// error.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedActionsAreClearedOnlyWhenTheLogEndpointAnswers200() {
		Tracker tracker = Tracker.newInstance(activity);
		tracker.track(new Action("application", "didBecomeActive"));
		// Flushing before the service starts puts the tracked action under STORE_KEY.
		tracker.flushTrack();
		LogService service = Robolectric.setupService(LogService.class);

		// With the server stopped, the send fails and the stored actions stay. After the restart,
		// the key is cleared and exactly one log reached the server.
		ReplacementServer.stop();
		service.sendActions();
		assertNotNull(com.brivito.preference.Util.getStrSharedPref(activity, Tracker.STORE_KEY));

		ReplacementServer.start();
		service.sendActions();
		assertNull(com.brivito.preference.Util.getStrSharedPref(activity, Tracker.STORE_KEY));
		assertTrue(ReplacementServer.receivedLogs().get(0).contains("didBecomeActive"));
		assertFalse(ReplacementServer.receivedLogs().size() > 1);
	}

	@Test
	public void actionsTrackedWhileALogIsSentAreSentNextTime() throws Exception {
		// Uses the application's own tracker rather than a new instance.
		Tracker tracker = ((ApplicationCx) activity.getApplication()).getTraker();
		LogService service = Robolectric.setupService(LogService.class);
		Thread user = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				tracker.track(new Action("application", "didBecomeActive"));
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		user.start();
		while (user.isAlive()) service.sendActions();
		// A last flush and send after the thread ends push whatever was tracked after the final
		// send in the loop.
		tracker.flushTrack();
		service.sendActions();
		int sent = 0;
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, even at the end of a log. A total of 300 means none was lost or sent twice.
		for (String log : ReplacementServer.receivedLogs()) sent += log.split("didBecomeActive", -1).length - 1;
		assertEquals(300, sent);
	}

	/** Only the answer's status is read, through the app's handler (0: it failed before an answer). */
	static final HandlerTask NOTHING_MORE = new HandlerTask() {
		@Override public void handleResult() {}
		@Override public void handleErrorResult() {}
	};

	@Test
	public void aRequestHeldBeforeSendingSurvivesAnotherOneFinishingMeanwhile() throws Exception {
		CountDownLatch firstHeld = new CountDownLatch(1);
		CountDownLatch secondDone = new CountDownLatch(1);
		AtomicBoolean first = new AtomicBoolean(true);
		// A thread paused by the scheduler after taking its connection: the first request waits
		// there until the second has been answered and its connection released.
		HttpRequestInterceptor pause = (request, context) -> {
			// Only the first request through the interceptor waits; getAndSet lets every later one
			// pass straight through.
			if (!first.getAndSet(false)) return;
			firstHeld.countDown();
			try {
				// The wait is bounded, so a second request that never completes holds the first
				// for ten seconds at most.
				secondDone.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		};
		// The REST client's static AsyncHttpClient is read by reflection to reach its Apache
		// client.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(BrivitoRestCient.class, "client");
		DefaultHttpClient http = (DefaultHttpClient) client.getHttpClient();
		// Index 0 puts the pause first among the request interceptors.
		http.addRequestInterceptor(pause, 0);
		try {
			CommonResponseHandler held = new CommonResponseHandler(NOTHING_MORE);
			BrivitoRestCient.searchPlaceById(activity, 3, held);
			// Waiting here ensures the first request is held inside the client before the second
			// is sent.
			assertTrue(firstHeld.await(10, TimeUnit.SECONDS));
			CommonResponseHandler meanwhile = new CommonResponseHandler(NOTHING_MORE);
			BrivitoRestCient.searchPlaceById(activity, 4, meanwhile);
			// getCodeResponse stays -1 until the handler has a result, so this wait ends on an
			// answer or on a failure.
			waitFor(() -> meanwhile.getCodeResponse() != -1);
			// The first request is released only once the second has its answer.
			secondDone.countDown();
			waitFor(() -> held.getCodeResponse() != -1);
			assertEquals(200, meanwhile.getCodeResponse());
			assertEquals(200, held.getCodeResponse());
		} finally {
			// Removed in finally, so a failing test does not leave the pause on the static client
			// that later tests share.
			http.removeRequestInterceptorByClass(pause.getClass());
		}
	}
}
