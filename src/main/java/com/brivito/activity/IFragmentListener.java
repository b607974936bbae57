/*
 * The contract that the host activity fulfils for its fragments. It covers navigation between
 * screens and searches, and storing proximity places and their caption. It also covers deciding
 * when proximity results and user info should be refreshed, and callbacks after login,
 * registration and review creation. Fragments get it by casting their activity in onAttach.
 * CreateReviewFragment calls back, upAble, goToLogin, savePendingReview and onCreatedReview;
 * PlaceByIdFragment calls back and showPlaceDetails.
 */
package com.brivito.activity;

import android.view.ViewGroup;

import com.brivito.data.FragmentScreen;
import com.brivito.data.SearchParam;
import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.model.ZSimpleBean;
import com.brivito.model.reviews.PendingReview;
import com.brivito.model.reviews.ReviewsResult;

import java.util.ArrayList;

/**
 * Listener du main pour les request fragments
 */
public interface IFragmentListener {
	void showPlaceDetailsPhotos(Place place);

	void back();

	void backToPlaceDetails();

	/**
	 * PlaceByIdFragment calls this once its id lookup has returned a place.
	 */
	void showPlaceDetails(Place place);

	void showPlacePlusInformations(Place place);

	void showPlaceReviews(Place place, ReviewsResult reviews);

	/**
	 * CreateReviewFragment passes true from onArrive so that its up button is shown.
	 */
	public void upAble(boolean upIndicator);

	void showPlaceMenu(Place place);

	void goToUserProfile();
	/**
	 * recherche standard avec params than NE SONT PAS DANS LE THEME
	 * @param searchParam 
	 */
	void search(SearchParam searchParam);
	
	
	
	void searchRefresh(SearchParam searchParam);



	ArrayList<Place> getProximityPlaces();
	
	public String getProximityCation();
	
	public void storeProximityPlaces(ArrayList<Place> aplaces);
	public void storeProximityCaption(String caption);


	public GPSTracker getGpsTracker();

	public void showLocalisationSettingsAlert();

	
	public boolean shouldRefreshProximity();

	public  boolean shouldRefreshUserInfos();

	public void updateUserInfoRefreshTimestamp();

	public void onUserInfoRefresh(); 
	/**
	 * est appelé au retour ongoing
	 */
	public void onLogout();

	FragmentScreen getCurrentScreen();

	void goToSearch();
	
	public void searchFromTheme(ZSimpleBean oneFromTheme);

	public boolean shouldHandleMenu(IFragCollaborator currentFragmentCol);

	public void goToLogin();
	public void goToInscription(boolean direct);

	public void goToProximity(); 
	public void goToSearchFromMenu();// pas de theme prop appliqué
	public void showPlaceOnMap(Place place); 

	
	public void applyTypo(ViewGroup root);
	
	/**
	 * appelé après login réussit
	 */
	public void onLoginOk(boolean toProfile);
	
	public void onRegiterOk(boolean toProfile);

	/**
	 * Called from the OK button of the review thank-you dialog, after the post has returned code
	 * 200.
	 */
	public void onCreatedReview(); 
	
	
	public void onInscriptionGoToProfile(); 
	
	/**
	 * CreateReviewFragment calls this with a snapshot of its form just before goToLogin.
	 */
	public void savePendingReview(PendingReview pendingReview);

	public void showThemeRubrique(); 
	
	public void showUserReviews(String status);
	
	
	public void showPlaceById(Integer placeId);
	
	public void showCreateReview(Place place);
	
	public void showSearchFormScreen(SearchParam searchParam);
	
	public void startGmapItineraireIntent(Place place);
	
	public void showTriFiltre(SearchParam searchParam);

	public void showUserFavorites(); 
	
	

}
