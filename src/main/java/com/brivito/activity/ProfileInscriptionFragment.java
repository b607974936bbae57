/*
 * Shows a sign-up form with a Facebook login button and sends the outcome to the host activity. On
 * the form path, five fields are validated and then a SignUpTask runs with a CredentialHolder. On
 * the Facebook path, an opened session (reported by the UiLifecycleHelper callback or replayed in
 * onResume) leads to a Graph "me" request for the user id, then a LoginTask, but only when the
 * stored auth type is ANONYM. Both paths call startProcessing before their task and stopProcessing
 * in the UITask result handler, so they share the processing flag, the progress bar and the button
 * states. Results reach the activity through IFragmentListener, shaped by navigationMode and
 * backMode.
 */
package com.brivito.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.AutoCompleteAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.NavigationMode;
import com.brivito.model.ZSimpleBean;
import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.brivito.task.LoginTask;
import com.brivito.task.SignUpTask;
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

public class ProfileInscriptionFragment extends Fragment implements  IFragCollaborator{
	final String TAG = "ProfileInscriptionFragment";
	IFragmentListener activitySwitcher;
	/**
	 * Set by startProcessing and cleared by stopProcessing; the sign-up click is ignored while it
	 * is true, and onResume resets the controls only when it is false.
	 */
	boolean processing = false;
	/**
	 * Set when a Facebook user lookup and login begins and cleared by the login result or by an
	 * empty Graph response, so repeated open-state notifications start at most one lookup.
	 */
	boolean isprocessloginFB = false;
	
	/**
	 * In WELCOME mode, success always reports false as the back flag, and the back key logs out
	 * instead of going back.
	 */
	NavigationMode navigationMode = NavigationMode.NORMAL;
	boolean backMode = false;

	private UiLifecycleHelper uiHelper;
	View view;
	
	/**
	 * Any explicit navigation mode also turns backMode on, so the action bar up arrow is enabled
	 * in onArrive.
	 */
	public ProfileInscriptionFragment(NavigationMode navigationMode) {
		super();
		this.navigationMode = navigationMode;
		backMode = true;
		
	}
	
	public ProfileInscriptionFragment() {
		super();
		
	}
	
	public ProfileInscriptionFragment(boolean requiredBackTo) {
		super();
		this.backMode = requiredBackTo;
		
	}


