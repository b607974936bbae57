/*
 * Asks the server for a Yelp check for the current user and hands the decoded YCheck to a UI task.
 * doInBackground verifies connectivity, creates the response handler and sends the device locale,
 * a partner id from resources and the stored user pseudo; the handler saves the code and body and
 * calls handleResult or handleErrorResult. Success decodes the body with Jackson and posts
 * onSuccess on the UI thread; each failure path posts the same fixed 500 error through updateUi.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.R;
import com.brivito.model.yelp.YCheck;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.uitask.UIYelpCheckTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.apache.http.Header;

public class YelpCheckTask extends AsyncTask<Void, Void, Void> implements HandlerTask{

	final String TAG = "YelpCheckTask";

	/**
	 * BoUITask
	 */
	UIYelpCheckTask uiTask;

	//bean de reponse http de l'api avec le server
	YelpCheckResponseHandler resHandler;


	public YelpCheckTask(UIYelpCheckTask uitaskP) 
	{
		super();
		this.uiTask = uitaskP;
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		Log.i(TAG, "in doInBackground");
		try
		{
			boolean isOnline = Util.isMobileOnline(uiTask.getActivity());
			if (isOnline == false)
			{
				throw new NetworkErrorException("Pas de connexion internet");
			}
			
			// Created per run, after the connectivity check; when offline it stays null, and
			// handleErrorResult does not read it.
			resHandler = new YelpCheckResponseHandler(this);
			
			Locale userLocale = uiTask.getActivity().getResources().getConfiguration().locale;
			// Locale.toString joins language and country with an underscore, e.g. "fr_FR", or
			// gives just "fr" when no country is set.
			String locale = userLocale.toString(); 
			String partnerId = uiTask.getActivity().getResources().getString(R.string.yelp_citvox_partner_id);
			// The pseudo that UserGetTask stores from the profile's "username" field.
			String userName = UConfig.getUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_PSEUDO);			

			BrivitoRestCient.yelpCheck(uiTask.getActivity(), locale, partnerId, userName ,resHandler);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			handleErrorResult();
		}
		return null;
	}

	/**
	 * retour succee de la connexion server
	 */
	@Override
	public void handleResult()
	{
		Log.i(TAG, "in handleResult");
		try
		{
			final YCheck yCheck = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), YCheck.class);
			// A null result posts nothing, so the UI task gets neither onSuccess nor an error.
			if(yCheck != null)
			{
				uiTask.getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run() 
					{
						uiTask.onSuccess(yCheck);
					}
				});
			}
		}
		catch(Exception e)
		{
			// Any decoding exception is reported to the UI the same way as a network error.
			handleErrorResult();
			Log.e(TAG, "error parsing result", e);
		}
	}



	/**
	 * retour erreur de la connexion server
	 */
	@Override
	public void handleErrorResult()
	{
		Log.i(TAG, "in handleErrorResult");
		uiTask.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The HTTP code received by the handler is not passed on; the UI always sees 500
				// here.
				uiTask.updateUi(HttpURLConnection.HTTP_INTERNAL_ERROR, "Erreur lors de l'appel à check");
			}
		});
	}

	/**
	 * looper used to handle and treat httpReponse
	 *
	 */
	private class YelpCheckResponseHandler extends AsyncHttpResponseHandler
	{
		int codeResponse;
		String contentResponse;
		HandlerTask task;

		public YelpCheckResponseHandler(HandlerTask task)
		{
			super();
			this.task = task;

		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
		{
			// Unlike UserGetTask's handler, a missing body leaves the content null rather than
			// empty.
			String str = null;
			if (responseBody != null) 
			{
				str = new String(responseBody);
			}
			setCodeResponse(statusCode);
			setContentResponse(str);
			Log.e("YelpCheckResponseHandler", "appel task ui handler");
			task.handleErrorResult();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
		{
			String str = null;
			if (responseBody != null) 
			{
				str = new String(responseBody);
			}
			Log.i("YelpCheckResponseHandler", "SUCCES : code = " + statusCode + " // content = " + str);
			setCodeResponse(statusCode);
			setContentResponse(str);
			task.handleResult();
		}

		public int getCodeResponse() {
			return codeResponse;
		}

		public void setCodeResponse(int codeResponse) {
			this.codeResponse = codeResponse;
		}

		public String getContentResponse() {
			return contentResponse;
		}

		public void setContentResponse(String contentResponse) {
			this.contentResponse = contentResponse;
		}

	}
}
