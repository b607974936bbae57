/*
 * Hosts the app's main screen: a left navigation drawer and one content frame where fragments are
 * swapped in response to drawer taps, launch-intent extras and callbacks from the fragments
 * themselves. Most navigation methods commit a transaction whose tag and back-stack name are the
 * same FragmentScreen name, then push that screen onto screenStack, so screenStack tracks the
 * fragment back stack and onBackPressed pops both together. Top-level destinations (proximity,
 * profile, search from the menu) first clear both stacks, while detail screens are stacked on top.
 * The activity also caches proximity results with a timestamp, throttles user-info refreshes,
 * keeps the drawer header in sync with stored user data and reports lifecycle events to the
 * application tracker.
 */
package com.brivito.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.MenuDrawerAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.NavigationDrawerMenu;
import com.brivito.data.NavigationMode;
import com.brivito.data.SearchMode;
import com.brivito.data.SearchParam;
import com.brivito.data.ThemeRubrique;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.model.ZSimpleBean;
import com.brivito.model.reviews.PendingReview;
import com.brivito.model.reviews.ReviewsResult;
import com.brivito.preference.AuthType;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.task.RefreshAllUserFavoritesPlaceTask;
import com.brivito.task.UserGetTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.uitask.DownloadImageTask;
import com.brivito.uitask.UITask;
import com.brivito.util.YelpUtil;
import com.brivito.views.CircularImageView;
import com.brivito.views.ImageMemCache;
import com.brivito.views.U;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Stack;

public class MainNavigationActivity extends FragmentActivity implements IFragmentListener {

	final String TAG = "MainNavigationActivity";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RelativeLayout mLeftDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Screens pushed in step with fragment back-stack entries; the top is read by getCurrentScreen
	 * and shouldHandleMenu to decide which fragment currently owns the options menu.
	 */
	Stack<FragmentScreen> screenStack;
	/**
	 * Starts at 0, so the first shouldRefreshUserInfos call after creation always returns true.
	 */
	long userRefreshInfosTimestamp = 0; // in millis
	/**
	 * Left at 0 until storeProximityPlaces runs, so shouldRefreshProximity reports true until
	 * proximity results are first stored.
	 */
	long placeProximityTimestanp; // in millis
	/**
	 * Proximity results held for the fragments through getProximityPlaces; nothing in this class
	 * writes them to the saved instance state.
	 */
	private transient ArrayList<Place> placesProximity;
	
	String proximityCaption;
	
