/*
 * Drives finding places end to end under Robolectric: the nearby list and its row menu, the theme
 * shortcuts and theme list, the search form with server-filled autocompletes, the result list with
 * paging, the map with its pins and zone search, and the sort and filter screen with its banner.
 * Each test starts the app from its launcher through start() or nearby(), which store a session
 * token so the launcher opens MainNavigationActivity, and keeps that activity in main. Helpers
 * look screens up by their FragmentScreen tag and read them as texts, Place lists or id sets, so
 * assertions compare with the server's data. After each click or fragment change host.settle runs
 * before the screen is checked.
 */
package com.brivito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.activity.MainNavigationActivity;
import com.brivito.activity.ProximityFragment;
import com.brivito.activity.SearchFragment;
import com.brivito.data.DataUtils;
import com.brivito.data.FragmentScreen;
import com.brivito.data.SearchMode;
import com.brivito.model.Place;
import com.brivito.preference.UConfig;
import com.brivito.traking.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Finding places: nearby, themes, search form, results on map and list, sort and filters, zone. */
@RunWith(RobolectricTestRunner.class)
public class FindPlacesJobsTest extends ServerTestBase {

	Context app = RuntimeEnvironment.getApplication();
	Host host = new Host();
	/**
	 * Set by start(); a test that relaunches through a new Host gets the new activity here.
	 */
	MainNavigationActivity main;

	/** The app from its launcher with a stored session, on a touch screen, the Yelp pop-in closed. */
	void start() {
		// Touch mode is set before the launch so the activity is created in it.
		new Instrumentation().setInTouchMode(true);
		// Any non-blank token makes the launcher open the main screen instead of the prehome.
		UConfig.get(app).setSessionToken(app, "some-token");
		main = (MainNavigationActivity) host.start();
		// The Yelp pop-in does not always show, so it is closed only when present.
		if (Host.dialog() != null) host.click(R.id.y_popin_close);
	}

	ProximityFragment nearby(double lat, double lon) {
		StartTest.locateDeviceAt(lat, lon);
		start();
		ProximityFragment proximity = (ProximityFragment) fragment(FragmentScreen.PROXIMIY);
		// The nearby list is checked only once all ten places from the server are in.
		waitFor(() -> proximity.getListPlacesAdapter().getCount() == 10);
		host.settle();
		return proximity;
	}

	Fragment fragment(FragmentScreen screen) {
		// Screens are added under their enum name as tag.
		return main.getSupportFragmentManager().findFragmentByTag(screen.name());
	}

	static List<String> textsOf(View view) {
		List<String> texts = new ArrayList<String>();
		Host.collect(view, texts);
		return texts;
	}

	List<String> texts(FragmentScreen screen) {
		return textsOf(fragment(screen).getView());
	}

