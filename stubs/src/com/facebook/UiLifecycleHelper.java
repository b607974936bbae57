// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Keeps an active session and hands its state changes to the callback while the screen is resumed. */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Makes a new (CREATED) session active when there is none or it is closed. */
    public void onCreate(Bundle savedInstanceState) {
        Session s = Session.getActiveSession();
        if (s == null || s.isClosed()) Session.setActiveSession(new Session(activity));
    }

    public void onResume() {
        if (callback != null && !Session.callbacks.contains(callback)) Session.callbacks.add(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onPause() { Session.callbacks.remove(callback); }

    public void onDestroy() { Session.callbacks.remove(callback); }

    public void onSaveInstanceState(Bundle outState) { }
}
