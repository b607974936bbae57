/*
 * Logs a user in with one of three authentication modes and stores the session the server returns.
 * doInBackground checks connectivity and starts the matching BrivitoRestCient login call with the
 * inner LoginResponseHandler. That handler records the HTTP status and the "session" field of the
 * JSON answer before calling handleResult or handleErrorResult. handleResult saves the token, auth
 * type and Facebook id and token through UConfig, then posts the code and token to the UITask on
 * the UI thread. Every error path posts the recorded code with a French error message.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Void> implements HandlerTask{
	
	final String TAG = "LoginTask";

	UITask uiLoginTask;
	
	CredentialHolder credential;
	
	AuthType authType;
	
	LoginResponseHandler resHandler;

	public LoginTask(UITask uitask, AuthType authT, CredentialHolder credent)
	{
		uiLoginTask = uitask;
		credential = credent;
		authType = authT;
		
		// Built once per task, so both callbacks read the code and token this one handler stores.
		resHandler = new LoginResponseHandler(this);
	}
	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG,"in doInBackground");		
		try {
			// Being offline throws into the catch below, which reports through handleErrorResult
			// with the code still -1.
			boolean isOnline = Util.isMobileOnline(uiLoginTask.getActivity());

			if(!isOnline){
				throw new NetworkErrorException("Pas de connexion internet");				
			}
	        Log.i(TAG,"Acces au reseau OK");     
	        
	        // lancer la tache de login
	        Log.i(TAG,"Lancement tache de login");      
	        
	        // An authType matching none of the three branches sends no request, so no callback
	        // runs and the UI is never updated.
	        if(AuthType.ANONYM.equals(authType)){
	        	BrivitoRestCient.loginAnonymous(uiLoginTask.getActivity(), resHandler);
		    }else if(AuthType.SIGN.equals(authType)){
		    	BrivitoRestCient.loginMailPass(uiLoginTask.getActivity(), resHandler, credential);	    	
		    }else if(AuthType.FACEBOOK.equals(authType)){
		    	BrivitoRestCient.loginFacebook(uiLoginTask.getActivity(), resHandler, credential);
		    }
	        
		} catch (Exception e) {
			Log.e(TAG,"Pb de connexion internet",e);
			handleErrorResult();
		}
        
		return null;
	}

	
	@Override
	public void handleResult() {

		Log.i(TAG,"in onPostExecute");
        
		int code = resHandler.getCodeResponse();
		String sessTk = resHandler.getSessionToken();
		Log.i(TAG,"code = "+code +" // session = "+(sessTk != null ? "<present>" : null) );
        
		// Both the token and an activity are required; without either, nothing is saved and the UI
		// gets no update.
		if(sessTk != null && uiLoginTask.getActivity() != null) // user is connected
		{
			UConfig userConfig = UConfig.get(uiLoginTask.getActivity());
    		userConfig.setSessionToken(uiLoginTask.getActivity(),sessTk);    
    		userConfig.updateAuthType(uiLoginTask.getActivity(), authType);
    		// The Facebook fields are written for every auth type, with whatever the credential
    		// holds.
    		UConfig.setUserInfo(uiLoginTask.getActivity(), KeyPref.KEY_USER_FB_ID, credential.fb_uid);
    		UConfig.setUserInfo(uiLoginTask.getActivity(), KeyPref.KEY_USER_FB_ACCESS_TOKEN,credential.fb_token);
    		
    		uiLoginTask.getActivity().runOnUiThread(new Runnable() {		
				public void run() {
					// The token is passed as updateUi's message, so on success the UI receives the
					// session token itself.
					uiLoginTask.updateUi(code, sessTk);
					
				}
			});   		
		}		
	}
	


	@Override
	public void handleErrorResult() {
		uiLoginTask.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				// The code is the failure status from onFailure, or -1 when the device was offline
				// or the answer held no session.
				uiLoginTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite lors de la connexion");				
			}
		});
		
	}
	
	
	private class LoginResponseHandler extends AsyncHttpResponseHandler {
		
		HandlerTask loginTask;
		
		int codeResponse;
		
		String sessionToken;
		
		public LoginResponseHandler(HandlerTask task) {
			super();
			loginTask = task;
			codeResponse = -1;
		}

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	         String errorRetour = "Erreur inconnue";
	        if(responseBody != null){
	        	errorRetour = new String(responseBody);
	        }
	        Log.e("LoginResponseHandler", "ERROR : code = "+statusCode+" // content = "+errorRetour , error);	        
	        setCodeResponse(statusCode);       
	        loginTask.handleErrorResult();
	        
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        // A null body becomes an empty string, which JSONObject rejects, so it takes the
	        // no-session path below.
	        String content = responseBody != null ? new String(responseBody) : "";
	        // the body holds the session token, so only the code is logged
	        Log.i("LoginResponseHandler", "SUCCES : code = "+statusCode);
	        setCodeResponse(statusCode);
	        try {
	        	// For example, a body of {"session":"abc"} stores the token abc and leads to
	        	// handleResult.
	        	JSONObject reponse = new JSONObject(content);
	        	// getString throws when "session" is absent.
	        	sessionToken = reponse.getString("session");
	        	setSessionToken(sessionToken);
	           
	        } catch (JSONException e) {
	            e.printStackTrace();
	            // An answer without a session is no login: the UI gets -1, as when no answer
	            // arrived.
	            setCodeResponse(-1);
	            loginTask.handleErrorResult();
	            return;
	        }
	        loginTask.handleResult();
	        
	    }

		public int getCodeResponse() {
			return codeResponse;
		}

		public void setCodeResponse(int codeResponse) {
			this.codeResponse = codeResponse;
		}

		public String getSessionToken() {
			return sessionToken;
		}

		public void setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
		}
	}
	

}