	void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		host.settle();
	}

	void drawer(int position) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		// getChildAt needs the drawer row laid out; position doubles as id.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		host.settle();
	}

	SearchFragment search() {
		return (SearchFragment) fragment(FragmentScreen.SEARCH);
	}

	List<Place> results() {
		List<Place> places = new ArrayList<Place>();
		ListAdapter adapter = search().getListPlacesAdapter();
		// Reads the search adapter's current items, so the result reflects any paging, sort or
		// filter applied so far.
		for (int i = 0; i < adapter.getCount(); i++) places.add((Place) adapter.getItem(i));
		return places;
	}

	static List<Integer> ids(List<Place> places) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Place place : places) ids.add(place.getPlace_id());
		return ids;
	}

	static TreeSet<Integer> idSet(List<Place> places) {
		return new TreeSet<Integer>(ids(places));
	}

	static TreeSet<Integer> set(Integer... ids) {
		return new TreeSet<Integer>(Arrays.asList(ids));
	}

	GoogleMap map() {
		// Markers are read from the map of the search screen's MapView.
		return ((MapView) main.findViewById(R.id.search_map_view)).getMap();
	}

	String searchBar() {
		// The first text of the action bar's custom view is the search bar, e.g. "Restaurant -
		// Lieu actuel".
		return textsOf(main.getActionBar().getCustomView()).get(0);
	}

	static <T> T find(View view, Class<T> type) {
		// Depth-first, the view itself first; returns the first match or null.
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** Types into an autocomplete field, then picks a row of the dropdown its adapter fills from the server; returns the rows. */
	List<String> pick(int field, String typed, String row) {
		AutoCompleteTextView view = (AutoCompleteTextView) main.findViewById(field);
		view.requestFocus();
		view.setText(typed);
		// The rows come from the server, so the pick waits until the wanted row is there.
		waitFor(() -> rows(view).contains(row));
		host.settle();
		// Robolectric's window never gets focus, so the dropdown the filter would open is opened here.
		view.showDropDown();
		host.settle();
		List<String> rows = rows(view);
		// The dropdown is AutoCompleteTextView's private popup, reached by reflection; the row is
		// clicked by its index among the adapter rows.
		ListPopupWindow dropdown = ReflectionHelpers.getField(view, "mPopup");
		dropdown.performItemClick(rows.indexOf(row));
		// The rows as they were before the click, which callers check, e.g. the first offered
		// place.
		return rows;
	}

	static List<String> rows(AutoCompleteTextView view) {
		List<String> rows = new ArrayList<String>();
		// Each row's toString is what the dropdown shows.
		for (int i = 0; i < view.getAdapter().getCount(); i++) rows.add(view.getAdapter().getItem(i).toString());
		return rows;
	}

	void rowMenu(ListView list, int row, int item) {
		list.getChildAt(row).findViewById(R.id.place_ctx_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Every row's menu starts with "Voir sur la carte"; the listener is invoked directly with
		// the chosen item.
		assertEquals("Voir sur la carte", popup.getMenu().getItem(0).getTitle().toString());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		host.settle();
	}

	void openPlaceFromNearby(ListView list, int row, String name) {
		// The test pairs child row 2 with place 1 and row 1 with place 0: the first child of the
		// list is not a place row.
		list.performItemClick(list.getChildAt(row), row, row);
		host.settle();
		assertEquals(FragmentScreen.PLACE_DETAIL, main.getCurrentScreen());
		assertTrue(texts(FragmentScreen.PLACE_DETAIL).contains(name));
		main.onBackPressed();
		host.settle();
	}

	@Test
	public void nearbyPlacesShowTheirDistanceAndOpenThePlaceItsMapOrTheReviewForm() {
		ProximityFragment proximity = nearby(45.7640, 4.8357);
		ListView list = (ListView) main.findViewById(R.id.list_places_suggested);
		List<Place> places = new ArrayList<Place>();
		for (int i = 0; i < 10; i++) places.add(proximity.getListPlacesAdapter().getItem(i));
		assertEquals("Le Bouchon des Cordeliers", places.get(0).getName());
		// Nearby places come sorted by distance, nearest first, ties allowed.
		for (int i = 1; i < 10; i++) assertTrue(places.get(i - 1).getDistanceTo() <= places.get(i).getDistanceTo());
		List<String> shown = texts(FragmentScreen.PROXIMIY);
		assertEquals("Autour de vous", shown.get(0));
		// Distances are shown in metres with an "m" suffix.
		assertTrue(shown.contains(places.get(0).getDistanceTo() + "m"));

		openPlaceFromNearby(list, 2, places.get(1).getName());
		rowMenu(list, 1, R.id.menu_voir_carte);
		assertEquals(FragmentScreen.PLACE_ON_MAP, main.getCurrentScreen());
		assertTrue(texts(FragmentScreen.PLACE_ON_MAP).contains(places.get(0).getName()));
		main.onBackPressed();
		host.settle();
		rowMenu(list, 2, R.id.menu_laisser_avis);
		assertEquals(FragmentScreen.USER_CREATE_REVIEW, main.getCurrentScreen());

		// elsewhere, the nearest place changes
		host = new Host();
		proximity = nearby(45.7719, 4.8902);
		assertEquals("Le Gratte-Ciel Gourmand", proximity.getListPlacesAdapter().getItem(0).getName());

		// back on the last screen opens the drawer with a warning; back again leaves the app, screen kept
		main.onBackPressed();
		assertEquals("Au prochain back vous quittez l'appli Brivito", ShadowToast.getTextOfLatestToast());
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View root = main.getWindow().getDecorView();
		// At most ten frames of 300 ms are drawn and idled until the drawer reports open.
		for (int frame = 0; frame < 10 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) { // the drawer slides open as it is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.onBackPressed();
		host.settle();
		// Leaving keeps the back stack at one entry, the nearby screen still visible.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(fragment(FragmentScreen.PROXIMIY).isVisible());
	}

	@Test
	public void withoutLocationTheSettingsAlertShowsOnceOverTheNoLocationScreen() {
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers off makes the app show the settings alert over the no-location screen.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Le GPS n'est pas activé sur votre appareil. Voulez-vous accéder au paramétrage ?", shadowOf(alert).getMessage().toString());
		assertEquals(FragmentScreen.PROXIMIY_NO_LOC, main.getCurrentScreen());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();
		assertFalse(alert.isShowing());

		// Counts dialogs shown so far, so a reshown settings alert would be caught.
		int dialogs = ShadowDialog.getShownDialogs().size();
		menu(R.id.menu_search);
		assertEquals(FragmentScreen.SEARCH_FORM, main.getCurrentScreen());
		AutoCompleteTextView where = (AutoCompleteTextView) main.findViewById(R.id.search_ou);
		where.setText("lyon");
		waitFor(() -> rows(where).contains("Lyon (69)"));
		// Without a location the where field does not offer the current place.
		assertFalse(rows(where).contains("Lieu actuel"));
		main.onBackPressed();
		host.settle();
		assertEquals(FragmentScreen.PROXIMIY_NO_LOC, main.getCurrentScreen());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// location on but no position known yet: nothing to list, and the caption says so
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Drawer row 0 is the nearby screen.
		drawer(0);
		assertEquals(FragmentScreen.PROXIMIY, main.getCurrentScreen());
		assertTrue(texts(FragmentScreen.PROXIMIY).contains("Le système n'a pas pu déterminer votre position"));
		// No position means no request: the list stays empty and the settings alert does not come
		// back.
		assertEquals(0, ((ProximityFragment) fragment(FragmentScreen.PROXIMIY)).getListPlacesAdapter().getCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	void themeFinds(String bar, TreeSet<Integer> expected) {
		assertEquals(FragmentScreen.SEARCH, main.getCurrentScreen());
		assertEquals(bar, searchBar());
		assertEquals(expected, idSet(results()));
		// One pin per result, with no dialog left over; back then returns to where the theme was
		// chosen.
		assertEquals(expected.size(), map().getMarkers().size());
		assertEquals(null, Host.dialog());
		main.onBackPressed();
		host.settle();
	}

	@Test
	public void eachThemeSearchesItsOwnPlaces() {
		nearby(45.7640, 4.8357);
		host.click(R.id.cafe_ctn);
		themeFinds("Café - Lieu actuel", set(9, 10));
		// Both the theme's text and its container open the search.
		host.click(R.id.restau_txt);
		themeFinds("Restaurant - Lieu actuel", set(1, 2, 3, 4, 5, 6, 7, 8, 25));
		host.click(R.id.bar_ctn);
		themeFinds("Bar - Lieu actuel", set(13, 14, 15));

		host.click(R.id.plusdecat_ctn);
		assertEquals(FragmentScreen.PROXIMIY_THEME, main.getCurrentScreen());
		// Expected ids for each row of the theme list, in its order; the same place may belong to
		// two themes.
		List<TreeSet<Integer>> expected = Arrays.asList(set(1, 2, 3, 4, 5, 6, 7, 8, 25), set(9, 10), set(10, 11, 12),
				set(13, 14, 15), set(16, 17, 18), set(19, 20, 21), set(22, 23, 24));
		for (int i = 0; i < expected.size(); i++) {
			// Looked up again each pass, since back returns to this screen between searches.
			ListView themes = find(fragment(FragmentScreen.PROXIMIY_THEME).getView(), ListView.class);
			String label = themes.getAdapter().getItem(i).toString();
			themes.performItemClick(themes.getChildAt(i), i, i);
			// a second quick tap starts no second search
			themes.performItemClick(themes.getChildAt(i), i, i);
			host.settle();
			// Lets a delayed second search run if one were started; the back stack count then
			// proves a single search was pushed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
			themeFinds(label + " - Lieu actuel", expected.get(i));
		}
	}

	void go() {
		host.click(R.id.search_button_go);
	}

	@Test
	public void theSearchFormSearchesPickedAndTypedValuesAndWantsAWhat() throws Exception {
		nearby(45.7640, 4.8357);
		menu(R.id.menu_search);
		assertEquals(FragmentScreen.SEARCH_FORM, main.getCurrentScreen());
		AutoCompleteTextView what = (AutoCompleteTextView) main.findViewById(R.id.search_quoi);
		AutoCompleteTextView where = (AutoCompleteTextView) main.findViewById(R.id.search_ou);
		assertEquals("Lieu actuel", where.getText().toString());
		// Empty and blank what both get the same alert and stay on the form.
		for (String blank : new String[] { "", "   " }) {
			what.setText(blank);
			go();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Veuillez préciser votre recherche", shadowOf(alert).getMessage().toString());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(FragmentScreen.SEARCH_FORM, main.getCurrentScreen());
		}

		pick(R.id.search_quoi, "resta", "Restaurant");
		// Android filters on a worker thread (Robolectric's filter runs inline): the rows shown change only on the UI thread
		List<String> rows = rows(what);
		Filter filter = ((Filterable) what.getAdapter()).getFilter();
		// Runs performFiltering on another thread through reflection; the rows the adapter gives
		// must not change until results are published on the UI thread.
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "bar")));
		worker.start();
		worker.join();
		assertEquals(rows, rows(what));
		List<String> places = pick(R.id.search_ou, "lyon 2", "Lyon 2e (69002)");
		// With a location, the where list always starts with "Lieu actuel".
		assertEquals("Lieu actuel", places.get(0));
		go();
		assertEquals(FragmentScreen.SEARCH, main.getCurrentScreen());
		assertEquals("Restaurant - Lyon 2e (69002)", searchBar());
		// Only places 1 and 8 are restaurants in that district.
		assertEquals(set(1, 8), idSet(results()));

		// typed text, from the results' search bar: around the device, then in a typed place
		main.getActionBar().getCustomView().performClick();
		host.settle();
		what.setText("burger");
		// Clears the where field back to the current place, as the bar then shows.
		host.click(R.id.reset_ou);
		go();
		assertEquals("burger - Lieu actuel", searchBar());
		assertEquals(set(7), idSet(results()));
		main.getActionBar().getCustomView().performClick();
		host.settle();
		what.setText("gourmand");
		where.setText("Villeurbanne");
		go();
		assertEquals(set(25), idSet(results()));
	}

	@Test
	public void aSearchSaysWhenNothingIsFoundOrTheDeviceIsOffline() {
		nearby(45.7640, 4.8357);
		menu(R.id.menu_search);
		AutoCompleteTextView what = (AutoCompleteTextView) main.findViewById(R.id.search_quoi);
		what.setText("zzz");
		go();
		assertEquals(0, results().size());
		// No result empties the list and shows a toast.
		assertEquals("Aucun résultat trouvé", ShadowToast.getTextOfLatestToast());

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		main.getActionBar().getCustomView().performClick();
		host.settle();
		what.setText("bar");
		go();
		// Offline, the search fails with its own toast; showedToast finds it even if another toast
		// came after.
		waitFor(() -> ShadowToast.showedToast("Une erreur est survenue lors de la recherche"));
		assertEquals(0, results().size());
	}

	@Test
	public void resultsPageInTheListPinTheMapAndKeepTheirMode() {
		nearby(45.7640, 4.8357);
		menu(R.id.menu_search);
		((AutoCompleteTextView) main.findViewById(R.id.search_quoi)).setText("e");
		go();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_list_ctn).getVisibility());
		// The first page holds 20 results.
		assertEquals(20, results().size());
		ListView list = (ListView) main.findViewById(R.id.search_list_places);
		// Scrolling to the last row loads the next page, up to 25 results.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> results().size() == 25);
		host.settle();
		List<Integer> ids = ids(results());
		// 25 distinct ids from 1 to 25: every place once, none repeated across pages.
		assertEquals(25, new TreeSet<Integer>(ids).size());
		assertEquals(1, (int) new TreeSet<Integer>(ids).first());
		assertEquals(25, (int) new TreeSet<Integer>(ids).last());
		View row = list.getChildAt(0);
		list.performItemClick(row, list.getFirstVisiblePosition(), 0);
		host.settle();
		assertEquals(FragmentScreen.PLACE_DETAIL, main.getCurrentScreen());
		assertTrue(texts(FragmentScreen.PLACE_DETAIL).contains(((TextView) row.findViewById(R.id.place_name)).getText().toString()));
		main.onBackPressed();
		host.settle();

		// The switch shows the map with one pin per result, in the results' order.
		host.click(R.id.search_view_switch_liste);
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_map_ctn).getVisibility());
		List<Marker> pins = map().getMarkers();
		assertEquals(25, pins.size());
		VisibleRegion shown = map().getProjection().getVisibleRegion();
		for (int i = 0; i < 25; i++) {
			assertEquals(results().get(i).getWgslat(), pins.get(i).getPosition().latitude, 1e-9);
			// The map frames every pin within its visible region.
			assertTrue(inside(pins.get(i).getPosition(), shown));
		}
		map().clickMarker(pins.get(21));
		host.settle();
		String card = textsOf(main.findViewById(R.id.search_selected_place_ctn)).get(0);
		// The card may cut the name with "...", so only the kept prefix is compared.
		assertTrue(results().get(21).getName().startsWith(card.replace("...", "")));
		host.click(R.id.search_selected_place_ctn);
		assertEquals(FragmentScreen.PLACE_DETAIL, main.getCurrentScreen());
		assertTrue(texts(FragmentScreen.PLACE_DETAIL).contains(card));

		// a new search opens in the mode last chosen
		drawer(1);
		((AutoCompleteTextView) main.findViewById(R.id.search_quoi)).setText("hôtel");
		go();
		// The mode chosen last is stored, and the next search opens in it.
		assertEquals(SearchMode.map, UConfig.get(app).getSearchMode(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_map_ctn).getVisibility());
		assertEquals(4, map().getMarkers().size());
	}

	static boolean inside(LatLng point, VisibleRegion region) {
		// farLeft is the top-left corner and nearRight the bottom-right, e.g. with corners (45.77,
		// 4.83) and (45.76, 4.84) the point (45.765, 4.835) is inside; a region across the 180th
		// meridian would not pass this test.
		return point.latitude <= region.farLeft.latitude && point.latitude >= region.nearRight.latitude
				&& point.longitude >= region.farLeft.longitude && point.longitude <= region.nearRight.longitude;
	}

	void triFiltre(int... choices) {
		menu(R.id.filtre_action);
		assertEquals(FragmentScreen.SEARCH_TRIFILTRE, main.getCurrentScreen());
		// Several choices can be clicked in one visit before the filter button applies them.
		for (int choice : choices) main.findViewById(choice).performClick();
		host.click(R.id.do_filtrer_bt);
		assertEquals(FragmentScreen.SEARCH, main.getCurrentScreen());
	}

	String banner() {
		View banner = main.findViewById(R.id.search_list_filtresactifs_ctn);
		// Null while the banner is hidden; non-breaking spaces become plain spaces so the text can
		// be matched.
		return banner.getVisibility() == View.VISIBLE ? textsOf(banner).get(0).replace('\u00a0', ' ') : null;
	}

	@Test
	public void sortAndFiltersShapeTheResultsUnderABannerThatResetsThem() {
		nearby(45.7640, 4.8357);
		host.click(R.id.restau_ctn);
		// Switches to the list view, with no filter yet, so no banner.
		host.click(R.id.search_view_switch);
		assertEquals(null, banner());

		triFiltre(R.id.tri_note);
		((ApplicationCx) app).getTraker().flushTrack();
		String tracked = com.brivito.preference.Util.getStrSharedPref(app, Tracker.STORE_KEY);
		assertTrue(tracked, tracked.contains("\"value\":\"searchFiltersView\""));
		List<Place> places = results();
		assertEquals(9, places.size());
		// Sorted by rating, highest first.
		for (int i = 1; i < 9; i++) assertTrue(places.get(i - 1).getRating() >= places.get(i).getRating());
		triFiltre(R.id.tri_distance);
		places = results();
		for (int i = 1; i < 9; i++) assertTrue(places.get(i - 1).getDistanceTo() <= places.get(i).getDistanceTo());
		triFiltre(R.id.tri_pertinence);
		// Relevance order puts a sponsored place first, and sorting alone shows no banner.
		assertTrue(results().get(0).isSponsored());
		assertEquals(null, banner());

		triFiltre(R.id.filtre_prix_1);
		assertEquals(set(1, 2, 8, 25), idSet(results()));
		assertEquals("Prix : €€", banner().trim());
		// Filters add up: the context filter narrows the price-filtered set, and the banner lists
		// both.
		triFiltre(R.id.tri_affaire);
		places = results();
		assertEquals(set(8, 25), idSet(places));
		assertTrue(banner().matches("Prix : €€\\s+Contexte : Affaires\\s*"));
		triFiltre(R.id.filtre_ouvert_now);
		List<Integer> openToday = new ArrayList<Integer>();
		// open today as the place's details tell it
		for (Place place : places) {
			String hours = DataUtils.getOpenToday(place);
			// A place counts as open today when its today's hours hold more than one non-blank
			// character.
			if (hours != null && hours.trim().length() > 1) openToday.add(place.getPlace_id());
		}
		assertEquals(new TreeSet<Integer>(openToday), idSet(results()));
		assertTrue(banner().matches("Prix : €€\\s+Contexte : Affaires\\s+et ouvert aujourd'hui"));

		// The banner's reset drops every filter and sort: all nine back, sponsored first.
		host.click(R.id.search_list_filtresactifs_reset);
		assertEquals(null, banner());
		assertEquals(9, results().size());
		assertTrue(results().get(0).isSponsored());
	}

	@Test
	public void searchInThisZoneSearchesWhatTheMapShows() {
		nearby(45.7640, 4.8357);
		host.click(R.id.restau_ctn);
		View zone = main.findViewById(R.id.search_in_this_zone);
		// The zone button stays hidden until the map is moved.
		assertNotEquals(View.VISIBLE, zone.getVisibility());
		List<Place> restaurants = results();

		for (LatLng centre : new LatLng[] { new LatLng(45.7631, 4.8352), new LatLng(45.7690, 4.8800) }) {
			map().moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 15));
			host.settle();
			assertEquals(View.VISIBLE, zone.getVisibility());
			VisibleRegion shown = map().getProjection().getVisibleRegion();
			List<Place> expected = new ArrayList<Place>();
			// Expected are the restaurants whose position falls in the region the map now shows.
			for (Place place : restaurants) if (inside(new LatLng(place.getWgslat(), place.getWgslon()), shown)) expected.add(place);
			host.click(R.id.search_in_this_zone);
			assertFalse(expected.isEmpty());
			// Each centre at zoom 15 shows some restaurants but not all, so the zone search really
			// narrows the results.
			assertTrue(expected.size() < restaurants.size());
			assertEquals(idSet(expected), idSet(results()));
			assertEquals(expected.size(), map().getMarkers().size());
		}
	}
}