	/**
	 * Written only by savePendingReview in this class.
	 */
	transient PendingReview pendingReview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main_navigation);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
		mDrawerLayout.setFocusableInTouchMode(false);

		// Row positions of this adapter are matched against the NavigationDrawerMenu MENU_*_INDEX
		// constants in selectItem.
		MenuDrawerAdapter menuAdapter = new MenuDrawerAdapter(this,NavigationDrawerMenu.drawerMenu);
		// Set the adapter for the list view
		mDrawerList.setAdapter(menuAdapter);
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Subclassing the toggle lets the drawer refresh its header every time it finishes
		// opening, so it shows the latest stored user info.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_action_menu, R.string.app_name, R.string.bt_plus_de_cat) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				setRefreshLeftDrawerUserInfo();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// line which allow retour button on action bar.
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(null);

		// Home-as-up is enabled from the start; the toggle swaps the up arrow for the menu icon
		// while its drawer indicator is enabled.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM ); 


		// The header is filled here once, then again on each drawer open and after each successful
		// user-info refresh.
		setRefreshLeftDrawerUserInfo();
		
		screenStack = new Stack<FragmentScreen>();
		// With saved state the restored fragments stay in place, and the launch extras are not
		// read again.
		if ( savedInstanceState == null ){
			onBeginThisActivity();
		}
		
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		Action trackAc = new Action(DefAction.type.application.name(), DefAction.value.didResignedActive.name());
		((ApplicationCx) getApplication()).getTraker().track(trackAc);
		ImageMemCache.getInstance().clear();
		((ApplicationCx) getApplication()).getTraker().flushTrack();
	}



	@Override
	protected void onStart() {
		super.onStart();
		
		UConfig config = UConfig.get(this);
		String authType = config.getAuthType();
		if ( !AuthType.ANONYM.name().equals(authType) ){
			checkUpdateUserInfo();
			refreshAllUserFavorites();
		}
	}
    // throttle user info refresh
	@Override
	public boolean shouldRefreshUserInfos(){
		// Example: last refresh at t=50000 ms, now 60001 ms gives 10001 > 10000, so true; at
		// exactly 60000 ms it is false.
		return ( System.currentTimeMillis() - userRefreshInfosTimestamp  > 10000L );
	}
	@Override
	public void updateUserInfoRefreshTimestamp(){
		userRefreshInfosTimestamp = System.currentTimeMillis();
	}

	/**
	 * The timestamp is set before the async request starts, so the throttle counts from the
	 * request rather than the response; only an HTTP 200 result updates the header, and any other
	 * code is ignored.
	 */
	private void checkUpdateUserInfo() {
		
		updateUserInfoRefreshTimestamp();
		
		UITask uiTask = new UITask(this) {
			@Override
			public void updateUi(int code, String contenu) {
				switch (code) {
				case HttpURLConnection.HTTP_OK:
					onUserInfoRefresh();
					break;
				}
			}
		};
		UserGetTask task = new UserGetTask(uiTask);
		task.execute();

	}
	
	private void refreshAllUserFavorites() {
		RefreshAllUserFavoritesPlaceTask task = new RefreshAllUserFavoritesPlaceTask(this, 0, 100);
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tracking
		Action trackAc = new Action(DefAction.type.application.name(), DefAction.value.didBecomeActive.name());
		((ApplicationCx) getApplication()).getTraker().track(trackAc);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home/drawer icon first; any other item goes to the
		// default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A failure while switching screens is logged and swallowed; since closeDrawer in
			// selectItem comes after the switch, the drawer then stays open.
			try {
				selectItem(position);
			}
			catch (Exception e) {
				Log.e("navigation_drawer", "pb selecting menu item", e);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Chooses the first screen from the launch intent: a known "target" screen name, else a
	 * "place_id", else the proximity screen when there are no extras at all.
	 */
	private void onBeginThisActivity() {
		
		// Stays true only when there are no extras; with extras, getBoolean returns false for a
		// missing key, so the popin then appears only when "show_yelp_popin" is explicitly true.
		Boolean showYelpPopin = true;

		Bundle extras = getIntent().getExtras();
		if ( extras != null ){
			// clear extra to avoid re invoke some target after activity is destroyed and reaffiche
			getIntent().replaceExtras(new Bundle());
			
			String target = extras.getString("target");
			showYelpPopin = extras.getBoolean("show_yelp_popin");
			if ( target != null ){
				Log.i(TAG, "get intent wuth target value = " + target);
				
				FragmentScreen screenDest = null;
				// An unknown name makes valueOf throw IllegalArgumentException; for example target
				// "FOO" falls back to the proximity screen.
				try {
					screenDest = FragmentScreen.valueOf(target);
				}
				catch(Exception e){
					Log.e(TAG, "Entree principale non trouvée pour target="+target);
					screenDest = FragmentScreen.PROXIMIY;
				}
				
				// Only these three screen names navigate; any other valid FragmentScreen name
				// opens nothing here.
				if ( FragmentScreen.PROXIMIY.equals(screenDest) ){
					goToProximity();
				}
				else if ( FragmentScreen.PROFILE_ANONYME.equals(screenDest) ){
					UConfig userConfig = UConfig.get(this);
					// A stored session token means the user can see the profile directly; without
					// one, the welcome login screen is shown.
					if ( userConfig.getSessionToken() != null ){
						goToUserProfile();
					}
					else {
						goToWelcomeLogin();
					}
				}
				else if ( FragmentScreen.PROFILE_INSCRIPTION.equals(screenDest) ){
					goToInscriptionWelcome();
				}
				
			}
			else{
				String placeId = extras.getString("place_id");
				if ( placeId != null ){
					// The extra must be a decimal integer string, for example "42"; anything else
					// makes Integer.valueOf throw NumberFormatException.
					showPlaceById(Integer.valueOf(placeId));
				}
			}
		}
		else {
			goToProximity();
		}
		
		if ( Boolean.TRUE.equals(showYelpPopin) ){
			YelpUtil.showYelpPopin(this);	
		}
		
		
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		
		// The add-review entry opens the same search as the search entry; an unlisted position
		// navigates nowhere but still closes the drawer.
		switch (position) {
		case NavigationDrawerMenu.MENU_PROXIMITE_INDEX:
			goToProximity();
			break;
		case NavigationDrawerMenu.MENU_SEARCH_INDEX:
			goToSearchFromMenu();
			break;
		case NavigationDrawerMenu.MENU_PROFILE_INDEX:
			goToUserProfile();
			break;
		case NavigationDrawerMenu.MENU_AJOUTAVIS_INDEX:
			goToSearchFromMenu();			
			break;

		default:
			break;
		}

		mDrawerLayout.closeDrawer(mLeftDrawer);
	}

	private void selectUIItemList(int position) {

		// Highlight the selected item
		mDrawerList.setItemChecked(position, true);
	}

	public void goToProximity() {

		// Resets navigation so that proximity becomes the single entry; onBackPressed treats a
		// back stack of exactly one entry as the root screen.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// remove all backward history and then put this target fragment in the backward history
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		screenStack.clear();
		
		selectUIItemList(NavigationDrawerMenu.MENU_PROXIMITE_INDEX);

		FragmentTransaction ftx = fragmentManager.beginTransaction();
		Fragment proximityFrag = new ProximityFragment();
		FragmentScreen proximityScreen = FragmentScreen.PROXIMIY;
		// Without location the no-location screen is shown under the settings alert, once.
		if ( !getGpsTracker().canGetLocation() ){
			proximityFrag = new ProximityNolocFragment();
			proximityScreen = FragmentScreen.PROXIMIY_NO_LOC;
			showLocalisationSettingsAlert();
		}

		// Tag and back-stack name are the same string, which getCurrentFragment relies on to find
		// the fragment from the top back-stack entry.
		ftx
				.replace(R.id.content_frame, proximityFrag, proximityScreen.name())
				.addToBackStack(proximityScreen.name())
				.commit();
		screenStack.push(proximityScreen);
	}
	

	public void showLocalisationSettingsAlert() {

		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.localisationDisabledAlert.name());
		((ApplicationCx) getApplication()).getTraker().track(trackAc);
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Paramètres de localisation (GPS)");
		alertDialog.setMessage("Le GPS n'est pas activé sur votre appareil. Voulez-vous accéder au paramétrage ?");

		alertDialog.setPositiveButton("Paramètres", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// tracking
				Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.passLocalisationSettings.name());
				((ApplicationCx) getApplication()).getTraker().track(trackAc);
				dialog.cancel();
			}
		});

		alertDialog.show();
	}
	
	
	
	/**
	 * Fills the drawer header (avatar, pseudo, line under the pseudo) from the auth type and user
	 * info stored in UConfig; click listeners are set again on each call, replacing the previous
	 * ones, and every one of them leads to goToUserProfile.
	 */
	public void setRefreshLeftDrawerUserInfo(){
		
		CircularImageView  userAvatar = (CircularImageView) findViewById(R.id.profile_default_picture_home_id);
		String authS = UConfig.get(this).getAuthType(this);
		// Anonymous users get the logged-out avatar; otherwise a stored avatar URI is downloaded
		// asynchronously into the view, with the connected placeholder used when no URI is stored.
		if ( AuthType.ANONYM.name().equals(authS)){
			userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_logout));
		}
		else {
			// set user avatar
			String avatUri = UConfig.getUserInfo(this, KeyPref.KEY_USER_AVATAR);
			if ( avatUri != null ){
				DownloadImageTask imageDTask = new DownloadImageTask(userAvatar);
				imageDTask.execute(avatUri);
			}
			else {
				userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_connected));
			}
		}
		userAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawer);
				goToUserProfile();
			}
		});
		
		TextView pseudoV = (TextView) findViewById(R.id.profile_default_name_id);
		// set pseudo
		String pseudo = UConfig.getUserInfo(this,KeyPref.KEY_USER_PSEUDO);
		// The stored pseudo is shown only for a non-anonymous user who has one; in every other
		// case the default name resource is used.
		if ( AuthType.ANONYM.name().equals(authS) || ( pseudo == null )){
			pseudoV.setText(R.string.profile_default_name);
		}
		else {
			pseudoV.setText(pseudo);
		}
		pseudoV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(mLeftDrawer);
				goToUserProfile();
			}
		});
		
		// set under pseudo
		TextView infoPseudoV = (TextView) findViewById(R.id.profile_default_under_name_id);
		if ( AuthType.ANONYM.name().equals(authS) ){
			infoPseudoV.setText(R.string.profile_default_under_name);
			infoPseudoV.setClickable(true);
			infoPseudoV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToUserProfile();
					mDrawerLayout.closeDrawer(mLeftDrawer);
				}
			});
		}
		else {
			// For example a stored count of "12" displays "12 avis"; with no stored count the line
			// is cleared so an earlier value does not remain.
			String nbPubS = UConfig.getUserInfo(this, KeyPref.KEY_USER_NB_AVIS);
			if ( nbPubS != null ){
				infoPseudoV.setText(nbPubS+" avis");
			}
			else {
				infoPseudoV.setText("");
			}
			infoPseudoV.setClickable(true);
			infoPseudoV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goToUserProfile();
					mDrawerLayout.closeDrawer(mLeftDrawer);
				}
			});
		}
		
	}

  	@Override
	public void onBackPressed() {
		boolean goBackMore = true;
  		FragmentManager fragmentManager = getSupportFragmentManager();
  		int backStackCount = fragmentManager.getBackStackEntryCount();
  		// find current fragment
  		Fragment currentFragment = getCurrentFragment();
  		if ( currentFragment != null && currentFragment instanceof IFragCollaborator ){
  			IFragCollaborator fragOri = (IFragCollaborator) currentFragment;
  			IFragCollaborator.CMessage cMsg = fragOri.onBackPressedEvent();
  			if ( cMsg != null ){
  				goBackMore = cMsg.doBack;
  				if ( cMsg.doBackImmediate ){
  					// This path pops screenStack with the back stack but returns before the
  					// onArrive call below.
  					super.onBackPressed();
  					if ( !screenStack.empty() ){
  						screenStack.pop();
  					}
  					invalidateOptionsMenu();
  					return;
  				}
  				else
  				if ( cMsg.doNothing ){
  					return;
  				}
  			}
  		}
  		
  		// This root check overrides a doBack of true from the fragment, so the last remaining
  		// fragment is never popped here.
  		if ( backStackCount == 1 ){
  			if ( mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
  				moveTaskToBack(true);
  				goBackMore = false;
  			}
  			else {
  				Toast.makeText(this, "Au prochain back vous quittez l'appli Brivito", 1000).show();
  				mDrawerLayout.openDrawer(Gravity.LEFT);
  				goBackMore = false;
  			}
  		}
  		if ( goBackMore ){
  			// The support FragmentActivity pops the back stack immediately, so the
  			// getCurrentFragment call below already sees the revealed fragment and can notify it
  			// through onArrive.
  			super.onBackPressed();
  			if ( !screenStack.empty() ){
  				screenStack.pop();
  			}
  			invalidateOptionsMenu();
  	  		Fragment nextBackFragment = getCurrentFragment();
  	  		if ( nextBackFragment != null && nextBackFragment instanceof IFragCollaborator ){
  	  			IFragCollaborator fragdest = (IFragCollaborator) nextBackFragment;
  	  			fragdest.onArrive();
  	  		}
  		}
	}

	private Fragment getCurrentFragment(){
		// Uses the name of the top back-stack entry as a fragment tag; returns null when the back
		// stack is empty or no fragment has that tag, so a fragment added without a back-stack
		// entry (such as the one from showPlaceById) is never returned.
		Fragment currentFragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
  		int backStackCount = fragmentManager.getBackStackEntryCount();
  		if ( backStackCount > 0 ){
	  		String fragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
	  		currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);	
  		}
  		return currentFragment;		
	}
  	
	
	private void onStartUserSession() {
		
		UConfig config = UConfig.get(this);
		String authType = config.getAuthType();
		if ( !AuthType.ANONYM.name().equals(authType) ){
			checkUpdateUserInfo();
			refreshAllUserFavorites();
		}

	}
	
	public void onLoginOk(boolean backMode) {
		onStartUserSession();
		
		// In back mode one entry is popped from both stacks, returning to the screen that opened
		// login; Stack.pop throws EmptyStackException if screenStack is empty, so at least one
		// screen must have been pushed.
		if ( backMode ){
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStack();
			screenStack.pop();
		}
		else {
			goToProximity();
		}
	}
	
	public void goToInscription(boolean backMode) {
		// Added rather than replaced, so the previous fragment stays beneath and is shown again
		// when this entry is popped.
		Fragment fragment = new ProfileInscriptionFragment(backMode);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, fragment,FragmentScreen.PROFILE_INSCRIPTION.name())
		.addToBackStack(FragmentScreen.PROFILE_INSCRIPTION.name())
		.commit();
		screenStack.push(FragmentScreen.PROFILE_INSCRIPTION);
	}
	
	public void goToInscriptionWelcome() {
		Fragment fragment = new ProfileInscriptionFragment(NavigationMode.WELCOME);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, fragment,FragmentScreen.PROFILE_INSCRIPTION.name())
		.addToBackStack(FragmentScreen.PROFILE_INSCRIPTION.name())
		.commit();
		screenStack.push(FragmentScreen.PROFILE_INSCRIPTION);
	}

	private void mainScreenShow(){
		// syncState redraws the toggle so the icon switches between the drawer indicator and the
		// up arrow right away.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerToggle.syncState();
	}
	
	private void backScreenShow(){
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDrawerToggle.syncState(); 
	}

	@Override
	public void upAble(boolean up) {
		// On inner screens the drawer is locked closed so it cannot be swiped open; returning to a
		// main screen unlocks it.
		if ( up ){
			backScreenShow();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		else {
			mainScreenShow();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean done = false;
	    // The hardware menu key toggles the drawer only while the drawer indicator is shown, that
	    // is, not in up mode.
	    if((keyCode == KeyEvent.KEYCODE_MENU) && mDrawerToggle.isDrawerIndicatorEnabled() )
	    {
			if ( mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
				mDrawerLayout.closeDrawer(mLeftDrawer);
			}
			else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			done = true;
	    } 
	    else
	    {
	    	done = super.onKeyUp(keyCode, event);
	    }
	    return done;
	}

	
	@Override
	public void onRegiterOk(boolean backMode) {
		onStartUserSession();
		// Example: stack [PROXIMIY, PROFILE_ANONYME, PROFILE_INSCRIPTION] has size 3, so two
		// entries are popped from both stacks and PROXIMIY shows again; with size 2 or less, or
		// without back mode, navigation resets to proximity.
		if ( backMode && screenStack.size() > 2 ){
			Log.i(TAG, "onRegiterOk with back mode. stacksize = "+screenStack.size());
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
			screenStack.pop();
			screenStack.pop();
		}
		else {
			goToProximity();
		}
	}

	@Override
	public void onLogout() {
		// Both stacks are emptied before this activity finishes and PreHomeActivity takes over.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// remove all backward history
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		screenStack.clear();
		
		Intent mainIntent = new Intent(this, PreHomeActivity.class);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onUserInfoRefresh() {
		setRefreshLeftDrawerUserInfo();
	}



	@Override
	public void goToSearch() {
		searchFromTheme(ThemeRubrique.NONE);
	}

	@Override
	public void goToSearchFromMenu() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// remove all backward history before opening the search
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		screenStack.clear();
		goToSearch();
	}
	

	@Override
	public void onInscriptionGoToProfile() {
		mainScreenShow();
		onBackPressed();
	}
	

	@Override
	public void showPlaceOnMap(Place place) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		PlaceOnMapFragment placeOMF = new PlaceOnMapFragment();
		placeOMF.setArguments(bundle);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, placeOMF, FragmentScreen.PLACE_ON_MAP.name())
		.addToBackStack(FragmentScreen.PLACE_ON_MAP.name())
		.commit();
		invalidateOptionsMenu();
		screenStack.push(FragmentScreen.PLACE_ON_MAP);
	}

	@Override
	public void showPlaceDetails(Place place) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		PlaceDetailFragment placeDF = new PlaceDetailFragment();
		placeDF.setArguments(bundle);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, placeDF, FragmentScreen.PLACE_DETAIL.name())
		.addToBackStack(FragmentScreen.PLACE_DETAIL.name())
		.commitAllowingStateLoss();
		screenStack.push(FragmentScreen.PLACE_DETAIL);
		invalidateOptionsMenu();
	}

	@Override
	public void searchFromTheme(ZSimpleBean catDesc) {
		
		// The bean's value and label become the "quoi" criterion; the "ou" label reflects whether
		// a location can be obtained right now, and the map search mode is stored before
		// navigating.
		if ( catDesc != null ){
			SearchParam searchP = new SearchParam();
			searchP.setQuoiArg(catDesc.value);
			searchP.setQuoiLabel(catDesc.label);
			searchP.setOuArg(null); // proximity criterion as default
			String labelOu = "Lieu actuel";
			if ( !getGpsTracker().canGetLocation() ){
				labelOu = "Lieu ?";
			}
			searchP.setOuLabel(labelOu);
			UConfig.get(this).setSearchMode(this, SearchMode.map); // by default
			search(searchP);
		}
		else {
			search(null);
		}
	}

	@Override
	public void search(SearchParam searchParam) {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if ( searchParam != null ){
			Fragment destFrag = new SearchFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("search_param", searchParam);
			destFrag.setArguments(bundle);
			FragmentTransaction ftx = fragmentManager.beginTransaction();
			ftx.replace(R.id.content_frame, destFrag, FragmentScreen.SEARCH.name())
			.addToBackStack(FragmentScreen.SEARCH.name())
			.commit();
			screenStack.push(FragmentScreen.SEARCH);
		}
		else {
			// route to advance search form
			Fragment destFrag = new SearchFormFragment();
			FragmentTransaction ftx = fragmentManager.beginTransaction();
			ftx.replace(R.id.content_frame, destFrag, FragmentScreen.SEARCH_FORM.name())
			.addToBackStack(FragmentScreen.SEARCH_FORM.name())
			.commit();
			screenStack.push(FragmentScreen.SEARCH_FORM);
		}

	}

	@Override
	public void searchRefresh(SearchParam searchParam) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// When a results screen already exists, it is refreshed in place and only the top entry is
		// popped, instead of stacking another results screen; otherwise a new search is opened.
		Fragment frag = fragmentManager.findFragmentByTag(FragmentScreen.SEARCH.name());
		if ( frag instanceof SearchFragment ){
			SearchFragment searchF = (SearchFragment) frag;
			searchF.refresh(searchParam);
			fragmentManager.popBackStack();
			screenStack.pop();
			invalidateOptionsMenu();
		}
		else {
			search(searchParam);	
		}
	
	}

	@Override
	public void showThemeRubrique() {
		// Switches to the up arrow before the theme screen is shown.
		backScreenShow();
		
		ThemeRubriqueFragment frag = new ThemeRubriqueFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.replace(R.id.content_frame, frag, FragmentScreen.PROXIMIY_THEME.name())
		.addToBackStack(FragmentScreen.PROXIMIY_THEME.name())
		.commit();
		screenStack.push(FragmentScreen.PROXIMIY_THEME);
		invalidateOptionsMenu();
	}

	@Override
	public void showPlaceReviews(Place place, ReviewsResult reviews) {
		PlaceReviewsFragment frag = new PlaceReviewsFragment();
	
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("reviews", reviews);
		bundle.putSerializable("place", place);
		frag.setArguments(bundle);
		
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.PLACE_REVIEWS.name())
		.addToBackStack(FragmentScreen.PLACE_REVIEWS.name())
		.commit();
		
		screenStack.push(FragmentScreen.PLACE_REVIEWS);
	}

	@Override
	public void backToPlaceDetails() {
		// relaunch onResume fragment place
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment placeFrag = fragmentManager.findFragmentByTag(FragmentScreen.PLACE_DETAIL.name());
		if ( placeFrag != null && placeFrag.isVisible() ){
			placeFrag.onResume();
		}
		mainScreenShow();
		onBackPressed();
	}

	@Override
	public void goToUserProfile() {
		Fragment fragment;
		FragmentScreen screenNamePro;
		// Anonymous users get the login-capable profile screen and others get the connected
		// profile; either way both stacks are cleared so the profile becomes the root entry.
		String authType = UConfig.get(this).getAuthType();
		if ( AuthType.ANONYM.toString().equals(authType) ){
			selectUIItemList(NavigationDrawerMenu.MENU_PROFILE_INDEX);
			fragment = new ProfileFragment();
			screenNamePro = FragmentScreen.PROFILE_ANONYME;
			
		}
		else {
			// Insert the fragment by replacing any existing fragment
			fragment = new ProfileConnectedFragment();
			screenNamePro = FragmentScreen.PROFILE_CONNECTED;
		}
		
		selectUIItemList(NavigationDrawerMenu.MENU_PROFILE_INDEX);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// remove all backward fragments
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		screenStack.clear();
		
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.replace(R.id.content_frame, fragment,screenNamePro.name())
		.addToBackStack(screenNamePro.name())
		.commit();
		screenStack.push(screenNamePro);
		
	}

	@Override
	public void goToLogin() {
		// Added on top of the current screen, so a successful login in back mode can pop back to
		// it through onLoginOk.
		Fragment fragment = new ProfileFragment(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, fragment, FragmentScreen.PROFILE_ANONYME.name())
		.addToBackStack(FragmentScreen.PROFILE_ANONYME.name())
		.commit();
		screenStack.push(FragmentScreen.PROFILE_ANONYME);
	}
	
	public void goToWelcomeLogin() {
		// Uses replace, unlike goToLogin, so this welcome login does not leave the previous
		// fragment underneath.
		Fragment fragment = new ProfileFragment(NavigationMode.WELCOME);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.replace(R.id.content_frame, fragment, FragmentScreen.PROFILE_ANONYME.name())
		.addToBackStack(FragmentScreen.PROFILE_ANONYME.name())
		.commit();
		screenStack.push(FragmentScreen.PROFILE_ANONYME);
	}

	@Override
	public boolean shouldRefreshProximity() {
		// 120000 ms is two minutes; for example with results stored at t=0 a check at t=120001 ms
		// returns true.
		return System.currentTimeMillis() - placeProximityTimestanp > 120000L;
	}

	@Override
	public void storeProximityPlaces(ArrayList<Place> places) {
		// The list reference is kept as given, and the timestamp restarts the two-minute validity
		// window.
		placesProximity = places;
		placeProximityTimestanp = System.currentTimeMillis();
	}

	@Override
	public ArrayList<Place> getProximityPlaces() {
		return placesProximity;
	}

	@Override
	public void storeProximityCaption(String caption) {
		proximityCaption = caption;
	}

	@Override
	public String getProximityCation() {
		return proximityCaption;
	}
	@Override
	public void showUserFavorites() {
		UserFavoritesFragment frag = new UserFavoritesFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.USER_FAVORITES.name())
		.addToBackStack(FragmentScreen.USER_FAVORITES.name())
		.commit();
		screenStack.push(FragmentScreen.USER_FAVORITES);
		invalidateOptionsMenu();
	}
	@Override
	public void showUserReviews(String status) {
		UserReviewsFragment frag = new UserReviewsFragment();
	
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("status", status);
		frag.setArguments(bundle);
		
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.replace(R.id.content_frame, frag, FragmentScreen.USER_REVIEWS.name())
		.addToBackStack(FragmentScreen.USER_REVIEWS.name())
		.commit();
		
		screenStack.push(FragmentScreen.USER_REVIEWS);
		invalidateOptionsMenu();
		
	}
	@Override
	public void showCreateReview(Place place) {
		CreateReviewFragment frag = new CreateReviewFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		
		frag.setArguments(bundle);
		
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.USER_CREATE_REVIEW.name())
		.addToBackStack(FragmentScreen.USER_CREATE_REVIEW.name())
		.commit();
		
		screenStack.push(FragmentScreen.USER_CREATE_REVIEW);
		invalidateOptionsMenu();
	}
	@Override
	public void back() {
		onBackPressed();
	}

	@Override
	public boolean shouldHandleMenu(IFragCollaborator fragment) {
		boolean should = false;
		if ( !screenStack.empty() ){
			FragmentScreen curr = screenStack.peek();
			if ( curr.equals(fragment.getScreenName()) ){
				should = true;
			}
		}
		return should;
	}

	@Override
	public void showTriFiltre(SearchParam searchParam) {
		TriFiltreFragment frag = new TriFiltreFragment();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("search_param", searchParam);
		frag.setArguments(bundle);

		// The tag and back-stack name are both "trifiltre" rather than the pushed screen's name,
		// so getCurrentFragment still finds this fragment while screenStack holds
		// SEARCH_TRIFILTRE.
		ftx.add(R.id.content_frame, frag, "trifiltre")
		.addToBackStack("trifiltre")
		.commit();
		screenStack.push(FragmentScreen.SEARCH_TRIFILTRE);
		invalidateOptionsMenu();
		
	}

	@Override
	public void showSearchFormScreen(SearchParam searchParam) {
		SearchFormFragment frag = new SearchFormFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("search_param", searchParam);
		frag.setArguments(bundle);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.SEARCH_FORM.name())
		.addToBackStack(FragmentScreen.SEARCH_FORM.name())
		.commit();
		screenStack.push(FragmentScreen.SEARCH_FORM);
		invalidateOptionsMenu();
	}

	@Override
	public void showPlacePlusInformations(Place place) {
		PlaceInformationsFragment frag = new PlaceInformationsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		frag.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.PLACE_DETAIL_PLUS_INFO.name())
		.addToBackStack(FragmentScreen.PLACE_DETAIL_PLUS_INFO.name())
		.commit();
		screenStack.push(FragmentScreen.PLACE_DETAIL_PLUS_INFO);
		invalidateOptionsMenu();
		
	}

	@Override
	public void showPlaceMenu(Place place) {
		PlaceMenuFragment frag = new PlaceMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		frag.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.PLACE_DETAIL_MENU.name())
		.addToBackStack(FragmentScreen.PLACE_DETAIL_MENU.name())
		.commit();
		invalidateOptionsMenu();
		screenStack.push(FragmentScreen.PLACE_DETAIL_MENU);
	}

	@Override
	public void showPlaceById(Integer placeId) {
		PlaceByIdFragment frag = new PlaceByIdFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("place_id", placeId);
		frag.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
		.beginTransaction()
		.add(R.id.content_frame,  frag,"waiting")
		.commit();
	}
	
	@Override
	public void onCreatedReview() {
		onBackPressed();
	}
	


	@Override
	public void showPlaceDetailsPhotos(Place place) {
		PlaceSliderFragment frag = new PlaceSliderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", place);
		frag.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ftx = fragmentManager.beginTransaction();
		ftx.add(R.id.content_frame, frag, FragmentScreen.PLACE_DETAIL_PHOTO.name())
		.addToBackStack(FragmentScreen.PLACE_DETAIL_PHOTO.name())
		.commit();
		screenStack.push(FragmentScreen.PLACE_DETAIL_PHOTO);
		invalidateOptionsMenu();
	}

	@Override
	public void startGmapItineraireIntent(Place place) {
		// Builds a directions query from the current position to the place, for example
		// "saddr=1.5,2.5&daddr=3.5,4.5", and lets the system choose the app that handles the
		// ACTION_VIEW URI.
		GPSTracker gpsTrack = new GPSTracker(this);
        String provider = "http://maps.google.com/maps?";
        String uri = "saddr="+gpsTrack.getLatitude()+","+gpsTrack.getLongitude()+"&daddr="+place.getWgslat()+","+place.getWgslon();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider + uri));
        startActivity(intent);
	}

	@Override
	public void applyTypo(ViewGroup viewGroup) {
		// The font is loaded from the assets on every call and passed with the view group to
		// U.setFont.
		Typeface mFont = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
		U.setFont(viewGroup,mFont);
	}

	@Override
	public GPSTracker getGpsTracker() {
		return new GPSTracker(this);
	}
	
	@Override
	public void savePendingReview(PendingReview pendingReview) {
		this.pendingReview = pendingReview;
	}

	@Override
	public FragmentScreen getCurrentScreen() {
		// Returns null instead of throwing when no screen has been pushed.
		return screenStack.size() > 0 ? screenStack.peek() : null;
	}
	
	

}
