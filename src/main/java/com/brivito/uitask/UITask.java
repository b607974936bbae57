/*
 * Base for UI callbacks tied to either an Activity or a Fragment. getActivity prefers the stored
 * Activity and otherwise asks the Fragment, so one of the two must have been supplied.
 */
package com.brivito.uitask;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class UITask {

	Activity activity;
	Fragment fragment;
	
	protected UITask () {
		
	}
	
	public UITask (Fragment frag) {
		this.fragment = frag;
	}
	
	public UITask (Activity activity) {
		this.activity = activity;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public Activity getActivity() {
		return activity != null ? activity : getFragment().getActivity();
	}
	
	
	
	public abstract void updateUi(int code, String message) ;
}
