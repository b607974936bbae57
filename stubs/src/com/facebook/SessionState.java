// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook;

/** States of a {@link Session}: created, opened for the local user, or closed. */
public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() { return this == OPENED; }

    public boolean isClosed() { return this == CLOSED; }
}