	/**
	 * Every Facebook session state change reported through uiHelper is routed to
	 * onFacebookSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onFacebookSessionStateChange(session, state, exception);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper must exist before onResume, onPause, onActivityResult, onSaveInstanceState
		// and onDestroy, since each of them forwards to it.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
		
		//Add action bar show options menu
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		view = inflater.inflate(R.layout.fragment_profile_inscription,
				container, false);
		
		LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
		// Binding the button to this fragment makes the Facebook login result come back to this
		// fragment's onActivityResult, which passes it to uiHelper.
		authButton.setFragment(this);
		authButton.setReadPermissions(Arrays.asList("basic_info"));
		
		// Holds the value of the chosen suggestion rather than the typed label; validation and
		// sign-up read the place from here.
		final TextView lieuHidden = (TextView) view.findViewById(R.id.register_lieu_hidden);
		
		final AutoCompleteTextView ouAC = (AutoCompleteTextView) view.findViewById(R.id.register_lieu);
		AutoCompleteAdapter ouAdapter = new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, AutoCompleteAdapter.LOCATION, false);
		ouAC.setAdapter(ouAdapter);
		ouAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
				// Get the data item associated with the selected item
	           ZSimpleBean seleB = (ZSimpleBean) parent.getItemAtPosition(position);
               if (seleB != null) {
            	   Log.i(TAG, "item selection ou et set autocomplete label = " + seleB + " / value = " + seleB.value);
            	   // An empty bean leaves the hidden value empty, so validation still rejects the
            	   // place.
            	   lieuHidden.setText(seleB.value);
               }
            }
        });
		
		ouAC.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(TAG, "before text change set ouAutocomplete = false;");
				// Any edit of the place text wipes the chosen value, so typing a place without
				// picking a suggestion fails validation. AutoCompleteTextView rewrites the text
				// before calling onItemClick, so a picked value survives this clear.
				lieuHidden.setText("");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		View btInscriptionV = view.findViewById(R.id.register_button_inscription);
		btInscriptionV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				U.closeKeyboard(getActivity(), v);
				// A tap while a task runs does nothing beyond closing the keyboard.
				if (!processing) {
					//valider les champs
					EditText prenomV = (EditText) view.findViewById(R.id.register_prenom);
					EditText nomV = (EditText) view.findViewById(R.id.register_nom);
					EditText mailV = (EditText) view.findViewById(R.id.register_mail);
					EditText passV = (EditText) view.findViewById(R.id.register_password);
					AutoCompleteTextView lieuV = (AutoCompleteTextView) view.findViewById(R.id.register_lieu);
					TextView lieuHidden = (TextView) view.findViewById(R.id.register_lieu_hidden);
					// All fields are checked in one pass, so every error is marked before the
					// alert appears.
					final boolean valid = formValidate(prenomV, nomV,
							mailV, passV, lieuV, lieuHidden);
					if (valid) {
						doSignUp(prenomV, nomV,
								mailV, passV, lieuV, lieuHidden);
					}
				}
				

			}
		});
		
		
		return view;
	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume is called");
		// A sign-up or login still running keeps the controls blocked.
		if (!processing) {
			// Restores the button states and hides the progress bar, for example after returning
			// to this screen with no task pending.
			stopProcessing();
		}
		Session session = Session.getActiveSession();
		// Replays the current session state, so a session that is already open can trigger the
		// Facebook login check on resume.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onFacebookSessionStateChange(session, session.getState(), null);
		}
		
		uiHelper.onResume();
		
		//config scren
		onArrive();
		
	}
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
		  // A host that does not implement the listener fails here at attach time rather than on
		  // the first callback.
		  activitySwitcher = (IFragmentListener) activity;
	  } catch (ClassCastException e) {
	       throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
	  }
	}
	

	
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	activitySwitcher.onInscriptionGoToProfile();
	            break;
	        default:
	            break;
	    }
	    // Every menu item is reported as consumed, including ones that are not handled.
	    return true;
	}

	/**
	 * Blank means empty after trimming, so "  " gives "Champ requis". The email is first checked
	 * for blank and then with U.isValidEmail on the untrimmed text. The password is only checked
	 * for blank, and the place is judged by the hidden value, with the error shown on the visible
	 * field.
	 */
	private boolean formValidate(EditText prenomV, EditText nomV,
			EditText mailV, EditText passV, EditText lieuV, TextView lieuHidden) {
		boolean valid = true;
		
		String prenomS = prenomV.getText().toString();
		String nomS = nomV.getText().toString();
		String mailS = mailV.getText().toString();
		String passS = passV.getText().toString();
		// The text in the visible place field is ignored here, since only a picked suggestion
		// fills the hidden view.
		String lieuS = lieuHidden.getText().toString();

		if ("".equals(prenomS.trim())) {
			U.showErr(prenomV, "Champ requis");
			valid = false;
		} else {
			prenomV.setError(null);
		}

		if ("".equals(nomS.trim())) {
			U.showErr(nomV, "Champ requis");
			valid = false;
		} else {
			nomV.setError(null);
		}

		if ("".equals(mailS.trim())) {
			U.showErr(mailV, "Champ requis");
			valid = false;
		} else if (!U.isValidEmail(mailS)) {
			U.showErr(mailV, "Email invalide");
			valid = false;
		} else {
			mailV.setError(null);
		}

		if ("".equals(passS.trim())) {
			U.showErr(passV, "Champ requis");
			valid = false;
		} else {
			passV.setError(null);
		}
		
		//using lieu hidden check o autocomplete
		if ("".equals(lieuS.trim())) {
			U.showErr(lieuV, "Champ requis - veuillez sélectionner un lieu dans la liste proposée");
			valid = false;
		} else {
			lieuV.setError(null);
		}
		
		if (!valid) {
			// A single alert is shown once, whatever the number of failing fields.
			U.doAlertMessage(getActivity(), "Vérifiez votre saisie");
		}
		return valid;
	}	

