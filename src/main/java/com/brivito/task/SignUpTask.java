/*
 * Registers a new account from a CredentialHolder and reports the outcome to a UITask.
 * doInBackground checks connectivity and passes the credentials to BrivitoRestCient.signUp along
 * with an inner response handler. The handler records the HTTP status. When the body holds a
 * session, it calls handleResult, which stores the session token and the SIGN auth type in UConfig
 * and then updates the UI. Every failure path ends in handleErrorResult, which shows the recorded
 * code, or -1 when none was recorded.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.preference.AuthType;
import com.brivito.preference.CredentialHolder;
import com.brivito.preference.UConfig;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTask extends AsyncTask<Void, Void, Void> implements HandlerTask {

    final String  TAG = "SignUpTask";
    /**
     * Created in the constructor and shared by both result methods, which read the status code and
     * session token it recorded.
     */
    SignUpResponseHandler resHandler;
    UITask uiTask;
    CredentialHolder credential;

    public SignUpTask(UITask uiTask, CredentialHolder credential) {
        this.uiTask = uiTask;
        this.credential = credential;
        resHandler = new SignUpResponseHandler(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "in doInBackground");
        try {
            // An offline device and any exception thrown while starting the request both reach the
            // catch, so the UI gets the error message with code -1, since no response has set the
            // code.
            boolean isOnline = Util.isMobileOnline(uiTask.getActivity());
            if (!isOnline) throw new NetworkErrorException("Pas de connexion internet");
            Log.i(TAG, "Acces au reseau OK");
            Log.i(TAG, "Lancement tache de signup");
            BrivitoRestCient.signUp(uiTask.getActivity(), resHandler, credential);
        } catch (Exception e) {
            Log.e(TAG, "Pb de connexion internet", e);
            handleErrorResult();
        }
        return null;
    }

    @Override
    public void handleResult() {
        Log.i(TAG, "in onPostExecute");
        final int code = resHandler.getCodeResponse();
        String sessTk = resHandler.getSessionToken();
        Log.i(TAG, "code retourn = "+ code);
        // Only reached with a "session" string in the body (the handler sends any other answer
        // to handleErrorResult).
        if (sessTk != null) {
            // The token and auth type are saved before the UI update is posted, so code run by
            // updateUi can already read them from UConfig.
            UConfig userConfig = UConfig.get(uiTask.getActivity());
            userConfig.setSessionToken(uiTask.getActivity(), sessTk);
            userConfig.updateAuthType(uiTask.getActivity(), AuthType.SIGN);
        }
        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiTask.updateUi(code, "ok");
            }
        });
    }

    @Override
    public void handleErrorResult() {
        // Called from doInBackground's worker thread as well as from the handler, so the update is
        // posted to the UI thread; the code is read when the Runnable runs, not when it is posted.
        uiTask.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite");
            }
        });
    }

    /*
     * http handling
     */
    private class SignUpResponseHandler extends AsyncHttpResponseHandler {

        HandlerTask handlerTask;
        int codeResponse;
        String sessionToken;

        public SignUpResponseHandler(HandlerTask handlerTask) {
            this.handlerTask = handlerTask;
            // -1 marks that no HTTP status has been received yet; it is what the UI sees when the
            // request never got an answer.
            codeResponse = -1;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] content, Throwable error) {
            Log.e("SignUpResponseHandler", "ERROR : code = "+ statusCode, error);
            setCodeResponse(statusCode);
            handlerTask.handleErrorResult();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] content) {
            // A success without a body is read as an empty one.
            String contentStr = content != null ? new String(content) : "";
            Log.i("SignUpResponseHandler", "SUCCES : code = "+ statusCode);
            setCodeResponse(statusCode);
            try {
                JSONObject jObject  = new JSONObject(contentStr);
                // getString throws JSONException when the key is absent, so a body like {} goes to
                // the catch below rather than leaving a null token.
                sessionToken = jObject.getString("session");
                setSessionToken(sessionToken);
            } catch (JSONException e) {
              e.printStackTrace();
              // An answer without a session is no sign-up the app can use: the UI gets -1, as
              // when no answer arrived.
              setCodeResponse(-1);
              handlerTask.handleErrorResult();
              return;
            }
            handlerTask.handleResult();
        }

        public int getCodeResponse() {
            return codeResponse;
        }

        public void setCodeResponse(int codeResponse) {
            this.codeResponse = codeResponse;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
