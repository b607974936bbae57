// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
// No network: LoginButton opens the active session locally for the local user (see Request.LOCAL_UID_PROPERTY).
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static volatile Session active;
    /** Callbacks of the UiLifecycleHelpers that are between onResume and onPause. */
    static final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();

    private volatile SessionState state = SessionState.CREATED;
    private volatile String accessToken;

    public Session(Context context) { }

    public static Session getActiveSession() { return active; }

    public static void setActiveSession(Session session) { active = session; }

    public final boolean isOpened() { return state.isOpened(); }

    public final boolean isClosed() { return state.isClosed(); }

    public final SessionState getState() { return state; }

    /** "local-token-&lt;uid&gt;" while opened, null otherwise. */
    public final String getAccessToken() { return accessToken; }

    /** Closes the session (CLOSED) and forgets its token. May be called from any thread. */
    public final void closeAndClearTokenInformation() {
        accessToken = null;
        changeState(SessionState.CLOSED);
    }

    /** Stand-in only (LoginButton's click, usable by tests): opens this session for the local user, OPENED with a token. */
    public final void openForLocalUser() {
        accessToken = "local-token-" + Request.localUserId();
        changeState(SessionState.OPENED);
    }

    /** Sets the state and tells the registered callbacks on the main thread, as the SDK does. */
    private void changeState(final SessionState newState) {
        state = newState;
        runOnMain(() -> {
            for (StatusCallback cb : callbacks) cb.call(this, newState, null);
        });
    }

    static void runOnMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