	private void doSignUp(EditText prenomV, EditText nomV,
			EditText mailV, EditText passV, EditText lieuV,  TextView lieuHidden) {

		// Controls are disabled before the task starts, so a second tap cannot send a second
		// sign-up.
		startProcessing();

		final String prenomS = prenomV.getText().toString();
		final String nomS = nomV.getText().toString();
		final String mailS = mailV.getText().toString();
		final String passS = passV.getText().toString();
		// Values are sent untrimmed; trimming above only decides emptiness.
		final String lieuS = lieuHidden.getText().toString();
		

		CredentialHolder cred = new CredentialHolder();
		cred.prenom = prenomS;
		cred.nom = nomS;
		cred.email = mailS;
		cred.password = passS;
		cred.lieu = lieuS;

		
		UITask uiSignUpTask = buildUISignUpTask();
		showProgessBar(true);
		SignUpTask task = new SignUpTask(uiSignUpTask, cred);
		// The task reports back through updateUi on the UITask built above.
		task.execute();
	}

	/**
	 * The callback gets an HTTP status code. Code 200 calls onRegiterOk with false in WELCOME mode
	 * and backMode otherwise, 400 shows an input error, and any other code shows a generic error.
	 */
	private UITask buildUISignUpTask() {
		UITask uiTask = new UITask(this) {
			public void updateUi(int code, String message) {
				Log.i(TAG, "Login sign response = " + code + " // message = " + message);
				// Controls are re-enabled before the code is examined, so every outcome unblocks
				// the form.
				stopProcessing();
				switch(code) {
		        	case HttpURLConnection.HTTP_OK : {
		        		Log.i(TAG, "inscription ok");
		        		
		        		if (NavigationMode.WELCOME.equals(navigationMode)) {
		        			activitySwitcher.onRegiterOk(false);
		        		} else {
		        			activitySwitcher.onRegiterOk(backMode);
		        		}
		        		break;
		        	}
		        	case HttpURLConnection.HTTP_BAD_REQUEST : {
		        		U.doAlertMessage(getActivity(), "Données entrées incorrectes");
		        		break;
		        	}
		        	default: {
		        		U.doAlertMessage(getActivity(), "Une erreur s'est produite");
		        	}
				}
			}
		};
		return uiTask;
	}

