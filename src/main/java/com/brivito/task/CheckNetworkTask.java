/*
 * Background task whose background step does nothing and returns null.
 */
package com.brivito.task;

import android.os.AsyncTask;

public class CheckNetworkTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

}
