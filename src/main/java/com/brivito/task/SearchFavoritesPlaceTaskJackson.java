/*
 * Fetches one page of the user's favorites over HTTP and hands the places of the first favorites
 * list to a UISearchTask. doInBackground checks connectivity, creates the response handler and
 * starts the request. The handler stores the status code and body, then calls back handleResult or
 * handleErrorResult on this task. handleResult reads the body back through resHandler, so the
 * handler must be assigned before the request starts. Paging state (next offset and whether more
 * items exist) goes to the UI task, and every UI change is posted with runOnUiThread.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brivito.model.Place;
import com.brivito.model.favorites.FavoriteResult;
import com.brivito.model.favorites.ListItem;
import com.brivito.uitask.UISearchTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class SearchFavoritesPlaceTaskJackson extends AsyncTask<Void, Place, Void> implements HandlerTask {

	final String TAG = "SearchFavoritesPlaceTaskJackson";

	String searchType;
	int offset;
	int limit;
	String location;
	String keyword;
	String filters;
	String sort;
	/**
	 * Holds the last response; handleResult parses its stored body, so it is only valid after
	 * onSuccess has run.
	 */
	SearchResponseHandler resHandler;

	UISearchTask uitask;

	/**
	 * offs is the index of the first item requested and lim the page size; both feed the paging
	 * arithmetic in handleResult.
	 */
	public SearchFavoritesPlaceTaskJackson(UISearchTask uitask,int offs, int lim) {
		this.uitask = uitask;
		this.offset = offs;
		this.limit = lim;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "in doInBackground searchtype = "+searchType);
		try {
			// When offline, the thrown exception is caught below, so the user sees the same error
			// toast and onError call as for any failed request.
			boolean isOnline = Util.isMobileOnline(uitask.getActivity());
			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			// Created before the request is sent so that the body it captures is reachable from
			// handleResult.
			resHandler = new SearchResponseHandler(this);
			BrivitoRestCient.userFavorites(uitask.getActivity(), offset, limit, resHandler);
		} catch (Exception e) {
			Log.e("SuggestedTask", "Pb de connexion", e);
			this.handleErrorResult();
		}
		return null;
	}

	@Override
	public void handleResult() {
		try {
			Log.i(TAG, "handleResult begin");

			// A parse failure or null body throws and lands in the catch, which reports the error
			// instead of updating paging state.
			FavoriteResult favoriResult = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), FavoriteResult.class);

			if (favoriResult != null) {
				List<ListItem> listItems = favoriResult.getLists();
				if (listItems!=null && listItems.size() > 0) {
					// only the first favorites list is displayed
					ListItem firstElem = listItems.get(0);
					final List<Place> places = firstElem.getPlaces();
									
					// More items remain while the total reaches past this page. Example: total 45,
					// offset 40, limit 20 gives 45 < 60, so no more; total 60 gives 60 < 60 false,
					// so more.
					int total_results = firstElem.getNb_item();
					boolean hasMoreItem= true;
	
					if (total_results < offset + limit) {
						hasMoreItem = false;
					}
	
	
					// Example: 0 + 20 = 20.
					int currNextOffset = offset + limit;
						
					// The offset advances even when hasMoreItem is false; callers should consult
					// the more-items flag before requesting again.
					uitask.setCurrOffset(currNextOffset);
					uitask.setMoreItems(hasMoreItem);
					
					if (places != null) {
						// places is final so the Runnable can capture it; the list is handed over
						// on the UI thread.
						uitask.getActivity().runOnUiThread(new Runnable(){
							public void run(){
								uitask.addAllPlaces(places);
							}
						});
					}
				} else {
					// No favorites list: an empty result, with nothing more to load.
					uitask.setMoreItems(false);
				}
			} else {
				uitask.setMoreItems(false);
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
			if (content != null) {
				// Bytes are decoded with the platform default charset; a null body leaves an empty
				// string.
				contentStr = new String(content);
			}
			Log.e("SuggestedResponseHandler", "ERROR : code = " + code+ " //content ="+contentStr);
			setCodeResponse(code);
			setContentResponse(contentStr);
			Log.e("SuggestedResponseHandler", "appel task ui handler");
			task.handleErrorResult();
		}

		@Override
		public void onSuccess(int code, Header[] headers, byte[] content) {
			Log.i("SuggestedResponseHandler", "SUCCES : code = " + code);
			String contentStr = new String(content);
			setCodeResponse(code);
			setContentResponse(contentStr);
			// The body is stored before this call, so handleResult can read it through
			// getContentResponse.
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
