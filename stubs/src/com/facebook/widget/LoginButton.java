// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/**
 * A click (when enabled and clickable) opens the active session for the local user; the state
 * change reaches the callbacks registered through UiLifecycleHelper on the main thread.
 */
public class LoginButton extends Button {
    private List<String> readPermissions;
    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) setText("Connexion avec Facebook");
        setOnClickListener(v -> {
            if (!isEnabled() || !isClickable()) return;
            Session s = Session.getActiveSession();
            if (s == null || s.isClosed()) Session.setActiveSession(s = new Session(getContext()));
            s.openForLocalUser();
        });
    }

    public void setReadPermissions(List<String> permissions) { readPermissions = permissions; }

    public void setFragment(Fragment fragment) { this.fragment = fragment; }
}
