/*
 * Loads one page of the user's reviews, filtered by a review status, and feeds them to a
 * UIReviewsTask. doInBackground checks connectivity, creates the response handler and calls
 * BrivitoRestCient.userReviews with the offset and limit. The handler forwards start and finish to
 * the UI and, on success, keeps the body for handleResult. handleResult maps the body to a
 * ReviewsResult, sets the next offset and whether more pages exist, then adds each review on the
 * UI thread; any failure ends in onError with code 0.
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

public class UserGetReviewTask extends AsyncTask<Void, Place, Void> implements HandlerTask {

    final String  TAG = "SearchReviewTask";

    /**
     * Set only in doInBackground after the connectivity check, so it is null on the offline path;
     * handleErrorResult does not read it.
     */
    SearchResponseHandler resHandler;
    UIReviewsTask uitask;
    String reviewStatus;
    int limit;
    int offset;

    public UserGetReviewTask(UIReviewsTask uitask, String reviewStatus, int offs, int lim) {
        super();
        this.uitask = uitask;
        this.reviewStatus = reviewStatus;
        this.offset = offs;
        this.limit = lim;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "in doInBackground");
        try {
            //test accees internet
            boolean isOnline = Util.isMobileOnline(uitask.getActivity());
            if (!isOnline) throw new NetworkErrorException("Pas de connexion internet");
            //acces ok
            resHandler = new SearchResponseHandler(this);
            BrivitoRestCient.userReviews(uitask.getActivity(), reviewStatus, offset, limit, resHandler);
        } catch(Exception e) {
            Log.e(TAG, "Pb de connexion", e);
            handleErrorResult();
        }
        return null;
    }

    @Override
    public void handleResult() {
        try {
            Log.i(TAG, "handleResult begin");
            // Any exception from mapping the body or from the steps below goes to the catch and
            // ends in onError.
            ReviewsResult searchResult = Util.buildJsonMapper().readValue(resHandler.getContentResponse(), ReviewsResult.class);
            int total_results = searchResult.getNb_reviews();
            // More items exist when the total reaches offset+limit. With 25 reviews, offset 10 and
            // limit 10, 25 is not below 20, so the result is true; with offset 20, 25 is below 30,
            // so it is false.
            boolean hasMoreItem = !(total_results < (offset+limit));
            // The next offset is offset+limit. With offset 0 and limit 10, it is 10.
            int currNextOffset = offset+limit;
            uitask.setCurrOffset(currNextOffset);
            uitask.setMoreItems(hasMoreItem);
            if (searchResult != null) {
                List<Reviews> reviews = searchResult.getReviews();
                uitask.setReviewsResult(searchResult);
                if (reviews != null) {
                    Log.i(TAG, "NB reviews from ws = "+ reviews.size());
                    // Each review is posted as its own Runnable, so the reviews reach addReviews
                    // in list order, possibly after this method has returned.
                    for (final Reviews review : reviews) {
                        uitask.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uitask.addReviews(review);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
          handleErrorResult();
          Log.e(TAG, "error parsing result",e);
        }
    }

    @Override
    public void handleErrorResult() {
        Log.e("SuggestedResponseHandler", "Handling code ");
        uitask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The code passed is always 0; the HTTP status recorded by the handler is not
                // forwarded.
                uitask.onError(0, "Une erreur est survenue lors de la recherche");
            }
        });
    }

    /*
     * http management
     */
private class SearchResponseHandler extends AsyncHttpResponseHandler {

    HandlerTask handlerTask;
    int codeResponse;
    String contentResponse;

    public SearchResponseHandler(HandlerTask task) {
        this.handlerTask = task;
    }

    /**
     * Forwarded to the UI thread after both success and failure, since the library calls onFinish
     * after either one.
     */
    @Override
    public void onFinish() {
        uitask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uitask.onFinish();
            }
        });
    }

    @Override
    public void onStart() {
        uitask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uitask.onStart();
            }
        });
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] content, Throwable error) {
        // content is null when no response was received
        String strRes = (content != null) ? new String(content) : null;
        Log.e("SuggestedResponseHandler", "ERROR : code = "+ statusCode+ " //content ="+strRes);
        setCodeResponse(statusCode);
        setContentResponse(strRes);
        Log.e("SuggestedResponseHandler", "appel task ui handler");
        handlerTask.handleErrorResult();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        Log.i("SuggestedResponseHandler", "SUCCES : code = "+ statusCode);
        // The body is kept as text; handleResult, called next, maps it with the JSON mapper.
        String contentStr = new String(content);
        setCodeResponse(statusCode);
        setContentResponse(contentStr);
        handlerTask.handleResult();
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
