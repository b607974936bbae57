/*
 * Adds or removes a place in the user's favorites on the server and mirrors the change in
 * UConfig's local favorites. The op field, ADD or DELETE, picks both the BrivitoRestCient call
 * made in doInBackground and the UConfig method called afterwards. The inner handler records the
 * HTTP status and calls handleResult or handleErrorResult, which update local state and then post
 * updateUi to the UI thread.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.UConfig;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;

import org.apache.http.Header;

public class UserFavoriteTask extends AsyncTask<Void, Void, Void> implements HandlerTask {

    final String  TAG = "UserFavoriteTask";
    public static final int ADD = 1;
    public static final int DELETE = 0;

    CommonResponseHandler resHandler;
    UITask uiTask;
    int placeId;
    /**
     * Must be ADD or DELETE; any other value sends no request, so no handler callback and no UI
     * update follow.
     */
    int op;

    public UserFavoriteTask(UITask uiTask, int placeId, int op) {
        this.uiTask = uiTask;
        this.placeId = placeId;
        this.op = op;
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
            if (op == ADD)
                BrivitoRestCient.userAddFavorite(uiTask.getActivity(), placeId, resHandler);
            else if (op == DELETE)
                BrivitoRestCient.useDeleteFavorite(uiTask.getActivity(), placeId, resHandler);
        } catch (Exception e) {
            // Offline or a throwing call leaves the code at -1, so handleErrorResult below does
            // not touch the local favorites and reports -1.
            Log.e(TAG, "Pb de connexion internet", e);
            handleErrorResult();
        }
        return null;
    }

    @Override
    public void handleResult() {
        int code = resHandler.getCodeResponse();
        Log.i(TAG, "handleResult ok code = "+ code);
        // Local favorites change here only after a success answer, so a failed request leaves them
        // untouched, apart from the 400 case in handleErrorResult.
        if (op == ADD)
            UConfig.userAddPlaceFavoris(uiTask.getActivity(), placeId);
        else if (op == DELETE)
            UConfig.userDeletePlaceFavoris(uiTask.getActivity(), placeId);
        final int codeF = code;
        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiTask.updateUi(codeF, "ok");
            }
        });
    }

    @Override
    public void handleErrorResult() {
        int code = resHandler.getCodeResponse();
        // On a 400 answer the local favorites are changed just as on success, yet the UI still
        // gets the error message with code 400. Example: a DELETE answered with 400 still removes
        // the place from UConfig.
        if (code == HttpURLConnection.HTTP_BAD_REQUEST){
            Log.i(TAG, "handleResult 400 code = need refreshing...");
            if (op == ADD)
                UConfig.userAddPlaceFavoris(uiTask.getActivity(), placeId);
            else if (op == DELETE)
                UConfig.userDeletePlaceFavoris(uiTask.getActivity(), placeId);
        }
        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The code is read when the Runnable runs on the UI thread.
                uiTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite lors de la connexion");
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
            // -1 until an HTTP status arrives, which keeps it from matching the 400 check.
            codeResponse = -1;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] content, Throwable error) {
            String strRes="Erreur inconnue";

            if (null != content) strRes = new String(content);
            Log.e("LoginResponseHandler", "ERROR : code = "+ statusCode + " // content = "+ strRes ,error);
            setCodeResponse(statusCode);
            task.handleErrorResult();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] content) {
            String contentStr = new String(content);
            Log.i("LoginResponseHandler", "SUCCES : code = "+ statusCode + " // content = "+ contentStr);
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
