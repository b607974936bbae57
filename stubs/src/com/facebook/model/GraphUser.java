// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook.model;

/** A Facebook user; Request.newMeRequest answers the local one. */
public interface GraphUser {
    String getId();
}
