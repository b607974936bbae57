/*
 * Fetches the menu of one place and hands it to a UIObjectTask as a JSONObject. doInBackground
 * checks connectivity, then starts BrivitoRestCient.placeMenu with the inner
 * CommonResponseHandler. That inner class shadows the package class of the same name and also
 * relays onStart and onFinish to the UI. On success the handler stores the body and calls
 * handleResult, which rewrites one accented key, parses the JSON and posts it with setObject.
 * Being offline, a failed request or a parse error each ends in onError with code 0 on the UI
 * thread.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.model.Place;
import com.brivito.uitask.UIObjectTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class PlaceMenuTask extends AsyncTask<Void, Place, Void> implements HandlerTask {

	int placeId;
	
	final String TAG = "PlaceMenuTask";
	
	UIObjectTask uitask;

	CommonResponseHandler resHandler;

	public PlaceMenuTask(UIObjectTask uitask, int placeId) {
		super();

		this.uitask = uitask;
		this.placeId = placeId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Log.i(TAG, "in doInBackground");

		try {
			boolean isOnline = Util.isMobileOnline(uitask.getActivity());

			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			
			
			// The handler is created only after the connectivity check, so when offline resHandler
			// stays null and onStart and onFinish are never relayed.
			resHandler = new CommonResponseHandler(this);
			BrivitoRestCient.placeMenu(uitask.getActivity(),placeId,resHandler);
		} catch (Exception e) {
			Log.e(TAG, "Pb de connexion", e);
			handleErrorResult();
		}

		return null;
	}

	public void handleResult() {
		try {
			Log.i(TAG, "handleResult begin");

			
			String jsonResult = resHandler.getContentResponse();
			
			Log.i(TAG, "menu result = "+jsonResult);
			
			// menu peut contenir des entree ou autre qui ne passent pas => supprime les accent
			jsonResult = jsonResult.replace("Entr\\u00e9es", "Entrees");
			
			final JSONObject menuResult = new JSONObject(jsonResult);
			
			if (menuResult != null) {
				// post to ui
				uitask.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uitask.setObject(menuResult);
					}
				});
			}

		} catch (Exception e) {
			handleErrorResult();
			Log.e(TAG, "error parsing result", e);
		}

	}

	public void handleErrorResult() {
		Log.e(TAG, "Handling error  ");
		uitask.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The code is always 0 here, whatever HTTP status resHandler recorded.
				uitask.onError(0, "Une erreur est survenue lors de la recherche");
			}
		});
	}

	
	private class CommonResponseHandler extends AsyncHttpResponseHandler {

		HandlerTask task;

		int codeResponse;

		String contentResponse;

		public CommonResponseHandler(HandlerTask task) {
			super();
			this.task = task;

		}

		@Override
		public void onFinish() {
			// onStart and onFinish are relayed on the UI thread, around the success or failure
			// callback.
			uitask.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					uitask.onFinish();
				}
			});
		}

		@Override
		public void onStart() {
			uitask.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					uitask.onStart();
				}
			});
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			final String contentError = responseBody != null ? new String(responseBody) : null;
			Log.e(TAG, "ERROR : code = " + statusCode + " //content ="
					+ contentError);
			setCodeResponse(statusCode);
			setContentResponse(contentError);
			task.handleErrorResult();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			Log.i(TAG, "SUCCES : code = " + statusCode);
			String contentStr = new String(responseBody);
			setCodeResponse(statusCode);
			setContentResponse(contentStr);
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
