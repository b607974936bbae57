// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook;

/** The answer to a {@link Request}; the app only receives it as a parameter. */
public class Response {
    Response() { }
}
