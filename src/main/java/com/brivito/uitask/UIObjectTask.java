/*
 * Callback contract for an operation that hands back one untyped response object, with start,
 * finish and error hooks; the constructors only pass the owning screen up to UITask.
 */
package com.brivito.uitask;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class UIObjectTask extends UITask
{

  public UIObjectTask()
  {
    super();
  }
  
  public UIObjectTask(Activity activity)
  {
    super(activity);
  }
  
  public UIObjectTask(Fragment frag)
  {
   super(frag);
  }
  public abstract void setObject (Object response);
  
  public abstract void onStart();
  
  public abstract void onFinish();
  
  public abstract void onError(int code, String message);
}
