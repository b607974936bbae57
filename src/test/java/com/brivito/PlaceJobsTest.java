/*
 * Exercises the place-details flow of the main screen against the replacement server and checks
 * what the details fragment and the screens it leads to show. Each test signs in (or not) through
 * LoginTask, starts the app through Host at a fixed location and opens a place from the nearby
 * list. Taps, dialog answers, overflow picks and back presses are each followed by running the
 * main looper, so server answers and fragment transactions land before assertions. Intents that
 * leave the app (dial, map, web page) are read from Robolectric's record of started activities
 * instead of being launched. Some tests reach into the server's store by reflection to seed or
 * remove data, and MyListsJobsTest reuses these helpers through an instance.
 */
package com.brivito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivito.activity.MainNavigationActivity;
import com.brivito.model.Place;
import com.brivito.model.reviews.Reviews;
import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.brivito.server.ReplacementServer;
import com.brivito.task.LoginTask;
import com.brivito.uitask.UITask;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs on one place, from the nearby list of the main screen: details and what they lead to. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest extends ServerTestBase {

	/**
	 * A seeded server account; MyListsJobsTest signs in with it too.
	 */
	static final String MARIE = "marie.dupont@example.com", MARIE_PW = "motdepasse1";
	Application app = RuntimeEnvironment.getApplication();
	Host host = new Host();
	/**
	 * Set by start or startWithPlaceId; every helper below reads it, so one of them must run
	 * first.
	 */
	MainNavigationActivity main;

	/** Signs in as a user would have before this start (anonymously for a null email). */
	static void login(String email, String password) {
		// For an anonymous sign-in both fields stay null, and the task is sent with
		// AuthType.ANONYM.
		CredentialHolder credential = new CredentialHolder();
		credential.email = email;
		credential.password = password;
		// One-element holder the callback writes; null means no answer yet.
		Integer[] code = {null};
		new LoginTask(new UITask(Robolectric.setupActivity(Activity.class)) {
			@Override public void updateUi(int c, String message) { code[0] = c; }
		}, email == null ? AuthType.ANONYM : AuthType.SIGN, credential).execute();
		waitFor(() -> code[0] != null);
		// Any code other than 200 fails the test before the app starts.
		assertEquals(200, code[0].intValue());
	}

	/**
	 * Starts the app signed in as given, near Bellecour in Lyon (places 1, 12, 19, 6, 23, 13, 14,
	 * 17, 9 and 2 nearest), and waits for the nearby places.
	 */
	MainNavigationActivity start(String email, String password) {
		login(email, password);
		// The location is set before host.start, so the first nearby query uses it.
		StartTest.locateDeviceAt(45.76, 4.838);
		main = (MainNavigationActivity) host.start();
		ListView list = (ListView) main.findViewById(R.id.list_places_suggested);
		// open() treats the first and last rows as no places, so more than two rows means at least
		// one place is listed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// A popup may be shown at start; closing it lets later taps reach the screen instead of
		// the dialog.
		if (Host.dialog() != null) host.click(R.id.y_popin_close);
		return main;
	}

	/** Taps the row of the nearby list that holds this place; returns the details screen. */
	View open(int placeId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list takes taps again
		ListView list = (ListView) main.findViewById(R.id.list_places_suggested);
		// Rows 0 and count-1 are skipped; only the rows between them hold places.
		for (int position = 1; position < list.getAdapter().getCount() - 1; position++) {
			if (((Place) list.getAdapter().getItem(position)).getPlace_id() == placeId) {
				list.performItemClick(null, position, position);
				host.settle();
				return fragment("PLACE_DETAIL").getView();
			}
		}
		// Reached when no row between the first and the last holds this id.
		throw new AssertionError("place " + placeId + " not nearby");
	}

	Fragment fragment(String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag is the message, so a missing fragment fails naming it.
		assertNotNull(tag, f);
		return f;
	}

	/** Back, as the device's key. */
	void back() {
		main.onBackPressed();
		// Settling lets the fragment pop and any answers it triggers land.
		host.settle();
	}

	/** Taps a view and runs what it posted; returns the intent it started outside the app, if any. */
	Intent tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This takes the recorded start, so it is null when the tap stayed in the app or only
		// opened a dialog, and a later settle will not see it.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a button of the dialog on screen. */
	Intent answer(int which) {
		// Host.dialog returns only a showing dialog, so the button belongs to the one on screen;
		// which is a DialogInterface.BUTTON_* constant.
		return tap(((AlertDialog) Host.dialog()).getButton(which));
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the details' overflow popup from the action bar. */
	PopupMenu overflow() {
		// The entry must be visible in the action bar's menu before the click is simulated.
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_place_detail_entry).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_place_detail_entry);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	Intent pick(PopupMenu popup, int id) {
		// Calls the popup's listener with the item, as a tap on that entry would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		// Read before settling, since settle takes the next recorded start itself and pushes it
		// only when it is one of the app's activities.
		Intent started = shadowOf(app).getNextStartedActivity();
		host.settle();
		return started;
	}

	/**
	 * Same walk as Host.texts: only visible views, and only non-empty TextView texts, in tree
	 * order.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		Host.collect(view, texts);
		return texts;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean shown(View view, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int children(View view, int id) {
		return ((ViewGroup) view.findViewById(id)).getChildCount();
	}

	@Test
	public void placeDetailsShowThePlaceItsFirstReviewsAndOverflowEntries() {
		start(MARIE, MARIE_PW);
		ListView list = (ListView) main.findViewById(R.id.list_places_suggested);
		list.performItemClick(null, 0, 0); // the caption row is no place
		host.settle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL"));

		View details = open(1);
		// Short reviews arrive after the details, hence the wait for all three rows.
		waitFor(() -> children(details, R.id.place_list_avis_short) == 3);
		assertEquals("Le Bouchon des Cordeliers", text(details, R.id.place_name));
		waitFor(() -> ((ImageView) details.findViewById(R.id.place_entete_thumb)).getDrawable() != null);
		assertEquals(4.0f, ((RatingBar) details.findViewById(R.id.ratingbar)).getRating(), 0.01);
		assertEquals("Restaurant", text(details, R.id.place_type_label));
		assertEquals("€€", text(details, R.id.place_info_prix));
		assertEquals("12 rue Grenette, 69002 Lyon", text(details, R.id.place_adresse));
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // open Tuesday to Saturday
		// DAY_OF_WEEK runs from SUNDAY=1 through SATURDAY=7, so day >= TUESDAY (3) holds for
		// Tuesday to Saturday only.
		assertEquals(day >= Calendar.TUESDAY, shown(details, R.id.place_ouvert_today));
		if (day >= Calendar.TUESDAY) assertEquals("12:00 - 14:00 et 19:00 - 22:30", text(details, R.id.place_ouvert_today));
		String description = text(details, R.id.place_presentation_text);
		// The shortened description is 134 characters including the " ..." ending; read more shows
		// all 182 and hides its own button.
		assertTrue(description.endsWith(" ...") && description.length() == 134);
		tap(details.findViewById(R.id.place_presentation_read_more));
		assertEquals(182, text(details, R.id.place_presentation_text).length());
		assertFalse(shown(details, R.id.place_presentation_read_more));
		assertEquals("(3)", text(details, R.id.place_avis_nb));
		assertTrue(texts(details).containsAll(List.of("Bon mais on attend longtemps.", "Un vrai bouchon", "Voir tous les avis")));

		PopupMenu popup = overflow();
		for (int id : new int[] {R.id.menu_voir_itineraire, R.id.menu_voir_carte_et_menu, R.id.menu_voir_photos, R.id.menu_voir_plus_infos}) {
			assertTrue(popup.getMenu().findItem(id).isVisible());
		}
		pick(popup, R.id.menu_voir_plus_infos);
		assertTrue(texts(fragment("PLACE_DETAIL_PLUS_INFO").getView()).contains("45 couverts"));
		// One back leaves the extra information, the next leaves the details for the nearby list.
		back();
		back();

		View bare = open(6); // no pictures, menu, reviews nor long description
		assertEquals("Pho Guillotière", text(bare, R.id.place_name));
		assertNotNull(((ImageView) bare.findViewById(R.id.place_entete_thumb)).getDrawable()); // its category's picture
		for (int id : new int[] {R.id.place_photos_action, R.id.place_cartemenu_action, R.id.place_avis_header, R.id.place_reviews_actions_voirtout, R.id.place_presentation_read_more}) {
			assertFalse(shown(bare, id));
		}
		assertEquals("Soyez le premier à ajouter un avis", text(bare, R.id.place_reviews_actions_ajoutavis));
		popup = overflow();
		assertFalse(popup.getMenu().findItem(R.id.menu_voir_carte_et_menu).isVisible());
		assertFalse(popup.getMenu().findItem(R.id.menu_voir_photos).isVisible());
		assertTrue(popup.getMenu().findItem(R.id.menu_voir_itineraire).isVisible());
		back();

		// Row 1 is the first place; its count is cleared on the adapter's own object, then shown
		// directly without going through open().
		Place uncounted = (Place) list.getAdapter().getItem(1); // a place without its review count
		uncounted.setNb_reviews(null);
		main.showPlaceDetails(uncounted);
		host.settle();
		View uncountedDetails = fragment("PLACE_DETAIL").getView();
		// A null count shows as (0), with the first-review prompt.
		assertEquals("(0)", text(uncountedDetails, R.id.place_avis_nb));
		assertEquals("Soyez le premier à ajouter un avis", text(uncountedDetails, R.id.place_reviews_actions_ajoutavis));
	}

	@Test
	public void callConfirmsThenDialsTheNumber() {
		start(MARIE, MARIE_PW);
		View details = open(1);
		// The first tap only asks, through a dialog, so no dial intent is started yet.
		assertNull(tap(details.findViewById(R.id.appeler_action)));
		assertEquals("Appeler le 04 78 01 03 07 ?", message());
		// Declining starts nothing.
		assertNull(answer(DialogInterface.BUTTON_NEGATIVE));
		tap(details.findViewById(R.id.appeler_action));
		Intent dial = answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number keeps its spaces in the tel: URI.
		assertEquals("tel:04 78 01 03 07", dial.getDataString());
		back();

		tap(open(13).findViewById(R.id.appeler_action));
		assertEquals("tel:04 78 13 39 91", answer(DialogInterface.BUTTON_POSITIVE).getDataString());
		back();

		// Place 2 has no number: the tap shows an information dialog whose OK button starts
		// nothing.
		assertNull(tap(open(2).findViewById(R.id.appeler_action)));
		assertEquals("Désolé, nous ne disposons pas du numéro", message());
		assertNull(answer(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void placeOnMapAndDirectionsFromTheDevice() {
		start(MARIE, MARIE_PW);
		View details = open(1);
		tap(details.findViewById(R.id.place_map_below_info));
		host.settle();
		View map = fragment("PLACE_ON_MAP").getView();
		// One marker, at the place's coordinates to within 1e-9 and titled with its name.
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.map_places)).getMap();
		assertEquals(1, googleMap.getMarkers().size());
		Marker marker = googleMap.getMarkers().get(0);
		assertEquals(45.7631, marker.getPosition().latitude, 1e-9);
		assertEquals(4.8352, marker.getPosition().longitude, 1e-9);
		assertEquals("Le Bouchon des Cordeliers", marker.getTitle());
		Intent directions = tap(map.findViewById(R.id.place_itineraire));
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the device location set by start (45.76, 4.838) and daddr the place's
		// coordinates, 45.7631 and 4.8352 for place 1.
		assertEquals("http://maps.google.com/maps?saddr=45.76,4.838&daddr=45.7631,4.8352", directions.getDataString());
		back();
		back();

		// The details button and the overflow entry must give the same directions intent for place
		// 13.
		assertEquals("http://maps.google.com/maps?saddr=45.76,4.838&daddr=45.766,4.8325",
				tap(open(13).findViewById(R.id.place_itineraire_action)).getDataString());
		assertEquals("http://maps.google.com/maps?saddr=45.76,4.838&daddr=45.766,4.8325",
				pick(overflow(), R.id.menu_voir_itineraire).getDataString());
	}

	@Test
	public void menuShowsEachPartAndIsHiddenWithoutOne() {
		start(MARIE, MARIE_PW);
		tap(open(1).findViewById(R.id.place_cartemenu_action));
		host.settle();
		View menu = fragment("PLACE_DETAIL_MENU").getView();
		// Menu sections are added after they load, hence the wait for the container's first child.
		waitFor(() -> children(menu, R.id.place_menu_container) > 0);
		List<String> texts = texts(menu);
		assertTrue(texts.toString(), texts.containsAll(List.of("Menu du midi", "19,50 €", "Entrées", "Salade lyonnaise", "Plats",
				"Quenelle de brochet", "Desserts", "Menu bouchon", "29 €", "Fromages", "Saint-Marcellin", "Île flottante")));
		back();
		back();

		open(2);
		pick(overflow(), R.id.menu_voir_carte_et_menu);
		View carte = fragment("PLACE_DETAIL_MENU").getView();
		waitFor(() -> children(carte, R.id.place_menu_container) > 0);
		// Place 2 has a single "Carte"; the absent "Fromages" from place 1's menu shows the
		// container is rebuilt for each place.
		assertTrue(texts(carte).containsAll(List.of("Carte", "Burrata", "9 €", "Tiramisu")));
		assertFalse(texts(carte).contains("Fromages"));
		back();
		back();

		// Place 12 has no menu: both the details button and the overflow entry are hidden.
		assertFalse(shown(open(12), R.id.place_cartemenu_action));
		assertFalse(overflow().getMenu().findItem(R.id.menu_voir_carte_et_menu).isVisible());
	}

	@Test
	public void photosPageThroughThePicturesWithTheIndicator() {
		start(MARIE, MARIE_PW);
		View details = open(1);
		// The photo count is shown in parentheses.
		assertEquals("(3)", text(details, R.id.place_photosnb_txt));
		tap(details.findViewById(R.id.place_photos_action));
		host.settle();
		View slider = fragment("PLACE_DETAIL_PHOTO").getView();
		ViewPager pager = (ViewPager) slider.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Waits until the first page's image has loaded.
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		View indicator = slider.findViewById(R.id.indicator);
		// Each touch at the indicator's right edge moves one page on; three touches from page 0
		// stop at index 2 of the 3 pages, and a touch at x=0 moves back to 1.
		for (int i = 0; i < 3; i++) touch(indicator, indicator.getWidth() - 1);
		assertEquals(2, pager.getCurrentItem());
		touch(indicator, 0);
		assertEquals(1, pager.getCurrentItem());
		back();
		back();

		assertFalse(shown(open(6), R.id.place_photos_action));
	}

	static void touch(View view, float x) {
		// Down and up share one timestamp and touch the point (x, 1), so they read as a tap rather
		// than a drag.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides
		View root = view.getRootView(); // a frame is drawn
		// Bitmap.createBitmap throws on a zero width or height, so the root must already be laid
		// out.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void moreInformationShowsEveryBlockAndHidesEmptyOnes() {
		start(MARIE, MARIE_PW);
		tap(open(1).findViewById(R.id.place_plusinfo_action));
		host.settle();
		View info = fragment("PLACE_DETAIL_PLUS_INFO").getView();
		// Every block of place 1, including its closing times and web address.
		assertTrue(texts(info).toString(), texts(info).containsAll(List.of("Entre amis - En famille", "Terrasse", "Carte bancaire", "15-30 €", "45 couverts",
				"Fermé le dimanche et le lundi\nCongés annuels en août", "http://www.le-bouchon-des-cordeliers.example.fr")));
		back();
		back();

		tap(open(6).findViewById(R.id.place_plusinfo_action));
		host.settle();
		View bare = fragment("PLACE_DETAIL_PLUS_INFO").getView();
		// Place 6 has no capacity or web address, so those blocks are hidden while its price block
		// still shows.
		assertFalse(shown(bare, R.id.place_info_capacite_ctn));
		assertFalse(shown(bare, R.id.place_info_siteweb_ctn));
		assertEquals("8-15 €", text(bare, R.id.place_info_prix_value));
	}

	/** The replacement server's state of that name (a field of its store). */
	@SuppressWarnings("unchecked")
	static <T> T serverState(String name) throws Exception {
		// Reads ReplacementServer's static store field, then the named field on that store object.
		Field storeField = ReplacementServer.class.getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(null);
		Field field = store.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// The cast is unchecked: a wrong T surfaces as a ClassCastException where the caller
		// assigns it. Field.get returns the reference itself, so edits made to the result change
		// the server's data.
		return (T) field.get(store);
	}

	/** Publishes more reviews of a place on the server, as its moderators would, oldest first. */
	static void publishReviews(int placeId, int count) throws Exception {
		// Requires at least one existing review, since the first one is copied as the template for
		// every new one.
		List<ObjectNode> reviews = serverState("reviews");
		for (int i = 1; i <= count; i++) {
			// For i = 3 the copy gets review_id 103, the text "Avis 3" and day 03, since %02d pads
			// to two digits.
			reviews.add(reviews.get(0).deepCopy().put("review_id", 100 + i).put("place_id", placeId)
					.put("review_text", "Avis " + i).put("review_date", String.format("2013-01-%02d 12:00:00", i)));
		}
	}

	@Test
	public void allReviewsShowTheScoresAndPageWithoutSkipping() throws Exception {
		// Fourteen added to the place's three reviews make the 17 counted below.
		publishReviews(1, 14);
		start(MARIE, MARIE_PW);
		View details = open(1);
		// The short list stops at five rows even though 17 reviews exist.
		waitFor(() -> children(details, R.id.place_list_avis_short) == 5);
		assertEquals("(17)", text(details, R.id.place_avis_nb));
		tap(details.findViewById(R.id.place_reviews_actions_voirtout));
		host.settle();
		ListView list = (ListView) fragment("PLACE_REVIEWS").getView().findViewById(R.id.place_list_avis_all);
		// The list's first child is its header, holding the count and the averages.
		View header = list.getChildAt(0);
		assertEquals("(17)", text(header, R.id.place_avis_nb));
		// averages 4.4 global, and 4.9, 3.9, 4.4, 4.0, 4.4 for food, service, mood, setting and value, in half stars
		int[] bars = {R.id.review_user_rating_bar, R.id.review_cuisine_rating_bar, R.id.review_service_rating_bar,
				R.id.review_ambiance_rating_bar, R.id.review_cadredecor_rating_bar, R.id.review_qualiteprix_rating_bar};
		// Each average rounds to the nearest half star: 4.4 to 4.5, 4.9 to 5, 3.9 to 4, 4.0 stays
		// 4.
		float[] stars = {4.5f, 5f, 4f, 4.5f, 4f, 4.5f};
		for (int i = 0; i < bars.length; i++) assertEquals(stars[i], ((RatingBar) header.findViewById(bars[i])).getRating(), 0.01);
		// Five rounds of scrolling to the last row, then settling, bring in every page.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getCount() - 1);
			host.settle();
		}
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object review = list.getAdapter().getItem(i);
			// Null items, which are not reviews, are skipped; a repeated text means a page was
			// loaded twice.
			if (review != null) assertTrue(seen.add(((Reviews) review).getReview_text()));
		}
		// All 17 distinct texts prove that no page was skipped.
		assertEquals(17, seen.size());
	}

	@Test
	public void moreReviewsOnYelpOpenItsPageOrItsApp() {
		start(MARIE, MARIE_PW);
		Intent page = tap(open(1).findViewById(R.id.y_bt_plus_avis));
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// With no app for that site installed, the tap opens this web page with its tracking
		// parameters.
		assertEquals("http://m.yelp.com/biz/le-bouchon-des-cordeliers-lyon?utm_campaign=brivito&utm_source=more_reviews&utm_medium=android_app",
				page.getDataString());
		back();

		// Installs a package and a handler for that site's own URI, so the tap for place 13 opens
		// its app link instead of the web page.
		PackageInfo yelp = new PackageInfo();
		yelp.packageName = "com.yelp.android";
		shadowOf(app.getPackageManager()).installPackage(yelp);
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "com.yelp.android";
		handler.activityInfo.name = "Biz";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("yelp:///biz/le-comptoir-a-bieres-lyon")), handler);
		assertEquals("yelp:///biz/le-comptoir-a-bieres-lyon", tap(open(13).findViewById(R.id.y_bt_plus_avis)).getDataString());
		back();

		// Place 23 has no page on that site, so the button is hidden.
		assertFalse(shown(open(23), R.id.y_bt_plus_avis));
	}

	/** Fills the review form as a user: stars, title, text, price level and context. */
	static void fill(View form, float stars, String title, String body, int price, int context) {
		((RatingBar) form.findViewById(R.id.user_rating)).setRating(stars);
		((EditText) form.findViewById(R.id.review_titre)).setText(title);
		((EditText) form.findViewById(R.id.review_body)).setText(body);
		// price and context are view ids of the choice to tap; 0 leaves that choice empty.
		if (price != 0) form.findViewById(price).performClick();
		if (context != 0) form.findViewById(context).performClick();
	}

	/** Logs in as Marie on the login screen shown. */
	void logInOnScreen() {
		View login = fragment("PROFILE_ANONYME").getView();
		((EditText) login.findViewById(R.id.login_email)).setText(MARIE);
		((EditText) login.findViewById(R.id.login_password)).setText(MARIE_PW);
		tap(login.findViewById(R.id.login_button_identification));
		// The login screen's fragment being removed marks a successful sign-in.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PROFILE_ANONYME") == null);
	}

	@Test
	public void writeAReviewAnonymouslyLogsInFirstThenPostsIt() throws Exception {
		// Anonymous start, so posting needs a sign-in first.
		start(null, null);
		tap(open(13).findViewById(R.id.ajout_avis_action));
		host.settle();
		View form = fragment("USER_CREATE_REVIEW").getView();
		assertEquals("Que pensez-vous de Le Comptoir à Bières ?", text(form, R.id.head_text_que_pensez));
		// An empty form gets a dialog about the missing rating and an error on the body field.
		tap(form.findViewById(R.id.review_create_bt));
		assertEquals("Merci d'indiquer la note globale en pressant les étoiles", message());
		assertEquals("Merci de préciser votre avis", ((EditText) form.findViewById(R.id.review_body)).getError().toString());
		answer(DialogInterface.BUTTON_POSITIVE);

		fill(form, 4, "Belle carte", "Des bières rares et un service attentif.", R.id.filtre_prix_2, R.id.tri_ami);
		tap(form.findViewById(R.id.review_create_bt));
		// A full form from an anonymous user asks to log in; OK opens the login screen.
		assertEquals("Pour ajouter votre avis, vous devez vous connecter", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		host.settle();
		logInOnScreen();
		host.settle();
		// The same form view still holds the text and is shown, so the draft survives the login.
		assertEquals("Des bières rares et un service attentif.", text(form, R.id.review_body));
		assertTrue(form.isShown());

		tap(form.findViewById(R.id.review_create_bt));
		waitFor(() -> Host.dialog() != null);
		assertTrue(message().startsWith("Merci d'avoir partagé votre avis !"));
		answer(DialogInterface.BUTTON_POSITIVE);
		host.settle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("USER_CREATE_REVIEW"));
		List<ObjectNode> reviews = serverState("reviews");
		// tri_ami is stored as outing_type "FRI", filtre_prix_2 as price_range "2", four stars as
		// score 4.0, status "N" for a new review, and user 1 is the MARIE account.
		assertEquals("{\"place_id\":13,\"user_id\":1,\"status\":\"N\",\"score\":4.0,\"review_title\":\"Belle carte\",\"outing_type\":\"FRI\",\"price_range\":\"2\"}",
				reviews.get(reviews.size() - 1).deepCopy().without(List.of("review_id", "review_text", "review_date")).toString());

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		drawer.performItemClick(null, 2, 2);
		host.settle();
		tap(fragment("PROFILE_CONNECTED").getView().findViewById(R.id.user_avis_moderations_ctn));
		host.settle();
		View mine = fragment("USER_REVIEWS").getView();
		// Two reviews are under moderation: one the account already had and the one just posted.
		waitFor(() -> ((ListView) mine.findViewById(R.id.userreviews_list)).getCount() == 2);
		assertTrue(texts(mine).toString(), texts(mine).contains("Belle carte"));
	}

	@Test
	public void favouriteFollowsTheServerAndAsksAnonymousToLogIn() throws Exception {
		start(null, null);
		// An anonymous tap on the star asks to log in instead of adding the favourite.
		tap(open(1).findViewById(R.id.favoris_action));
		assertEquals("Pour ajouter aux favoris vous devez vous connecter", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		host.settle();
		logInOnScreen();
		ListView list = (ListView) main.findViewById(R.id.list_places_suggested);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// After login the favourites come from the server, and place 1 is among them.
		waitFor(() -> UConfig.userHasPlaceFavoris(app, 1)); // marie's favourites, from the server

		View details = open(1);
		View star = details.findViewById(R.id.favoris_action);
		// The star's selected state follows the stored favourites.
		assertTrue(star.isSelected());
		tap(star);
		waitFor(() -> "Le Bouchon des Cordeliers retiré des favoris".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(star.isSelected());
		// Removing also updates the favourites stored on the device.
		assertFalse(UConfig.userHasPlaceFavoris(app, 1));
		tap(star);
		waitFor(() -> "Le Bouchon des Cordeliers ajouté aux favoris".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(star.isSelected());
		back();

		View other = open(23).findViewById(R.id.favoris_action);
		assertFalse(other.isSelected());
		tap(other);
		waitFor(() -> "Cinéma Lumière Terreaux ajouté aux favoris".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UConfig.userHasPlaceFavoris(app, 23));
		Map<Integer, Map<Integer, String>> favourites = serverState("favorites");
		// Place 1 was removed then added back and place 23 was added, so the server ends with
		// these five.
		assertEquals(Set.of(1, 5, 13, 22, 23), favourites.get(1).keySet());
	}

	/** Starts the main screen as another app would, with the id of a place to show. */
	MainNavigationActivity startWithPlaceId(String placeId) {
		// The id goes in as a String extra under "place_id".
		Intent intent = new Intent(app, MainNavigationActivity.class).putExtra("place_id", placeId);
		// Built directly, outside Host's stack; each call replaces main with a new activity.
		main = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
		return main;
	}

	@Test
	public void placeOpenedByIdShowsItsDetails() {
		login(MARIE, MARIE_PW);
		startWithPlaceId("5");
		// Places 5 and 20 are found and shown; place 999 is unknown, so it ends with a toast and
		// no details.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL") != null);
		host.settle();
		assertEquals("La Table des Brotteaux", text(fragment("PLACE_DETAIL").getView(), R.id.place_name));

		startWithPlaceId("20");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL") != null);
		assertEquals("Grand Hôtel Part-Dieu", text(fragment("PLACE_DETAIL").getView(), R.id.place_name));

		startWithPlaceId("999");
		waitFor(() -> "Lieu non trouvé".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("PLACE_DETAIL"));
	}
}
