/*
 * Keeps one Tracker for the whole app, created on the first getTraker call; the method is
 * synchronized so concurrent first calls still share one instance.
 */
package com.brivito;

import android.app.Application;

import com.brivito.traking.Tracker;

public class ApplicationCx extends Application{

	Tracker tracker;

	
	public synchronized Tracker getTraker() {
		if(tracker==null) tracker = Tracker.newInstance(this);
		
		return tracker;
		
	}
	
	
	
}
