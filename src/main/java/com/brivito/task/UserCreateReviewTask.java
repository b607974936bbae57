/*
 * Posts a user review of a place and reports the HTTP outcome to a UITask. The constructor stores
 * the place id, place type, score, title, text, outing type and price range, and builds the
 * response handler. doInBackground checks connectivity and passes all of these, with the handler,
 * to BrivitoRestCient.userAddReview. The handler records the status and calls handleResult on
 * success or handleErrorResult on failure, and each of those posts updateUi to the UI thread.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class UserCreateReviewTask extends AsyncTask<Void, Void, Void> implements HandlerTask {

    final String  TAG = "LoginTask";
    CommonResponseHandler resHandler;
    UITask uiTask;
    int placeId;
    String place_type_id;
    float score;
    String review_title;
    String review_text;
    String outing_type;
    String price_range;

    public UserCreateReviewTask(UITask uiTask, int placeId, String place_type_id, float score, String review_title, String review_text, String outing_type, String price_range) {
        this.uiTask = uiTask;
        this.placeId = placeId;
        this.score = score;
        this.place_type_id = place_type_id;
        this.review_title = review_title;
        this.review_text = review_text;
        this.outing_type = outing_type;
        this.price_range = price_range;
        resHandler = new CommonResponseHandler(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "in doInBackground");
        try {
            //test accees internet
            boolean isOnline = Util.isMobileOnline(uiTask.getActivity());
            if (!isOnline) throw new NetworkErrorException("Pas de connexion internet");
            Log.i(TAG, "Acces au reseau OK");
            //lancement requete asynchrone
            Log.i(TAG, "Lancement tache");
            BrivitoRestCient.userAddReview(uiTask.getActivity(), placeId, place_type_id, score, review_title, review_text, outing_type, price_range, resHandler);
        } catch (Exception e) {
            Log.e(TAG, "Pb de connexion internet", e);
            handleErrorResult();
        }
        return null;
    }

    @Override
    public void handleResult() {
        Log.i(TAG, "in onPostExecute");

        // Read before posting, so the Runnable shows the status as it was when the success
        // callback ran.
        final int code = resHandler.getCodeResponse();

        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiTask.updateUi(code, "ok");
            }
        });
    }

    @Override
    public void handleErrorResult() {
        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here the code is read inside the Runnable, when the UI thread runs it.
                uiTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite");
            }
        });
    }

    /*
     * http handling
     */
    private class CommonResponseHandler extends AsyncHttpResponseHandler {

        HandlerTask task;
        int codeResponse;

        public CommonResponseHandler(HandlerTask task) {
            this.task = task;
            // -1 means no HTTP status yet, which is what an offline failure reports.
            codeResponse = -1;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] content, Throwable error) {
            String strRes="Erreur inconnue";

            // A failure without a body logs "Erreur inconnue" instead of the body text.
            if (null != content) strRes = new String(content);
            Log.e("LoginResponseHandler", "ERROR : code = "+ statusCode + " // content = "+ strRes ,error);
            setCodeResponse(statusCode);
            task.handleErrorResult();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] content) {
            String contentStr = new String(content);
            Log.i("LoginResponseHandler", "SUCCES : code = "+ statusCode + " // content = "+ contentStr);
            // Any status the library treats as success is passed to the UI unchanged, together
            // with "ok".
            codeResponse = statusCode;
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
