package com.brivito.traking;

public class DefAction
{
	// generale enums
	public enum type
	{
		application,
	
		viewDisplayed,
		actionConfirmed,
		buttonPressed
	}
	
	/**
	 * No values are grouped under buttonPressed.
	 */
	public enum value
	{
		// application
		didBecomeActive, // application active
		didResignedActive, // application passive
		
		// view displayed
		categoriesView, // vue found category
		placeDetailsView,// vue found element
		placeFullMapView,  // map vue froom search
		nearbyPlacesView,  // map vue froom menu
		placeMenuView,// vue found menu found element
		placePicturesView,  // vue found photo  from details
		placeReviewsView,// vue found menu found elements reviews
		placeView, // vue element found menu 
		searchFiltersView, // voe filetr search 
		searchView, // vue search 
		userFavoritesView, // vue menu user register (favoris ou moral si deconnecte)
		welcomeSignInView,
		userProfileSignUpView, // vue moi
		welcomeSignUpView,
		welcomeView,// vue root
		postReviewView, //  vue avis
		userReviewsView, // vue menu user register avis user
		
		// actionConfirmed
		callPlace, // vue found element menu  bouton appeler
		passSignIn, // action from welcom with signin
		signIn, // vue redirige depuis welcome (click a signin)
		passSignUp,
		signUp,
		publishReview,
		localisationDisabledAlert,
		passLocalisationSettings
		
	}
}
