/*
 * Asks the server to reset a password and reports the outcome to a UITask. doInBackground checks
 * connectivity and calls BrivitoRestCient.resetPassword with the credential and the inner
 * ResetPasswordResponseHandler. That handler stores the HTTP status and calls handleResult or
 * handleErrorResult. Both post updateUi on the UI thread: success with the status and "ok",
 * failure with the stored status and a French error message.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ResetPasswordTask extends AsyncTask<Void, Void, Void> implements HandlerTask{
	
	final String TAG = "ResetPasswordTask";

	UITask uiTask;
	
	CredentialHolder credential;
	
	AuthType authType;
	
	ResetPasswordResponseHandler resHandler;

	public ResetPasswordTask(UITask uitaskP, AuthType authT, CredentialHolder credent)
	{
		uiTask = uitaskP;
		credential = credent;
		authType = authT;
		
		resHandler = new ResetPasswordResponseHandler(this);
	}
	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG,"in doInBackground");		
		try {
			// When offline, NetworkErrorException leads to handleErrorResult with the code still
			// -1 from the handler's constructor.
			boolean isOnline = Util.isMobileOnline(uiTask.getActivity());

			if(!isOnline){
				throw new NetworkErrorException("Pas de connexion internet");				
			}
	        Log.i(TAG,"Acces au reseau OK");     
	        
	        // lancer la tache
	        Log.i(TAG,"Lancement tache de reset password");      
	        
		    BrivitoRestCient.resetPassword(uiTask.getActivity(), resHandler, credential);	    	
	        
		} catch (Exception e) {
			Log.e("LoginTask","Pb de connexion internet",e);
			handleErrorResult();
		}
        
		return null;
	}

	
	@Override
	public void handleResult() {

		Log.i(TAG,"in onPostExecute");
        
		int code = resHandler.getCodeResponse();
		Log.i(TAG,"code retourn = "+code );		
		uiTask.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The UI gets the real status code, for example 200, with the fixed text "ok"; the
				// response body is only logged.
				uiTask.updateUi(code, "ok");				
			}
		});    		
	}
	


	@Override
	public void handleErrorResult() {
		uiTask.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				// The code is the failure status from onFailure, or -1 when the request was never
				// sent.
				uiTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite");				
			}
		});
		
	}
	
	/**
	 * Keeps only the status code; unlike the login handler, it parses no body.
	 */
	private class ResetPasswordResponseHandler extends AsyncHttpResponseHandler {
		
		final String TAGH = "ResetPasswordResponseHandler";
		
		HandlerTask task;
		
		int codeResponse;		
		
		public ResetPasswordResponseHandler(HandlerTask task) {
			super();
			this.task = task;
			// -1 marks that no response has arrived.
			codeResponse = -1;
		}

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	         String errorRetour = "Erreur inconnue";
	        if(responseBody != null){
	        	errorRetour = new String(responseBody);
	        }
	        
	        Log.e(TAGH, "ERROR : code = "+statusCode+" // content = "+errorRetour , error);	        
	        setCodeResponse(statusCode);       
	        task.handleErrorResult();
	        
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	        String content = new String(responseBody);
	        Log.i(TAGH, "SUCCES : code = "+statusCode+" // content = "+content);
	        setCodeResponse(statusCode);
	        task.handleResult();
	        
	    }

		public int getCodeResponse() {
			return codeResponse;
		}

		public void setCodeResponse(int codeResponse) {
			this.codeResponse = codeResponse;
		}
	}
	

}
