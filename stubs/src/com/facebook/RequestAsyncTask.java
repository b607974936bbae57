// Stand-in for the Facebook SDK 3.x (sign-in service), written for this project from the app's calls.
package com.facebook;

/** A batch of requests sent by Request.executeBatchAsync; answered on the main thread. */
public class RequestAsyncTask {
    private final Request[] requests;

    RequestAsyncTask(Request... requests) { this.requests = requests; }

    void complete() {
        for (Request r : requests) if (r != null) r.complete();
    }
}
