/*
 * Asks the server to renew the session and stores the new session token. The response handler is
 * built in the constructor, and doInBackground only checks connectivity before sending the renewal
 * request. On success the handler reads the "session" field from the JSON body and passes it to
 * UConfig, then calls handleResult, which only logs the status code. handleErrorResult is empty,
 * so failures leave only log output.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.UConfig;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRenewTask extends  AsyncTask<Void, Void, Void> implements HandlerTask{
	
	final String TAG = "SessionRenewTask";
	CommonResponseHandler resHandler;
	
	Context context;
	public SessionRenewTask(Context ctxt) {
		// The handler exists from construction, so handleResult can read its code whenever the
		// callback arrives.
		resHandler = new CommonResponseHandler(this);
		this.context = ctxt;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Log.i(TAG, "in doInBackground");
		try {
			// An offline device throws here; the catch logs it and calls the empty error handler,
			// so nothing is shown to the user.
			boolean isOnline = Util.isMobileOnline(context);
			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			
			BrivitoRestCient.renewSession(context, resHandler);
		} catch (Exception e) {
			Log.e(TAG, "Pb de connexion internet", e);
			this.handleErrorResult();
		}
		return null;
	}

	@Override
	public void handleResult() {
		int code = resHandler.getCodeResponse();
		Log.i("SessionRenewTask", "handleResult ok code = " + code);

	}

	@Override
	public void handleErrorResult() {

	}
	
	private class CommonResponseHandler extends AsyncHttpResponseHandler {
		HandlerTask task;
		int codeResponse;
		

		public CommonResponseHandler(HandlerTask handlerTask) {
			super();
			this.task = handlerTask;
			// -1 marks that no response has arrived yet; it is replaced by the HTTP status on
			// success or failure.
			this.codeResponse = -1;
		}

		@Override
		public void onFailure(int code, Header[] headers, byte[] content,
				Throwable err) {
			// Logged text when the server sends no body.
			String contentStr = "Erreur inconnue";
			if (content != null) {
				contentStr = new String(content);
			}
			Log.e(TAG, "ERROR : code = " + code+ " // content = "+contentStr,err);
			setCodeResponse(code);
			task.handleErrorResult();
		}

		@Override
		public void onSuccess(int code, Header[] headers, byte[] content) {
			String contentStr = "Erreur inconnue";
			if (content != null) {
				contentStr = new String(content);
			}
			Log.i(TAG, "SUCCES : code = " + code + " // content = "+contentStr);
			codeResponse = code;
			try {
				// store the session token returned by the server
				JSONObject jsonSession = new JSONObject(contentStr);
				// A body without a "session" field throws JSONException; it is printed, no token
				// is stored, and handleResult still runs.
				String newSessionToken = jsonSession.getString("session");
				UConfig.get(context).renewSessionTokenDone(context,newSessionToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called after the token is stored, or after a parse failure; it only logs the status
			// code.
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
