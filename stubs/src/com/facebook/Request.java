// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
// The "me" request answers the local user, whose id is the system property brivito.facebook.uid (default 1000001).
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** System property holding the local Facebook user id. */
    public static final String LOCAL_UID_PROPERTY = "brivito.facebook.uid";
    public static final String DEFAULT_LOCAL_UID = "1000001";

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers each request later on the main thread. */
    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        Session.runOnMain(task::complete);
        return task;
    }

    /** Calls the callback with the local user, or with null if the session is not opened. */
    void complete() {
        GraphUser user = null;
        if (session != null && session.isOpened()) {
            final String id = localUserId();
            user = () -> id;
        }
        if (callback != null) callback.onCompleted(user, new Response());
    }

    static String localUserId() {
        return System.getProperty(LOCAL_UID_PROPERTY, DEFAULT_LOCAL_UID);
    }
}
