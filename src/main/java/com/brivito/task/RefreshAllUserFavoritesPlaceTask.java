/*
 * Refreshes the locally stored list of favorite place ids from one page of the user's favorites.
 * doInBackground checks connectivity, then asks BrivitoRestCient.userFavorites for the given
 * offset and limit with the inner SearchResponseHandler. On success that handler stores the body
 * and calls handleResult. handleResult maps the JSON to a FavoriteResult with the mapper from
 * Util, collects the place id of each Place in the first list and passes them to UConfig. Errors
 * are only logged.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.model.Place;
import com.brivito.model.favorites.FavoriteResult;
import com.brivito.model.favorites.ListItem;
import com.brivito.preference.UConfig;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RefreshAllUserFavoritesPlaceTask extends AsyncTask<Void, Place, Void> implements HandlerTask {

	Context context;
	
	int offset;
	
	int limit;
	
	final String TAG = "RefreshAllUserFavoritesPlaceTask";
	
    String keyword;
	
	String location;
	
	String sort;
	
	String filters;

	SearchResponseHandler resHandler;
	
	public RefreshAllUserFavoritesPlaceTask(Context context, int offs, int lim) {
		super();
		
		this.context = context;
		this.offset = offs;
		this.limit = lim;		
		
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			// Only the Context passed in is used, so this task needs no activity or UITask.
			boolean isOnline = Util.isMobileOnline(context);

			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			
			
			resHandler = new SearchResponseHandler(this);
			
			BrivitoRestCient.userFavorites(context, offset, limit, resHandler);

		} catch (Exception e) {
			Log.e("SuggestedTask", "Pb de connexion", e);
			handleErrorResult();
		}

		return null;
	}

	@Override
	public void handleResult() {
		try {
			
			// Starts empty, so a null result, an empty lists array or a first list with no places
			// passes an empty list to UConfig.
			List<Integer> placesIds = new ArrayList<Integer>();
			Log.i("RefreshAllUserFavoritesPlaceTask", "handleResult begin");

			// favoris
			FavoriteResult favoriResult = Util
					.buildJsonMapper()
					.readValue(
							resHandler.getContentResponse(),
							FavoriteResult.class);

			if (favoriResult != null) {

				List<ListItem> listItems = favoriResult.getLists();
				ListItem firstElem;
				// Only the first list is read; any further lists in the answer are ignored.
				if (listItems != null && listItems.size() > 0) {
					firstElem = listItems.get(0);

					List<Place> places = firstElem.getPlaces();					
					final int total_results = firstElem.getNb_item();
					if(total_results < offset+limit){
						// traiter le cas de la page suivante
					}
					final int nextOffset = offset + limit + 1;
					
					if (places != null) {						
						for (Place place : places) {
							placesIds.add(place.getPlace_id());
						}
					}
				}
			}
			Log.i(TAG, "Tous les favoris rafraichis. Nombre = "+ placesIds.size());

			// Reached only when mapping succeeds; a mapping exception skips this call, so nothing
			// is written.
			UConfig.userRefreshAllPlaceFavoris(context, placesIds);

		} catch (Exception e) {
			handleErrorResult();
			Log.e(TAG, "error parsing result", e);
		}

	}

	@Override
	public void handleErrorResult() {
			// Only logs, so neither the offline case nor a failed request nor a parse error
			// reaches the user.
			Log.e(TAG, "Handling code ");
	}

	
	
	private class SearchResponseHandler extends AsyncHttpResponseHandler {

		HandlerTask task;

		int codeResponse;

		String contentResponse;

		public SearchResponseHandler(HandlerTask task) {
			super();
			this.task = task;

		}

		/**
		 * onStart and onFinish are empty, so nothing happens at the start or end of the request.
		 */
		@Override
		public void onFinish() {
		}

		@Override
		public void onStart() {
		}		

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			final String contentError = responseBody != null ? new String(responseBody) : null;
			Log.e("SuggestedResponseHandler", "ERROR : code = " + statusCode + " //content ="
					+ contentError);
			setCodeResponse(statusCode);
			setContentResponse(contentError);
			Log.e("SuggestedResponseHandler", "appel task ui handler");
			task.handleErrorResult();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			Log.i("SuggestedResponseHandler", "SUCCES : code = " + statusCode);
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
