/*
 * Drives the app's start and account flows end to end under Robolectric, only through its own
 * controls, against ReplacementServer: the splash checks, the Yelp pop-in, anonymous entry,
 * Facebook and e-mail login, password reset, sign-up, the profile and logout. Helpers such as
 * prehome, mailChoice, signIn, drawerProfile and logout chain host.click calls, each returning the
 * activity then on screen, so tests build a flow by calling them in order. Assertions read the
 * screens, the alerts (which alert() also dismisses) and the session token and auth type stored
 * through UConfig. A test simulates a new process by replacing host with a new Host and starting
 * it again.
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivito.activity.MainNavigationActivity;
import com.brivito.activity.PreHomeActivity;
import com.brivito.activity.YelpWebViewActivity;
import com.brivito.preference.AuthType;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.server.ReplacementServer;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The start and account jobs, each from the launcher, by the app's own controls. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTestBase {

	/**
	 * The application context, read by UConfig for the stored session token, auth type and user
	 * info.
	 */
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced inside some tests to relaunch from the launcher; the helpers always go through
	 * host.current(), so they follow the replacement.
	 */
	Host host = new Host();

	@Before
	public void newDevice() {
		// Every test gets a device position before any launch, so the nearby screen that
		// onNearbyPlaces waits on has a location to query.
		StartTest.locateDeviceAt(45.7640, 4.8357);
	}

	// ---- what a user does and sees

	/** The launcher up to the prehome, its Yelp pop-in closed. */
	Activity prehome() {
		// The pop-in shows over the prehome on start and is closed before any other control there
		// is clicked; the activity returned is the one on screen after the close.
		assertTrue(host.start() instanceof PreHomeActivity);
		return host.click(R.id.y_popin_close);
	}

	/** Types the login form and sends it. */
	void signIn(String email, String password) {
		type(R.id.login_email, email);
		type(R.id.login_password, password);
		// Leaves the outcome on screen: callers then check an alert, the fields' errors or the
		// stored auth type.
		host.click(R.id.login_button_identification);
	}

	/** Prehome → "Connexion par e-mail" → one choice of its pop-in. */
	Activity mailChoice(int choice) {
		// Starts from the launcher through prehome, so it is only called as the first step on a
		// Host.
		prehome();
		host.click(R.id.connexion_par_mail);
		return host.click(choice);
	}

	/** The drawer's Profil row. */
	Activity drawerProfile() {
		ListView list = (ListView) host.current().findViewById(R.id.left_drawer_list);
		// Row 2 is the Profil entry; getView builds a row view because performItemClick needs one,
		// and 2 is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		return host.settle();
	}

	/** Profile → "Se déconnecter": back on the prehome, its pop-in closed. */
	void logout() {
		drawerProfile();
		// After logout the pop-in shows again over the prehome, so it is closed here, leaving the
		// prehome buttons free for the next step.
		assertTrue(host.click(R.id.user_logout) instanceof PreHomeActivity);
		host.click(R.id.y_popin_close);
	}

	/** A view of one screen of the main activity, where screens stacked under it have the same ids. */
	View in(String screen, int id) {
		// Fragments stacked in the main activity keep their ids, so a plain findViewById would
		// return the first match; looking the fragment up by its tag scopes the search to that
		// screen's view. A tag with no fragment ends in a NullPointerException.
		return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag(screen).getView().findViewById(id);
	}

	TextView text(int id) {
		return (TextView) host.current().findViewById(id);
	}

	String shown(int id) {
		return text(id).getText().toString();
	}

	void type(int id, String value) {
		text(id).setText(value);
	}

	String error(int id) {
		// String.valueOf turns a missing error into "null", so the assertEquals that follows fails
		// with a readable value instead of throwing.
		return String.valueOf(text(id).getError());
	}

	/** The alert on screen: its message; its button closes it. */
	String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails when the latest alert is null or already dismissed, so a stale alert from an
		// earlier step is never read twice.
		assertTrue("no alert on screen", dialog != null && dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		(ok.getVisibility() == View.VISIBLE ? ok : dialog.getButton(AlertDialog.BUTTON_NEUTRAL)).performClick();
		// Lets the app react to the dismissal before the caller goes on.
		host.settle();
		return message;
	}

	/** Types into the sign-up place field and taps a row of the list it proposes. */
	void pickPlace(String typed, String label) {
		AutoCompleteTextView field = (AutoCompleteTextView) host.current().findViewById(R.id.register_lieu);
		field.requestFocus();
		field.setText(typed);
		// The adapter is filled from the server, so the dropdown is only opened once it has rows.
		waitFor(() -> field.getAdapter().getCount() > 0);
		field.showDropDown(); // what the widget does once the filter answers in a focused window
		ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Clicking the row that matches sets the field to that label; when no row matches
			// nothing is clicked and the assertion below fails.
			if (label.equals(((TextView) row).getText().toString())) rows.performItemClick(row, i, i);
		}
		assertEquals(label, field.getText().toString());
	}

	void signUpForm(String first, String mail) {
		type(R.id.register_prenom, first);
		// Surname and password stay the same; only first name and mail vary, so each sign-up in a
		// test uses a new address.
		type(R.id.register_nom, "Girard");
		type(R.id.register_mail, mail);
		type(R.id.register_password, "pass");
	}

	String token() {
		// Null after logout or a refused login, which several tests assert.
		return UConfig.get(app).getSessionToken(app);
	}

	String authType() {
		return UConfig.get(app).getAuthType(app);
	}

	String screen() {
		// String.valueOf keeps the comparison working when no screen is current.
		return String.valueOf(((MainNavigationActivity) host.current()).getCurrentScreen());
	}

	/** The main screen on nearby places, the list filled from the server. */
	void onNearbyPlaces() {
		// The screen name is compared as the app spells it.
		assertEquals("PROXIMIY", screen());
		ListView list = (ListView) host.current().findViewById(R.id.list_places_suggested);
		// More than two rows means the list came from the server, not just from an empty adapter.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
	}

	// ---- 1. Yelp check at the splash

	@Test
	public void splashYelpCheckOpensTheSunsetPageOrClosesTheAppWithoutConnection() {
		// With a sunset URL set on the server, the splash opens the web view on that page instead
		// of the app.
		String sunset = ReplacementServer.baseUrl() + "/sunset.html";
		ReplacementServer.setSunsetUrl(sunset);
		Activity web = host.start();
		assertTrue(web instanceof YelpWebViewActivity);
		assertEquals(sunset, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// With the server stopped the splash check cannot run: the test expects a no-connection
		// alert and, after it, no activity left on screen.
		ReplacementServer.stop();
		try {
			host = new Host();
			host.start();
			waitFor(() -> Host.dialog() != null);
			assertEquals("Pas de connexion disponible.", alert());
			assertNull(host.current());
		} finally {
			// Restarted in finally so the server is up again even when an assertion above fails.
			ReplacementServer.start();
		}
	}

	// ---- 2. Routing on the stored session, renew after an update

	@Test
	public void splashRoutesOnTheStoredSessionAndRenewsItAfterAnUpdate() {
		prehome();
		// "ou plus tard" enters anonymously, which stores a session token.
		host.click(R.id.splash_ou_plus_tard);
		String old = token();
		assertNotNull(old);

		// an update of the app: another version was stored by the last run, then a new process
		com.brivito.preference.Util.persistStrSharedPref(app, KeyPref.KEY_PREF_APP_VERSION.name(), "0");
		UConfig.get(app).setInit(false);
		host = new Host();
		// A non-blank stored token routes the launcher straight to the main screen.
		assertTrue(host.start() instanceof MainNavigationActivity);
		onNearbyPlaces();
		// The renewal comes in after the screen shows, so the test waits for a token other than
		// the old one.
		waitFor(() -> !old.equals(token()));
		assertNotNull(token());
		assertFalse(UConfig.shouldRenewSessionToken(app));

		// The mark stays; relaunching with this value must lead back to the prehome.
		UConfig.get(app).setSessionToken(app, "   "); // a blank token is no session
		host = new Host();
		assertTrue(host.start() instanceof PreHomeActivity);
	}

	// ---- 3. Yelp pop-in

	@Test
	public void yelpPopinOpensTheStoreOrTheInstalledApp() {
		host.start();
		assertNotNull(Host.dialog());
		Host.dialog().findViewById(R.id.y_bt_download).performClick();
		// Without the Yelp app installed the pop-in's button opens its store page.
		assertEquals("market://details?id=com.yelp.android", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		host.click(R.id.y_popin_close);
		assertNull(Host.dialog());

		ComponentName yelp = new ComponentName("com.yelp.android", "com.yelp.android.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = yelp.getPackageName();
		// Registers a Yelp package with a launcher activity, so the pop-in offers to open the
		// installed app.
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(yelp);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(yelp, launcher);

		// not again right after "plus tard", but at the next start on the stored session
		host.click(R.id.splash_ou_plus_tard);
		assertNull(Host.dialog());
		host = new Host();
		host.start();
		// The button's label now comes from y_popin_bt_open.
		assertEquals(app.getString(R.string.y_popin_bt_open), ((TextView) Host.dialog().findViewById(R.id.y_bt_download)).getText().toString());
		Host.dialog().findViewById(R.id.y_bt_download).performClick();
		assertEquals(yelp, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	// ---- 4. "ou plus tard"

	@Test
	public void laterEntersAnonymouslyOnNearbyPlacesAndShowsAnErrorOtherwise() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after simulating offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		prehome();
		// With no active network, "ou plus tard" fails: an alert, still on the prehome, its
		// Facebook button still shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.click(R.id.splash_ou_plus_tard);
		assertEquals("Une erreur s'est produite", alert());
		assertTrue(host.current() instanceof PreHomeActivity);
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.connexion_facebook).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(host.click(R.id.splash_ou_plus_tard) instanceof MainNavigationActivity);
		onNearbyPlaces();
		// Anonymous entry stores the ANONYM auth type.
		assertEquals(AuthType.ANONYM.name(), authType());
	}

	// ---- 5. Facebook login from prehome, the login screen and the sign-up screen

	@Test
	public void facebookLoginFromPrehomeLoginAndSignUpScreens() {
		System.setProperty("brivito.facebook.uid", "100001234567890"); // Paul's
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		try {
			prehome();
			shadowOf(cm).setActiveNetworkInfo(null); // a failed login may be tried again
			host.click(R.id.connexion_facebook);
			assertEquals("Une erreur s'est produite", alert());
			shadowOf(cm).setActiveNetworkInfo(network);
			assertTrue(host.click(R.id.connexion_facebook) instanceof MainNavigationActivity);
		} finally {
			// Cleared in finally so the property does not reach other tests in the same JVM.
			System.clearProperty("brivito.facebook.uid");
		}
		assertEquals(AuthType.FACEBOOK.name(), authType());
		drawerProfile();
		// The pseudo is shown once the profile has loaded, hence the wait.
		waitFor(() -> "Paulo".equals(shown(R.id.user_pseudo)));
		logout();

		host.click(R.id.splash_ou_plus_tard);
		drawerProfile();
		// Logged out, "ou plus tard" gives the anonymous profile, whose own Facebook button is
		// tried next.
		assertEquals("PROFILE_ANONYME", screen());
		shadowOf(cm).setActiveNetworkInfo(null);
		host.click(R.id.authButton);
		// The anonymous profile's failure message differs from the prehome's, ending in "-
		// veuillez réessayer".
		assertEquals("Une erreur s'est produite - veuillez réessayer", alert());
		shadowOf(cm).setActiveNetworkInfo(network);
		host.click(R.id.authButton);
		assertEquals(AuthType.FACEBOOK.name(), authType());
		onNearbyPlaces();
		drawerProfile();
		// With the property cleared, a different pseudo is expected than in the first login.
		waitFor(() -> "Utilisateur Facebook".equals(shown(R.id.user_pseudo)));
		logout();

		host.click(R.id.splash_ou_plus_tard);
		drawerProfile();
		host.click(R.id.login_button_inscription);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The sign-up screen is stacked on the anonymous profile, which has its own authButton, so
		// in() targets this screen's button; performClick bypasses host.click, so settle follows
		// by hand.
		in("PROFILE_INSCRIPTION", R.id.authButton).performClick();
		host.settle();
		assertEquals("Une erreur s'est produite", alert());
		shadowOf(cm).setActiveNetworkInfo(network);
		in("PROFILE_INSCRIPTION", R.id.authButton).performClick();
		host.settle();
		assertEquals(AuthType.FACEBOOK.name(), authType());
		onNearbyPlaces();
	}

	// ---- 6. Email/password login

	@Test
	public void emailLoginRefreshesProfileAndFavourites() {
		mailChoice(R.id.choix_connexion_mail);
		signIn("marie.dupont@example.com", "motdepasse1");
		assertEquals(AuthType.SIGN.name(), authType());
		onNearbyPlaces();
		// Pseudo and favourites are stored after the main screen shows, so both are waited for.
		waitFor(() -> "Marie".equals(UConfig.getUserInfo(app, KeyPref.KEY_USER_PSEUDO)));
		waitFor(() -> UConfig.getUserInfo(app, KeyPref.KEY_USER_PLACES_FAVORIS) != null); // stored in one go
		// Each of these place ids must be in the favourites the server returns for this account.
		for (int id : new int[] { 1, 5, 13, 22 }) assertTrue(UConfig.userHasPlaceFavoris(app, id));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServerRefusals() {
		mailChoice(R.id.choix_connexion_mail);
		// An empty form gives one alert and a "Champ requis" error on each field.
		host.click(R.id.login_button_identification);
		assertEquals("Vérifiez votre saisie", alert());
		assertEquals("Champ requis", error(R.id.login_email));
		assertEquals("Champ requis", error(R.id.login_password));

		signIn("marie.dupont@", "motdepasse1");
		assertEquals("Vérifiez votre saisie", alert());
		assertEquals("Email invalide", error(R.id.login_email));

		// A wrong password and an unknown address give different alerts; neither stores a token.
		signIn("marie.dupont@example.com", "mauvais");
		assertEquals("Authentification invalide", alert());
		type(R.id.login_email, "personne@example.com");
		host.click(R.id.login_button_identification);
		assertEquals("Aucun compte trouvé, vérifiez votre saisie", alert());
		assertNull(token());

		// Back on the welcome login leaves for the prehome
		host.current().onBackPressed();
		// settle returns the activity now on screen, the prehome.
		assertTrue(host.settle() instanceof PreHomeActivity);
	}

	// ---- 7. Reset password

	@Test
	public void resetPasswordSendsAMailForAKnownAddressOnly() {
		mailChoice(R.id.choix_connexion_mail);
		type(R.id.login_email, "julie.bernard@example.com");
		host.click(R.id.login_mdp_oublie);
		// A known address first gets a confirmation alert; its positive button sends the request
		// and the result alert follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("Un mail va vous être envoyé avec votre nouveau mot de passe", alert());

		// An invalid address is refused locally: no confirmation, and the alert's text is also set
		// as the field's error.
		type(R.id.login_email, "julie.bernard");
		host.click(R.id.login_mdp_oublie);
		String invalid = "Veuillez entrer une adresse email valide dans le champ \"Adresse email\" pour réinitialiser votre mot de passe";
		assertEquals(invalid, alert());
		assertEquals(invalid, error(R.id.login_email));

		type(R.id.login_email, "inconnu@example.com");
		host.click(R.id.login_mdp_oublie);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("Aucun compte trouvé, vérifiez votre saisie", alert());
	}

	// ---- 8. Sign up

	@Test
	public void signUpWithAPickedPlaceLogsInFromPrehomeAndFromTheDrawerProfile() {
		mailChoice(R.id.choix_inscription);
		signUpForm("Luc", "luc.girard@example.com");
		// The typed text only proposes rows; the place counts once a row is picked from the list.
		pickPlace("Lyon", "Lyon 4e (69004)");
		host.click(R.id.register_button_inscription);
		assertEquals(AuthType.SIGN.name(), authType());
		onNearbyPlaces();
		waitFor(() -> "Luc".equals(UConfig.getUserInfo(app, KeyPref.KEY_USER_PSEUDO)));
		// The stored place is the city without the district and postcode of the picked row.
		assertEquals("Lyon", UConfig.getUserInfo(app, KeyPref.KEY_USER_LIEU));
		logout();

		host.click(R.id.splash_ou_plus_tard);
		drawerProfile();
		host.click(R.id.login_button_inscription);
		signUpForm("Léa", "lea.girard@example.com");
		pickPlace("Villeur", "Villeurbanne (69)");
		host.click(R.id.register_button_inscription);
		assertEquals(AuthType.SIGN.name(), authType());
		onNearbyPlaces();
		waitFor(() -> "Villeurbanne".equals(UConfig.getUserInfo(app, KeyPref.KEY_USER_LIEU)));
		// The stored pseudo must match the accented input exactly.
		assertEquals("Léa", UConfig.getUserInfo(app, KeyPref.KEY_USER_PSEUDO)); // accents kept
	}

	@Test
	public void signUpAskedForByAReviewComesBackToTheReviewForm() {
		prehome();
		host.click(R.id.splash_ou_plus_tard);
		onNearbyPlaces();
		ListView places = (ListView) host.current().findViewById(R.id.list_places_suggested);
		// Opens the second nearby place, whose screen has the add-review action.
		places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
		host.settle();
		host.click(R.id.ajout_avis_action);
		assertEquals("USER_CREATE_REVIEW", screen());
		((RatingBar) in("USER_CREATE_REVIEW", R.id.user_rating)).setRating(4);
		TextView review = (TextView) in("USER_CREATE_REVIEW", R.id.review_body);
		review.setText("Très bon accueil.");
		in("USER_CREATE_REVIEW", R.id.review_create_bt).performClick();
		// Sending a review without an account shows an alert; confirming it leads to the anonymous
		// profile to sign up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("PROFILE_ANONYME", screen());
		host.click(R.id.login_button_inscription);
		signUpForm("Noé", "noe.girard@example.com");
		pickPlace("Lyon", "Lyon 2e (69002)");
		host.click(R.id.register_button_inscription);
		assertEquals(AuthType.SIGN.name(), authType());
		assertEquals("USER_CREATE_REVIEW", screen());
		// The same TextView still holds the text, so the review form and its input survive the
		// sign-up.
		assertEquals("Très bon accueil.", review.getText().toString());
	}

	@Test
	public void signUpChecksItsFieldsThePickedPlaceAndATakenEmail() {
		mailChoice(R.id.choix_inscription);
		host.click(R.id.register_button_inscription);
		assertEquals("Vérifiez votre saisie", alert());
		for (int id : new int[] { R.id.register_prenom, R.id.register_nom, R.id.register_mail, R.id.register_password }) {
			assertEquals("Champ requis", error(id));
		}
		String pick = "Champ requis - veuillez sélectionner un lieu dans la liste proposée";
		// The place field asks for a row picked from the list, even when empty.
		assertEquals(pick, error(R.id.register_lieu));

		signUpForm("Marie", "marie.dupont@example");
		// Typed text without a pick is still refused.
		type(R.id.register_lieu, "Lyon");
		host.click(R.id.register_button_inscription);
		assertEquals("Vérifiez votre saisie", alert());
		assertEquals("Email invalide", error(R.id.register_mail));
		assertEquals(pick, error(R.id.register_lieu));

		pickPlace("Lyon", "Lyon (69)");
		type(R.id.register_lieu, "Lyon (69"); // edited after the pick
		type(R.id.register_mail, "marie.dupont@example.com");
		host.click(R.id.register_button_inscription);
		assertEquals(pick, error(R.id.register_lieu));
		// Dismisses the alert this refusal also shows.
		alert();

		pickPlace("Lyon", "Lyon (69)");
		host.click(R.id.register_button_inscription);
		// This address already has an account: the server refuses it and no token is stored.
		assertEquals("Données entrées incorrectes", alert());
		assertNull(token());
	}

	// ---- 9. Profile

	@Test
	public void profileShowsTheServerCountsAndOpensTheirLists() {
		mailChoice(R.id.choix_connexion_mail);
		signIn("marie.dupont@example.com", "motdepasse1");
		// The main screen's header shows the name and review count once the profile has loaded.
		waitFor(() -> "Marie".equals(shown(R.id.profile_default_name_id)));
		assertEquals("5 avis", shown(R.id.profile_default_under_name_id));

		drawerProfile();
		assertEquals("PROFILE_CONNECTED", screen());
		assertEquals("Marie", shown(R.id.user_pseudo));
		assertEquals("Lyon", shown(R.id.user_lieu_indic));
		ImageView avatar = (ImageView) host.current().findViewById(R.id.profile_default_picture_id);
		// the server's /img/u1.png is 4:3, the layout's default avatar square
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() * 4);
		assertEquals("5", shown(R.id.user_avis_publies_nb));
		assertEquals("1", shown(R.id.user_avis_moderations_nb));
		assertEquals("1", shown(R.id.user_avis_refuse_nb));
		assertEquals("4", shown(R.id.user_favoris_nb));

		int[] rows = { R.id.user_avis_publies_ctn, R.id.user_avis_moderations_ctn, R.id.user_avis_refuse_ctn, R.id.user_favoris_ctn };
		String[] titles = { "Avis publiés", "Avis En cours de modération", "Avis Refusés", "Favoris" };
		for (int i = 0; i < rows.length; i++) {
			host.click(rows[i]);
			// The first three rows open the review list and the last the favourites, each titled
			// in the action bar; back returns to the profile.
			assertEquals(i < 3 ? "USER_REVIEWS" : "USER_FAVORITES", screen());
			assertEquals(titles[i], host.current().getActionBar().getTitle().toString());
			host.current().onBackPressed();
			host.settle();
			assertEquals("PROFILE_CONNECTED", screen());
		}

		// Julie has nothing in moderation: that row shows 0 and opens nothing
		logout();
		host.click(R.id.connexion_par_mail);
		host.click(R.id.choix_connexion_mail);
		signIn("julie.bernard@example.com", "julie2014");
		drawerProfile();
		assertEquals("Julie", shown(R.id.user_pseudo));
		assertEquals("Villeurbanne", shown(R.id.user_lieu_indic));
		assertEquals("0", shown(R.id.user_avis_moderations_nb));
		// A count of zero hides the row's arrow, and tapping the row opens nothing.
		assertEquals(View.GONE, host.current().findViewById(R.id.user_avis_moderations_go).getVisibility());
		host.click(R.id.user_avis_moderations_ctn);
		assertEquals("PROFILE_CONNECTED", screen());
	}

	// ---- 10. Log out

	@Test
	public void logoutGoesBackToPrehomeAndClosesFacebook() {
		mailChoice(R.id.choix_connexion_mail);
		signIn("paul.martin@example.com", "secret42");
		waitFor(() -> UConfig.getUserInfo(app, KeyPref.KEY_USER_PSEUDO) != null);
		logout();
		// Logout clears the token, sets the ANONYM auth type and removes the stored user info.
		assertNull(token());
		assertEquals(AuthType.ANONYM.name(), authType());
		assertNull(UConfig.getUserInfo(app, KeyPref.KEY_USER_PSEUDO));

		host.click(R.id.connexion_facebook);
		// The Facebook login from the prehome leaves an open session, which logout must close.
		Session facebook = Session.getActiveSession();
		assertTrue(facebook.isOpened());
		logout();
		assertTrue(facebook.isClosed());
		assertNull(token());
	}
}
