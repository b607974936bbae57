/*
 * UI callback bound to an Activity that receives a YCheck response through onSuccess.
 */
package com.brivito.uitask;

import android.app.Activity;

import com.brivito.model.yelp.YCheck;

public abstract class UIYelpCheckTask extends UITask
{

	public UIYelpCheckTask(Activity activity)
  {
	  super(activity);
  }
	
	public abstract void onSuccess(YCheck resp);

}
