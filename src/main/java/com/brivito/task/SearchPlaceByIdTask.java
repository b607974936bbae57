/*
 * Fetches a single place by its id and hands it to a UIObjectTask. doInBackground checks
 * connectivity, creates the response handler and starts the request. The handler records the
 * status code and body, then calls handleResult or handleErrorResult on this task. handleResult
 * parses the stored body into an OnePlaceResult and posts the place to the UI thread; start and
 * finish events are forwarded to the UI task the same way.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brivito.model.OnePlaceResult;
import com.brivito.model.Place;
import com.brivito.uitask.UIObjectTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SearchPlaceByIdTask extends AsyncTask<Void, Place, Void> implements HandlerTask {

	final String TAG = "SearchPlaceByIdTask";

	String searchType;
	/**
	 * Identifier sent to the place lookup request; it is fixed at construction.
	 */
	int placeId;
	SearchResponseHandler resHandler;

	UIObjectTask uitask;

	public SearchPlaceByIdTask(UIObjectTask uitask, int placeId) {
		this.uitask = uitask;
		this.placeId = placeId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "in doInBackground searchtype = "+searchType);
		try {
			boolean isOnline = Util.isMobileOnline(uitask.getActivity());
			// When offline, the exception is caught below and routed to handleErrorResult, just
			// like a failed request.
			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			// Must be assigned before the request starts, because handleResult reads the body back
			// from it.
			resHandler = new SearchResponseHandler(this);
			BrivitoRestCient.searchPlaceById(uitask.getActivity(), placeId, resHandler);
		} catch (Exception e) {
			Log.e(TAG, "Pb de connexion", e);
			this.handleErrorResult();
		}
		return null;
	}

	@Override
	public void handleResult() {
		try {
			Log.i(TAG, "handleResult begin");
			// Declared final so the Runnable below can capture it; a parse failure goes to the
			// catch and reports an error.
			final OnePlaceResult placeResult = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), OnePlaceResult.class);
			if (placeResult != null) {
				
				// A result without a place produces neither an object nor an error, so the UI only
				// receives onFinish.
				if (placeResult.getPlace() != null) {
					uitask.getActivity().runOnUiThread(new Runnable(){
						public void run(){
							uitask.setObject(placeResult.getPlace());
						}
					});
				}
				
			} 
		} catch (Exception e) {
			handleErrorResult();
			Log.e(TAG, "error parsing result", e);
		}
	}


	@Override
	public void handleErrorResult() {
		Log.e("SuggestedResponseHandler", "Handling code ");
		uitask.getActivity().runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(uitask.getActivity(),
						"Une erreur est survenue lors de la recherche",
						Toast.LENGTH_LONG).show();
				uitask.onError(0, "Une erreur est survenue lors de la recherche");
			}
		});
	}
	
	
	private class SearchResponseHandler extends AsyncHttpResponseHandler {
		String contentResponse;
		int codeResponse;

		HandlerTask task;

		public SearchResponseHandler(HandlerTask task) {
			super();
			this.task = task;
		}

		@Override
		public void onFinish() {
			uitask.getActivity().runOnUiThread(new Runnable(){
				public void run(){
					uitask.onFinish();
				}
			});
		}

		@Override
		public void onStart() {
			uitask.getActivity().runOnUiThread(new Runnable(){
				public void run(){
					uitask.onStart();
				}
			});
		}

		@Override
		public void onFailure(int code, Header[] headers, byte[] content,
				Throwable error) {
			String contentStr = "";
			// A failure may carry no body; an empty string is stored then.
			if (content != null) {
				contentStr = new String(content);
			}
			Log.e(TAG, "ERROR : code = " + code+ " //content ="+contentStr);
			setCodeResponse(code);
			setContentResponse(contentStr);
			Log.e(TAG, "appel task ui handler");
			task.handleErrorResult();
		}

		@Override
		public void onSuccess(int code, Header[] headers, byte[] content) {
			Log.i(TAG, "SUCCES : code = " + code);
			String contentStr = new String(content);
			setCodeResponse(code);
			setContentResponse(contentStr);
			// Body and code are stored first, because handleResult reads them through this
			// handler.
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
