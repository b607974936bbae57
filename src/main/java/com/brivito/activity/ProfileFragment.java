/*
 * Runs a sign-in screen where a user logs in with email and password or with a Facebook session,
 * and can ask for a password reset by email. Click handlers validate the fields, then
 * startProcessing locks the controls and shows the progress bar before a LoginTask or
 * ResetPasswordTask runs. The UITask built for that task receives the HTTP status, calls
 * stopProcessing, and then shows an alert or reports success to the hosting activity. Facebook
 * session changes arrive through the UiLifecycleHelper callback and through onResume. They lead to
 * a Graph "me" request and a Facebook LoginTask only while this screen is the host's current
 * screen and the stored auth type is anonymous.
 */
package com.brivito.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.data.NavigationMode;
import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.brivito.task.LoginTask;
import com.brivito.task.ResetPasswordTask;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;
import com.brivito.uitask.UITask;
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

public class ProfileFragment extends Fragment implements IFragCollaborator {

	/**
	 * Receives every lifecycle event below; it is created in onCreate, so the other lifecycle
	 * methods assume onCreate has already run.
	 */
	private UiLifecycleHelper uiHelper;

	final String TAG = "ProfileFragment";

	/**
	 * Root view inflated in onCreateView; startProcessing, stopProcessing and showProgessBar find
	 * their views in it, so they can only run after onCreateView.
	 */
	View view;

	/**
	 * Hosting activity, cast in onAttach; it receives login results and navigation requests, and
	 * it answers which screen is current.
	 */
	IFragmentListener activitySwitcher;

	/**
	 * processing stays true from startProcessing until the next stopProcessing and makes the login
	 * and reset clicks do nothing; isprocessloginFB guards the Facebook login path separately.
	 */
	boolean processing = false, isprocessloginFB = false;

	/**
	 * When true, onArrive enables the up button, and a successful login outside WELCOME mode
	 * passes true to onLoginOk.
	 */
	boolean backMode = false;

	/**
	 * WELCOME changes three behaviours: a back press logs out, arrival is tracked, and a
	 * successful login always reports false to the host.
	 */
	NavigationMode navigationMode = NavigationMode.NORMAL;

	/**
	 * Status callback given to UiLifecycleHelper; every session change is forwarded to
	 * onFacebookSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onFacebookSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Leaves navigation NORMAL and back navigation off; when the framework recreates the fragment
	 * it uses this constructor, so modes set by the other constructors are not restored.
	 */
	public ProfileFragment() {
		super();
	}

	/**
	 * @param navMode navigation mode; back navigation is enabled
	 */
	public ProfileFragment(NavigationMode navMode) {
		super();
		this.navigationMode = navMode;
		// Any mode passed here turns back navigation on, although WELCOME mode still reports false
		// on login success.
		this.backMode = true;
	}

	/**
	 * @param backMode whether back navigation is enabled
	 */
	public ProfileFragment(boolean backMode) {
		super();
		this.backMode = backMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fb SDK init:
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		// The helper is built with the callback before onCreate is forwarded, so a restored
		// session reports its state through onFacebookSessionStateChange.
		uiHelper.onCreate(savedInstanceState);

		// ActionBar handling:
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_profile, container, false);

		LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
		// Binding the button to this fragment sends the Facebook login result to this fragment's
		// onActivityResult, which passes it to uiHelper.
		authButton.setFragment(this);
		authButton.setReadPermissions(Arrays.asList("basic_info"));

