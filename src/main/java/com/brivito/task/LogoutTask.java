/*
 * Signs the user out on a background thread. It closes the Facebook session when the stored auth
 * type is FACEBOOK, then clears the session token, resets the auth type to ANONYM and sets each
 * listed profile field to null. onPostExecute then reports HTTP 200 with "ok" to the UITask on the
 * UI thread. No step reports an error, and handleErrorResult is empty.
 */
package com.brivito.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.AuthType;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.uitask.UITask;
import com.facebook.Session;

import java.net.HttpURLConnection;

public class LogoutTask extends AsyncTask<Void, Void, Void> implements HandlerTask{
	
	final String TAG = "LogOutTask";

	UITask uiTask;
	

	public LogoutTask(UITask uitaskP)
	{
		uiTask = uitaskP;
	}
	

	@Override
	protected Void doInBackground(Void... params) {
			
		Log.i(TAG,"in doInBackground");
		UConfig userConfig = UConfig.get(uiTask.getActivity());
		
		// fb logout
		if(AuthType.FACEBOOK.name().equals(	
				UConfig.getUserInfo(uiTask.getActivity(), KeyPref.KEY_PREF_AUTH_TYPE))
			){
			Log.i(TAG,"Try logout facebook");
			
			// The stored auth type is compared by enum name, so only the exact text FACEBOOK
			// triggers the Facebook logout.
			callFacebookLogout(uiTask.getActivity());			
		}
		
		
    	// These resets run whatever the auth type, so a non-Facebook user is cleared the same way.
    	userConfig.setSessionToken(uiTask.getActivity(),null);
    	userConfig.updateAuthType(uiTask.getActivity(), AuthType.ANONYM);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_PSEUDO,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_LIEU,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_AVIS,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_FAVORIS,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_PLACES_FAVORIS,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_MODERATION,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_REFUSE,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_AVATAR,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_FB_ID,null);
    	UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_FB_ACCESS_TOKEN,null);
        
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {		
		super.onPostExecute(result);		
		handleResult();
	}


	@Override
	public void handleResult() {		
		uiTask.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				uiTask.updateUi(HttpURLConnection.HTTP_OK, "ok");
			}
		});		
	}


	@Override
	public void handleErrorResult() {
		
	}
	
	
	/**
	 * Clears Facebook token information whether or not a session is active: an open active session
	 * is closed, and an already closed one is left alone.
	 */
	public static void callFacebookLogout(Context context) {
	    Session session = Session.getActiveSession();
	    if (session != null) {

	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
	    } else {

	        // With no active session, a new one is created for this context and made active so its
	        // cached token information can be cleared too.
	        session = new Session(context);
	        Session.setActiveSession(session);

	        session.closeAndClearTokenInformation();

	    }

	}
	

}
