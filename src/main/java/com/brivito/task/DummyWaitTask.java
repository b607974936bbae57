/*
 * Sleeps on a background thread for the given time, then reports HTTP 200 with "ok" to the UITask
 * on the UI thread. handleErrorResult does nothing, so an interrupted sleep still ends in the same
 * success report.
 */
package com.brivito.task;

import android.os.AsyncTask;

import com.brivito.uitask.UITask;

import java.net.HttpURLConnection;

public class DummyWaitTask extends AsyncTask<Void, Void, Void> implements HandlerTask{
	
	final String TAG = "DummyWaitTask";

	UITask uiTask;
	
	long waitTime;

	public DummyWaitTask(UITask uitaskP,long wait)
	{
		uiTask = uitaskP;
		waitTime = wait;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
			
				try {
					// waitTime is in milliseconds, as Thread.sleep takes it; for example 2000
					// gives a two-second pause.
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	   
        
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		handleResult();
	}


	@Override
	public void handleResult() {
		uiTask.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uiTask.updateUi(HttpURLConnection.HTTP_OK, "ok");
			}
		});
		
	}


	@Override
	public void handleErrorResult() {
		
	}
	
	

}
