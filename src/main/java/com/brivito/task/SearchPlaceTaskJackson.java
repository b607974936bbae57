/*
 * Runs either a suggested-places or a full place search over HTTP and delivers the places to a
 * UISearchTask. The constructor used fixes the mode, and doInBackground picks the matching REST
 * call after a connectivity check. The response handler stores the body and calls back
 * handleResult, which parses it into a SearchResult. handleResult then updates the caption on the
 * first page, records paging state, tags each place with its distance from the current GPS
 * position, and posts the list on the UI thread. Every failure is sent to handleErrorResult, which
 * shows a toast and calls onError.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brivito.localisation.GPSTracker;
import com.brivito.model.Place;
import com.brivito.model.SearchResult;
import com.brivito.uitask.UISearchTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchPlaceTaskJackson extends AsyncTask<Void, Place, Void> implements HandlerTask {

	final String TAG = "SearchTask";

	/**
	 * Mode markers: searchType is always assigned one of these two fields, which doInBackground
	 * compares by reference.
	 */
	final String SEARCH = "places";
	final String SUGGESTED = "suggested_places";


	String searchType;
	GPSTracker gpsTracker;
	int offset;
	int limit;
	String location;
	String keyword;
	String filters;
	String sort;
	SearchResponseHandler resHandler;

	UISearchTask uitask;

	/**
	 * Suggested mode: only position, offset and page size are sent; location, filters, keyword and
	 * sort stay null.
	 */
	public SearchPlaceTaskJackson(UISearchTask uitask,GPSTracker gpsTracker,int offs,int lim) {
		super();
		this.uitask = uitask;
		this.gpsTracker = gpsTracker;
		this.offset = offs;
		this.limit = lim;
		searchType = SUGGESTED;
	}

	/**
	 * Search mode: carries the location, filters, keyword and sort criteria alongside the paging
	 * values.
	 */
	public SearchPlaceTaskJackson(UISearchTask uitask, GPSTracker gpsTracker,
			int offs, int lim, String loc, String filt, String keyw, String sort) {
		super();
		this.uitask = uitask;
		this.gpsTracker = gpsTracker;
		this.location = loc;
		this.filters = filt;
		this.keyword = keyw;
		this.offset = offs;
		this.limit = lim;
		this.sort = sort;
		searchType = SEARCH;

	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "in doInBackground searchtype = "+searchType);
		try {
			boolean isOnline = Util.isMobileOnline(uitask.getActivity());
			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			resHandler = new SearchResponseHandler(this);
			// Reference comparison works here only because searchType holds one of the two
			// constant fields assigned in the constructors.
			if(searchType == SUGGESTED){
				BrivitoRestCient.suggested(uitask.getActivity(), gpsTracker, offset, limit, resHandler);
			}else{
				BrivitoRestCient.search(uitask.getActivity(), gpsTracker,location,filters, keyword, offset, limit, sort, resHandler);
			}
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

			// The body is parsed twice. The raw JSONObject is only used to log total_results.
			// optJSONObject gives null when the "search" key is absent, which the check below
			// handles.
			final SearchResult searchResult = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), SearchResult.class);

			JSONObject sugPlaceResult = new JSONObject(resHandler
					.getContentResponse());
			JSONObject searchJson = sugPlaceResult.optJSONObject("search");
			
			// The caption is only updated for the first page (offset 0), so later pages do not
			// overwrite it.
			if (offset==0 && searchResult.getCaption() != null) {
				uitask.getActivity().runOnUiThread(new Runnable(){
					public void run(){
						uitask.updateCaption(searchResult.getCaption());
					}
				}); 
			}

			// A missing search block ends paging and delivers no places; the UI still gets
			// onFinish from the handler.
			if (searchResult == null || searchResult.getSearch() == null) {
				uitask.setMoreItems(false);
				return;

			}
			
			Log.i(TAG, "Json result = " + searchJson.getInt("total_results"));
			// Example: total 45, offset 40, limit 20 gives 45 < 60, so hasMoreItem becomes false.
			int total_results = searchResult.getSearch().getTotal_results();
			boolean hasMoreItem= true;

			if (total_results < offset + limit) {
				hasMoreItem = false;
			}


			// Example: 40 + 20 = 60.
			int currNextOffset = offset + limit;

			// The next offset advances whether or not more items remain; the more-items flag tells
			// the UI whether to ask again.
			uitask.setCurrOffset(currNextOffset);
			uitask.setMoreItems(hasMoreItem);



			// May be null when no position is known; each place then gets a distance of -1.
			Location curLoc = gpsTracker.getLocation();
			int placeCount = 0;
			final List<Place> places = searchResult.getSuggested_places();

			if (places != null) {
				// distance in meters from the current position, -1 when unknown
				for (final Place place: places) {
					Location placeLocation = new Location("Place");
					placeLocation.setLatitude(place.getWgslat());
					placeLocation.setLongitude(place.getWgslon());
					if(curLoc != null){
						// distanceTo returns meters as a float; the cast truncates, so 1234.9 m
						// becomes 1234.
						int distance = (int)placeLocation.distanceTo(curLoc);
						place.setDistanceTo(distance);
					}else{
						place.setDistanceTo(-1);
					}


					placeCount++;
				}

				// The distances are set before the list is handed over, so the UI already sees
				// them when it receives the places.
				uitask.getActivity().runOnUiThread(new Runnable(){
					public void run(){
						uitask.addAllPlaces(places);
					}
				});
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
			// Stored before handleResult runs, because handleResult parses the body through
			// getContentResponse.
			String contentStr = new String(content);
			setCodeResponse(code);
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
