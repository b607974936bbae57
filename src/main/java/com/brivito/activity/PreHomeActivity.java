/*
 * Welcome screen with three ways in: Facebook login, a popin to register or log in by mail, and an
 * anonymous entry. Facebook session changes reach onFacebookSessionStateChange from the
 * UiLifecycleHelper callback and from onResume. Once the session is open, a /me request gets the
 * user id, which goes with the access token to a LoginTask as FACEBOOK credentials. The anonymous
 * path runs the same LoginTask with ANONYM and empty credentials, and both share the callback from
 * buildUILoginTask. On HTTP 200 that callback opens the main screen and finishes; any other code
 * shows the Facebook button again and shows an alert.
 */
package com.brivito.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.task.LoginTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.uitask.UITask;
import com.brivito.util.YelpUtil;
import com.brivito.views.U;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class PreHomeActivity extends Activity  {

	final String TAG = "PreHomeActivity";

	ProgressDialog dialog ;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set when a Facebook login starts and cleared when no user comes back or the login answers,
	 * so repeated "opened" notifications send only one /me request.
	 */
	boolean isprocessloginFB = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//must be requested before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//facebook
		uiHelper = new UiLifecycleHelper(this, callback);
		// The callback field is already set here, since field initializers run before onCreate
		// even though it is declared below.
		uiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prehome);

		//button Facebook
		LoginButton authButton = (LoginButton)findViewById(R.id.connexion_facebook);
		// The login button asks only for the read permission listed.
		authButton.setReadPermissions(Arrays.asList("basic_info"));

		//button email
		Button connexionMail = (Button)findViewById(R.id.connexion_par_mail);
		connexionMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mail button does not log in itself; it opens the popin with the two choices.
				showPopinDialog();	
			}
		});

		//skip
		TextView plustardView = (TextView)findViewById(R.id.splash_ou_plus_tard);
		plustardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAnonyme();	
			}
		});

		//yelp
		YelpUtil.showYelpPopin(this);
	}

	private void showPopinDialog(){	
		// This local dialog is the popin and is separate from the progress dialog field of the
		// same name.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_prehome_popin);
		dialog.setCancelable(true); 
		dialog.setContentView(R.layout.view_prehome_popin);

		TextView textRegister = (TextView) dialog.findViewById(R.id.choix_inscription);
		textRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(PreHomeActivity.this, MainNavigationActivity.class);
				// The target extra tells MainNavigationActivity which screen to open: the sign-up
				// profile here, the anonymous profile for the mail login choice.
				mainIntent.putExtra("target", FragmentScreen.PROFILE_INSCRIPTION.toString());
				startActivity(mainIntent);
				dialog.dismiss();
			}
		});
		TextView textLogin = (TextView) dialog.findViewById(R.id.choix_connexion_mail);
		textLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(PreHomeActivity.this, MainNavigationActivity.class);
				mainIntent.putExtra("target", FragmentScreen.PROFILE_ANONYME.toString());
				startActivity(mainIntent);
				dialog.dismiss();
			}
		});		
		dialog.show();		
	}	

	@Override
	public void onResume() {
		super.onResume();
		//tracking		
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.welcomeView.name());
		((ApplicationCx)getApplication()).getTraker().track(trackAc);
		//fb
		Session session = Session.getActiveSession();
		// A session that is already open or closed on resume is handled here as well as in the
		// callback; only the opened state leads to a login.
		if (session != null && (session.isOpened() || session.isClosed()) ) {
			onFacebookSessionStateChange(session, session.getState(), null);
		}		
		uiHelper.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded so the Facebook login screen can finish opening the session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	//facebook login
	private void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
		// Both the reported state and the session are checked to be open before the user request
		// is sent.
		if (state.isOpened()) {
			// make request to the /me API
			if (session.isOpened()) { 
				if(!isprocessloginFB){
					isprocessloginFB = true;//prevent loop
					goFBUserIdForLoginCity();
				}
			}

		} else if (state.isClosed()) {

		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onFacebookSessionStateChange(session, state, exception);
		}
	};

	private void goFBUserIdForLoginCity() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Get the user's data
			final Session newSess = session;
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// A reply for a session that is no longer the active one is ignored.
					if (newSess == Session.getActiveSession()) {
						// With no user, no login starts and no loading dialog is shown; the next
						// Facebook click may try again.
						if (user != null) {							
							String fbUserId = user.getId();
							String fbAccessToken = newSess.getAccessToken();
							loginFacebookBriviTo(fbUserId, fbAccessToken);
						} else {
							isprocessloginFB = false;
						}
					}
				}
			});
			Request.executeBatchAsync(request);
		}
	}

	private  void loginFacebookBriviTo(String FB_uid, String fb_accessToken){

		((LoginButton)findViewById(R.id.connexion_facebook)).setVisibility(View.INVISIBLE);

		//show loading
		showLoading("Connexion...");

		// The Facebook credentials are the user id from /me and the session access token.
		CredentialHolder cred = new CredentialHolder();
		cred.fb_uid = FB_uid;
		cred.fb_token = fb_accessToken;
		UITask uiLoginTask = buildUILoginTask();
		// LoginTask runs in the background and reports its result code to updateUi.
		LoginTask loginTask = new LoginTask(uiLoginTask, AuthType.FACEBOOK, cred);
		loginTask.execute();
	}

	private void loginAnonyme() {
		showLoading("Entrée dans Brivito...");
		Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.passSignIn.name());
		((ApplicationCx)getApplication()).getTraker().track(trackAc);
		UITask uiLoginTask = buildUILoginTask();
		// The anonymous login sends an empty CredentialHolder.
		LoginTask loginTask = new LoginTask(uiLoginTask, AuthType.ANONYM, new CredentialHolder());
		loginTask.execute();
	}

	private UITask buildUILoginTask() {
		UITask uiLoginTask = new UITask(this){
			@Override
			public void updateUi(int code, String description) {
				// Any result ends the login, so the progress dialog is closed first.
				hideLoading();
				// The login is over: a failed one may be tried again with Facebook.
				isprocessloginFB = false;
				LoginButton authButton = (LoginButton)findViewById(R.id.connexion_facebook);
				switch (code) {
				case HttpURLConnection.HTTP_OK:
					Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.welcomeSignInView.name());
					((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
					Intent mainIntent = new Intent(PreHomeActivity.this, MainNavigationActivity.class);
					// On success the main screen opens on the proximity screen.
					mainIntent.putExtra("target", FragmentScreen.PROXIMIY.toString());
					mainIntent.putExtra("show_yelp_popin", Boolean.FALSE);
					startActivity(mainIntent);
					// The welcome screen finishes, so going back from the main screen does not
					// return here.
					getActivity().finish();
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					authButton.setVisibility(View.VISIBLE);
					U.doAlertMessage(getActivity(), "Données entrées incorrectes");
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					authButton.setVisibility(View.VISIBLE);
					U.doAlertMessage(getActivity(), "Authentification invalide");
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					authButton.setVisibility(View.VISIBLE);
					U.doAlertMessage(getActivity(), "Aucun compte trouvé, vérifiez votre saisie");
					break;
				// Any other code, including ones that are not HTTP statuses, gets a generic alert.
				default:
					authButton.setVisibility(View.VISIBLE);
					U.doAlertMessage(getActivity(), "Une erreur s'est produite");
				}
			}
		};

		return uiLoginTask;
	}

	public void showLoading(String description){
		// The dialog has no title, is indeterminate and can be cancelled; each call replaces the
		// field, so hideLoading closes only the latest one.
		dialog = ProgressDialog.show(this, null, description, true, true);    	
	}			

	public  void hideLoading(){
		// The field stays null until showLoading is first called.
		if(dialog!=null)
			dialog.dismiss();	
	}
}