		// Login CV handling:
		Button loginBt = (Button) view.findViewById(R.id.login_button_identification);
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close keyboard:
				U.closeKeyboard(getActivity(), v);
				// Clicks do nothing until stopProcessing clears the flag.
				if (!processing) {// are you patient?!?
					EditText mailV = (EditText) view.findViewById(R.id.login_email);
					EditText passV = (EditText) view.findViewById(R.id.login_password);
					// Validation already shows field errors and an alert, so a failed check needs
					// nothing more here.
					boolean valid = validateLoginInput(mailV, passV);
					if (valid) {
						doLogin(mailV, passV);
					}
				}
			}
		});

		// On Mot de passe oublié?
		View txtMdpOublie = view.findViewById(R.id.login_mdp_oublie);
		txtMdpOublie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close keyboard:
				U.closeKeyboard(getActivity(), v);
				if (!processing) {// are you patient?!?
					EditText mailV = (EditText) view.findViewById(R.id.login_email);
					boolean valid = validateEmailInput(mailV);
					if (valid) {
						doConfirmMdpOublie(mailV);
					}
				}
			}
		});

		// Push Inscription handling:
		View btInscriptionV = view.findViewById(R.id.login_button_inscription);
		btInscriptionV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activitySwitcher.goToInscription(true);
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach time instead of at the
			// first click.
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation is delegated to the host; every item returns true, so the event counts as
		// handled whatever its id.
		case android.R.id.home:
			activitySwitcher.back();
			break;
		default:
			break;
		}
		return true;
	}

	private boolean validateLoginInput(EditText mailV, EditText passV) {
		// Both fields are checked before returning, so every error shows at once. An empty or
		// whitespace-only email gets "Champ requis", otherwise an invalid one gets "Email
		// invalide". Example: email "  " and password "x" marks only the email field, then shows
		// the alert.
		boolean valid = true;
		String mailS = mailV.getText().toString();
		String passS = passV.getText().toString();
		if ("".equals(mailS.trim())) {
			U.showErr(mailV, "Champ requis");
			valid = false;
		} else if (!U.isValidEmail(mailS)) {
			U.showErr(mailV, "Email invalide");
			valid = false;
		}
		if ("".equals(passS.trim())) {
			U.showErr(passV, "Champ requis");
			valid = false;
		}
		if (!valid) {
			U.doAlertMessage(getActivity(), "Vérifiez votre saisie");
		}
		return valid;
	}

	private void startProcessing() {
		// Disables the login button and makes the reset link, Facebook button and registration
		// button unclickable; every caller relies on its UITask to call stopProcessing when the
		// response arrives.
		processing = true;
		showProgessBar(true);
		// CV login button section:
		Button loginBt = (Button) view.findViewById(R.id.login_button_identification);
		loginBt.setEnabled(false);
		loginBt.setClickable(false);
		View txtMdpOublie = view.findViewById(R.id.login_mdp_oublie);
		txtMdpOublie.setClickable(false);
		LoginButton fbBt = (LoginButton) view.findViewById(R.id.authButton);
		fbBt.setClickable(false);
		View btInscriptionV = view.findViewById(R.id.login_button_inscription);
		btInscriptionV.setClickable(false);
	}

	private void stopProcessing() {
		// Exact reverse of startProcessing, also called from onResume to reset the form.
		processing = false;
		showProgessBar(false);
		// CV login button section:
		Button loginBt = (Button) view.findViewById(R.id.login_button_identification);
		loginBt.setEnabled(true);
		loginBt.setClickable(true);
		View txtMdpOublie = view.findViewById(R.id.login_mdp_oublie);
		txtMdpOublie.setClickable(true);
		LoginButton fbBt = (LoginButton) view.findViewById(R.id.authButton);
		fbBt.setClickable(true);
		View btInscriptionV = view.findViewById(R.id.login_button_inscription);
		btInscriptionV.setClickable(true);
	}

	private boolean validateEmailInput(EditText mailV) {
		boolean valid = true;
		String mailS = mailV.getText().toString();
		// The same message is used for the field error and the alert.
		if (!U.isValidEmail(mailS)) {
			U.showErr(mailV,
					"Veuillez entrer une adresse email valide dans le champ \"Adresse email\" pour réinitialiser votre mot de passe");
			valid = false;
		}
		if (!valid) {
			U.doAlertMessage(getActivity(),
					"Veuillez entrer une adresse email valide dans le champ \"Adresse email\" pour réinitialiser votre mot de passe");
		}
		return valid;
	}

	private void doLogin(EditText mailV, EditText passV) {
		startProcessing();
		// Values are sent as typed; trimming only happens inside validation.
		String mailS = mailV.getText().toString();
		String passS = passV.getText().toString();
		CredentialHolder cred = new CredentialHolder();
		cred.email = mailS;
		cred.password = passS;
		// Create TAsk:
		UITask uiLoginTask = buildUILoginTask();
		// Email and password go with SIGN; the Facebook path uses the same task and UITask with
		// FACEBOOK and the fb_uid/fb_token fields.
		LoginTask loginTask = new LoginTask(uiLoginTask, AuthType.SIGN, cred);
		loginTask.execute();
	}

	private void showProgessBar(boolean yes) {
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.login_progress_bar);
		if (yes) {
			pb.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden bar takes no layout space.
			pb.setVisibility(View.GONE);
		}
	}

	// Sign-in OK: post process
	private UITask buildUILoginTask() {
		// Used for both email and Facebook login, with a new instance for each request.
		UITask uiLoginTask = new UITask(this) {

			@Override
			public void updateUi(int code, String message) {
				Log.i(TAG, "Login sign response = " + code + " // message = " + message);
				// Re-enables the controls before any branch, so every response code, success or
				// failure, leaves the form usable, Facebook included.
				stopProcessing();
				// Clearing the flag after any response lets a later Facebook session change start
				// a new login.
				isprocessloginFB = false;
				switch (code) {
				case HttpURLConnection.HTTP_BAD_REQUEST:
					U.doAlertMessage(getActivity(), "Données entrées incorrectes");
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					U.doAlertMessage(getActivity(), "Authentification invalide");
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					U.doAlertMessage(getActivity(), "Aucun compte trouvé, vérifiez votre saisie");
					break;
				case HttpURLConnection.HTTP_OK:
					Log.i(TAG, "Login ok");

					// ** --> Send Tracking action:
					Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.signIn.name());
					ApplicationCx appC = (ApplicationCx) getActivity().getApplication();
					appC.getTraker().track(trackAc);

					// Si Onboarding envoyé sur écran d'accueil:
					if (NavigationMode.WELCOME.equals(navigationMode)) {
						activitySwitcher.onLoginOk(false);
					} else {
						activitySwitcher.onLoginOk(backMode);
					}
					break;
				default:
					U.doAlertMessage(getActivity(), "Une erreur s'est produite - veuillez réessayer");
					break;
				}
			}

		};
		return uiLoginTask;
	}

	private UITask buildUIResetPasswordTask() {
		UITask uiTask = new UITask(this) {

			@Override
			public void updateUi(int code, String message) {
				Log.i(TAG, "response = " + code + " // message = " + message);
				stopProcessing();
				// Same status mapping as login, except that 401 reports that the mail was not
				// sent, and 200 confirms a new password will be mailed.
				switch (code) {
				case HttpURLConnection.HTTP_BAD_REQUEST:
					U.doAlertMessage(getActivity(), "Données entrées incorrectes");
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					U.doAlertMessage(getActivity(), "Un problème est survenu, le mail n'a pas été envoyé");
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					U.doAlertMessage(getActivity(), "Aucun compte trouvé, vérifiez votre saisie");
					break;
				case HttpURLConnection.HTTP_OK:
					Log.i(TAG, "reset ok");
					U.doAlertMessage(getActivity(), "Un mail va vous être envoyé avec votre nouveau mot de passe");
					break;
				default:
					U.doAlertMessage(getActivity(), "Une erreur s'est produite");
					break;
				}
			}

		};
		return uiTask;
	}

	private void doConfirmMdpOublie(EditText mailV) {
		String mailS = mailV.getText().toString();
		// Final so the "Oui" listener can capture it; "Non" only closes the dialog.
		final CredentialHolder cred = new CredentialHolder();
		cred.email = mailS;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
				"Êtes-vous sûr de vouloir réinitialiser votre mot de passe ? Votre nouveau mot de passe vous sera transmis par mail.")
				.setNegativeButton("Non", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				}).setPositiveButton("Oui", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						doMotDePasseReset(cred);
					}
				});
		// Create and show the AlertDialog:
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doMotDePasseReset(CredentialHolder cred) {
		// The form is locked only after confirmation, so cancelling the dialog leaves it usable.
		startProcessing();
		UITask uiTask = buildUIResetPasswordTask();
		ResetPasswordTask task = new ResetPasswordTask(uiTask, AuthType.SIGN, cred);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume is called");

		// Every resume starts with the controls enabled and the progress bar hidden, unless a
		// login or reset request is still running.
		if (!processing) {
			stopProcessing();
		}

		// If the session is already opened or closed, handle its current state
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			// Passes a null exception because this is a replay of the current state, not a
			// reported failure.
			onFacebookSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();

		// Runs on every resume, so the action bar setup and welcome tracking repeat each time the
		// screen returns.
		this.onArrive();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult is called resultcode = " + resultCode);
		// Lets the Facebook SDK finish a login started by the LoginButton.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause is called");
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

	private void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
		// Get Screen name to test whether fragment should handle stuff or not:
		boolean shouldHandleFacebook = this.getScreenName().equals(activitySwitcher.getCurrentScreen());
		if (state.isOpened()) {
			Log.i(TAG, "State Logged in to facebook...shouldHandleFacebook = " + shouldHandleFacebook);
			if (session.isOpened() && shouldHandleFacebook) {
				// Only a user whose stored auth type is anonymous is logged in through Facebook.
				if (checkShouldAuthFB2CV(session.getAccessToken())) {
					Log.i(TAG, "Should login FB to CV...");
					// State changes reach this method from both the status callback and onResume,
					// so this flag lets only one "me" request and login run at a time; it is
					// cleared when they end without a login.
					if (!isprocessloginFB){
						isprocessloginFB = true;
						// User is already logged into facebook:
						goFBUserIdForLoginCity();
					}

				} else {
					Log.i(TAG, "Should NOT login FB to CV...");
				}
			}
		} else if (state.isClosed()) {
			Log.i(TAG, "State NOT Logged in facebook...");
		}
	}

	private void goFBUserIdForLoginCity() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Get the user's data:
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// A response that arrives after the active session has been replaced is
					// ignored.
					if (session == Session.getActiveSession()) {
						if (user != null) {
							String fbUserId = user.getId();
							String fbAccessToken = session.getAccessToken();
							Log.i(TAG, "FB User ID =" + fbUserId);
							Log.i(TAG, "FB Access token received");

							loginFacebookBriviTo(fbUserId, fbAccessToken);
						} else {
							// A null user clears the flag, so a later state change can try again.
							isprocessloginFB = false;
						}
					}
				}
			});
			// The request runs asynchronously, and the flag stays set until the callback or the
			// login response clears it.
			Request.executeBatchAsync(request);
		}
	}

	/**
	 * Tells whether we should authenticate user with their facebook credential
	 * to brivito,
	 * 
	 * @param fbAccessToken unused
	 * @return true if the user is currently anonymous, false otherwise
	 */
	private boolean checkShouldAuthFB2CV(String fbAccessToken) {

		boolean should = false;
		// rules:
		if (AuthType.ANONYM.name().equals(UConfig.get(this.getActivity()).getAuthType(this.getActivity()))) {
			should = true;
		}
		return should;
	}

	private void loginFacebookBriviTo(String fB_uid, String fb_accessToken) {
		// start processing:
		startProcessing();

		CredentialHolder cred = new CredentialHolder();
		cred.fb_uid = fB_uid;
		cred.fb_token = fb_accessToken;
		// Create TAsk:
		UITask uiLoginTask = buildUILoginTask();
		LoginTask loginTask = new LoginTask(uiLoginTask, AuthType.FACEBOOK, cred);
		loginTask.execute();
	}

	@Override
	public CMessage onBackPressedEvent() {
		Log.i(TAG, "Evenement back called; navmode = " + navigationMode);
		// Returns null outside WELCOME mode; in WELCOME mode it asks the host to log out and
		// returns a message with doNothing set.
		CMessage msg = null;
		// Welcome mode: log out instead of navigating back
		if (NavigationMode.WELCOME.equals(navigationMode)) {
			msg = new CMessage();
			msg.doNothing = true;
			activitySwitcher.onLogout();
		}
		return msg;
	}

	@Override
	public CMessage onArrive() {
		Log.i(TAG, "onArrive is called");
		// Setup Action bar:
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle("Profil");
		// The up button follows backMode alone, whatever the navigation mode.
		if (backMode) {
			activitySwitcher.upAble(true);
		} else {
			activitySwitcher.upAble(false);
		}

		// ** --> Send Tracking action:
		if (NavigationMode.WELCOME.equals(navigationMode)) {
			Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.welcomeSignInView.name());
			ApplicationCx appC = (ApplicationCx) getActivity().getApplication();
			appC.getTraker().track(trackAc);
		}

		// Always returns null.
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		// Compared with the host's current screen in onFacebookSessionStateChange to decide
		// whether this fragment handles Facebook logins.
		return FragmentScreen.PROFILE_ANONYME;
	}
}
