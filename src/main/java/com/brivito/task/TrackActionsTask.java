/*
 * Reports the outcome of a tracking send to a Tracker through onSendOk or onSenderror.
 * doInBackground only checks connectivity and calls onSenderror when the device is offline. The
 * inner handler maps HTTP success to handleResult and HTTP failure to handleErrorResult, which
 * forward to those two Tracker methods.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.traking.Tracker;
import com.brivito.traking.model.Action;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class TrackActionsTask extends AsyncTask<Void, Void, Void> implements HandlerTask {

    final String  TAG = "TrackActionsTask";
    CommonResponseHandler resHandler;
    Tracker tracker;
    /**
     * Only one of jsonLogObj and actions is set, depending on the constructor used; the other
     * stays null.
     */
    String jsonLogObj;
    List<Action> actions;

    public TrackActionsTask(Tracker tracker, String jsonLog) {
        this.tracker = tracker;
        jsonLogObj = jsonLog;
        resHandler = new CommonResponseHandler(this);
    }

    public TrackActionsTask(Tracker tracker, List<Action> actions) {
        this.tracker = tracker;
        this.actions = actions;
        resHandler = new CommonResponseHandler(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "in doInBackground");
        try {
            boolean isOnline = Util.isMobileOnline(tracker.getContext());
            if (!isOnline) throw new NetworkErrorException("Pas de connexion internet");
            Log.i(TAG, "Acces au reseau OK");
        } catch (Exception e) {
            Log.e(TAG, "Pb de connexion internet", e);
            // Runs on the worker thread, so when offline onSenderror is called from there, not
            // from the UI thread.
            handleErrorResult();
        }
        return null;
    }

    @Override
    public void handleResult() {
        int code = resHandler.getCodeResponse();
        Log.i(TAG, "handleResult ok code = "+ code);
        // Called from the handler's success callback after codeResponse has been set; the code is
        // only logged, not passed to the Tracker.
        tracker.onSendOk();
    }

    @Override
    public void handleErrorResult() {
        tracker.onSenderror();
    }

    /*
     * http handling
     */
    private class CommonResponseHandler extends AsyncHttpResponseHandler {

        HandlerTask task;
        int codeResponse;

        public CommonResponseHandler(HandlerTask task) {
            this.task = task;
            // -1 until an HTTP status is recorded.
            codeResponse = -1;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] content, Throwable error) {
            String strRes="Erreur inconnue";

            // An error answer without a body is logged as "Erreur inconnue"; the text only goes to
            // the log.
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
