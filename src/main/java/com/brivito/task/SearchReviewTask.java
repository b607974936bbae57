/*
 * Fetches one page of reviews for a place and feeds them to a UIReviewsTask. doInBackground checks
 * connectivity, creates the response handler and starts the request. The handler stores the status
 * code and body, then calls handleResult or handleErrorResult on this task. handleResult parses
 * the body into a ReviewsResult, records paging state and the whole result on the UI task, then
 * posts each review to the UI thread one at a time.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.model.Place;
import com.brivito.model.reviews.Reviews;
import com.brivito.model.reviews.ReviewsResult;
import com.brivito.uitask.UIReviewsTask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class SearchReviewTask extends AsyncTask<Void, Place, Void> implements HandlerTask {

	final String TAG = "SearchReviewTask";

	int offset;
	int limit;
	SearchResponseHandler resHandler;

	UIReviewsTask uitask;
	int placeId;

	/**
	 * placeId selects the place; offs and lim are the first review index and the page size.
	 */
	public SearchReviewTask(UIReviewsTask uitask,int placeId,int offs,int lim) {
		this.uitask = uitask;
		this.placeId = placeId;
		this.offset = offs;
		this.limit = lim;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(TAG, "in doInBackground");
		try {
			// When offline, the thrown exception is caught below and reported through
			// handleErrorResult.
			boolean isOnline = Util.isMobileOnline(uitask.getActivity());
			if (!isOnline) {
				throw new NetworkErrorException("Pas de connexion internet");
			}
			// Assigned before the request so that handleResult can read the stored body.
			resHandler = new SearchResponseHandler(this);
			BrivitoRestCient.placereviews(uitask.getActivity(), placeId , offset,limit,resHandler);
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

			// A parse error or null body throws and is reported through the catch.
			final ReviewsResult searchResult = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), ReviewsResult.class);

			
			// nb_review is the total review count. Example: total 25, offset 20, limit 10 gives 25
			// < 30, so no more pages.
			int total_results = searchResult.getNb_review();
			boolean hasMoreItem= true;

			if (total_results < offset + limit) {
				hasMoreItem = false;
			}


			// Example: 0 + 10 = 10.
			int currNextOffset = offset + limit;

			// The next offset advances even on the last page; the more-items flag decides whether
			// another request is made.
			uitask.setCurrOffset(currNextOffset);
			uitask.setMoreItems(hasMoreItem);




			if (searchResult != null) {
				List<Reviews> reviews = searchResult.getReviews();
				
				// The full result is stored before any review is posted, so the UI task holds it
				// by the time addReviews runs.
				uitask.setReviewsResult(searchResult);

				if (reviews != null) {
					Log.i(TAG, "NB reviews from ws = "+reviews.size());
					// Each review gets its own Runnable; they are queued in list order on the UI
					// thread.
					for (final Reviews review: reviews) {
						uitask.getActivity().runOnUiThread(new Runnable(){
							public void run(){
								uitask.addReviews(review);
							}
						});
					}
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
			Log.e("SuggestedResponseHandler", "ERROR : code = " + code+ " //content ="+contentStr);
			setCodeResponse(code);
			setContentResponse(contentStr);
			Log.e("SuggestedResponseHandler", "appel task ui handler");
			task.handleErrorResult();
		}

		@Override
		public void onSuccess(int code, Header[] headers, byte[] content) {
			Log.i("SuggestedResponseHandler", "SUCCES : code = " + code);
			// The body must be stored before handleResult, which reads it back through this
			// handler.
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