	/**
	 * Shows the bar for true and removes it from the layout for false.
	 */
	private void showProgessBar(boolean yes) {
		ProgressBar pb = (ProgressBar) view.findViewById(R.id.regiter_progress_bar);
		if (yes) {
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.GONE);
		}
	}


	
	/**
	 * The Facebook button is made unclickable and the sign-up button disabled, so neither path can
	 * start while the other runs.
	 */
	private void startProcessing() {
		processing = true;
		showProgessBar(true);
		Button inscriptionBt = (Button) view.findViewById(R.id.register_button_inscription);
		inscriptionBt.setEnabled(false);	
		inscriptionBt.setClickable(false);
		//make fb button unclickable
		LoginButton fbBt = (LoginButton) view.findViewById(R.id.authButton);
		fbBt.setClickable(false);
	}

	private void stopProcessing() {
		processing = false;
		showProgessBar(false);
		Button inscriptionBt = (Button) view.findViewById(R.id.register_button_inscription);
		inscriptionBt.setEnabled(true);
		inscriptionBt.setClickable(true);
		//make fb button clickable again
		LoginButton fbBt = (LoginButton) view.findViewById(R.id.authButton);
		fbBt.setClickable(true);
		
	}

	/**
	 * Apart from signup, this callback also handles 401 and 404. On 200 it tracks a signUp button
	 * action, then calls onLoginOk(false) in WELCOME mode and onRegiterOk(backMode) otherwise.
	 */
	private UITask buildUILoginTask() {
		UITask uiLoginTask = new UITask(this) {
			public void updateUi(int code, String message) {
				Log.i(TAG, "Login sign response = " + code + " // message = " + message);
				stopProcessing();
				// Cleared on every outcome, so a later open-state notification can try again.
				isprocessloginFB = false;
				switch(code) {
		        	case HttpURLConnection.HTTP_OK : {
		        		Log.i(TAG, "Login ok");
		        		
		        		
		        		//track log
		        		Action trackAc = new Action(DefAction.type.buttonPressed.name(), DefAction.value.signUp.name());
		        		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
		        		
		        		if (NavigationMode.WELCOME.equals(navigationMode)) {
		        			activitySwitcher.onLoginOk(false);
		        		} else {
		        			activitySwitcher.onRegiterOk(backMode);
		        		}
		                
		        		break;
		        	}
		        	case HttpURLConnection.HTTP_BAD_REQUEST : {
		        		U.doAlertMessage(getActivity(), "Données entrées incorrectes");
		        		break;
		        	}
		        	case HttpURLConnection.HTTP_UNAUTHORIZED : {
		        		U.doAlertMessage(getActivity(), "Authentification invalide");
		        		break;
		        	}	
		        	case HttpURLConnection.HTTP_NOT_FOUND : {
		        		U.doAlertMessage(getActivity(), "Aucun compte trouvé, vérifiez votre saisie");
		        		break;
		        	}
		        	default: {
		        		U.doAlertMessage(getActivity(), "Une erreur s'est produite");
		        	}
				}
			}
		};
		return uiLoginTask;
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult is called resultcode = " + resultCode);
		// The Facebook SDK needs this result to finish opening the session and fire the status
		// callback.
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

	/**
	 * Only the opened state does any work; the closed state is just logged.
	 */
	private void onFacebookSessionStateChange(final Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i(TAG, "State Logged in to facebook...");
			if (session.isOpened()) {
				String fbAccessToken = session.getAccessToken();
				// The decision rests on the stored auth type; only an anonymous user is logged in
				// with Facebook.
				if (checkShouldAuthFB2CV(fbAccessToken)) {
					Log.i(TAG, "Should login FB to CV...");
					// The open state can arrive here from both onResume and the session callback,
					// so this flag lets only one Facebook user request and login run at a time; it
					// is cleared when they end without a login.
					if (!isprocessloginFB) {
						isprocessloginFB = true;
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
		// The active session is read again because it may have changed since the state
		// notification.
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Make an API call to get user data and define a new callback to
			// handle the response.
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// Only handle the response if the session is still the active one
					if (session == Session.getActiveSession()) {
						if (user != null) {
							String fbUserId = user.getId();
							String fbAccessToken = session.getAccessToken();
							Log.i(TAG, "FB User ID =" + fbUserId);
							Log.i(TAG, "FB Access token received");
							
							loginFacebookBriviTo(fbUserId, fbAccessToken);
						} else {
							// With no user returned, no login starts, so the flag is cleared for a
							// later retry.
							isprocessloginFB = false;
						}
					}
				}
			});
			// Runs on a background thread; onCompleted is delivered later.
			Request.executeBatchAsync(request);
		}
	}

	/**
	 * Returns true only when UConfig's stored auth type equals AuthType.ANONYM's name.
	 */
	private boolean checkShouldAuthFB2CV(String fbAccessToken) {
		boolean should = false;
		String authType= UConfig.get(getActivity()).getAuthType(getActivity());
		if (AuthType.ANONYM.name().equals(authType)) {
			should = true;
		}
		return should;
	}
	
	private void loginFacebookBriviTo(String fB_uid, String fb_accessToken) {

		// Blocks both buttons until buildUILoginTask's callback calls stopProcessing.
		startProcessing();

		CredentialHolder cred = new CredentialHolder();
		cred.fb_uid = fB_uid;
		cred.fb_token = fb_accessToken;

		UITask uiLoginTask = buildUILoginTask();
		// Only the Facebook uid and token are filled in the credentials for this login type.
		LoginTask loginTask = new LoginTask(uiLoginTask, AuthType.FACEBOOK, cred);
		loginTask.execute();

	}

	@Override
	public CMessage onBackPressedEvent() {
		Log.i(TAG, "Evenement back called; navmode = " + navigationMode);
		CMessage msg = null;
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
		//Set title up able
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle("Inscription");
		
		// The up arrow is shown only when backMode was set by a constructor.
		if (backMode) {
			activitySwitcher.upAble(true);
		} else {
			activitySwitcher.upAble(false);
		}
		//track log
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.userProfileSignUpView.name());
		((ApplicationCx)getActivity().getApplication()).getTraker().track(trackAc);
	
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.PROFILE_INSCRIPTION;
	}
	
	

}
