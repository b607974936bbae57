/*
 * Sends the user to Yelp. Whether the Yelp package is installed is checked, with its name read
 * from a string resource. Based on that, the app is launched or its store page is opened, either
 * directly or from a custom popup dialog. A business page is shown in the app through a yelp URI
 * when some activity accepts it, and otherwise on the mobile website.
 */
package com.brivito.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivito.R;

import java.util.List;

public class YelpUtil
{

	/**
	 * Installation is checked once here, and the dialog text, button label and click action all
	 * follow that single result.
	 */
	public static void showYelpPopin(final Context context)
	{
		boolean isYelpInstalled = isAppYelpInstalled(context);
		showPopinDialog(context,isYelpInstalled);
	}
	
	private static void showPopinDialog(final Context context, 
			final boolean isYelpInstalled)
	{
			final Dialog dialog = new Dialog(context);
			// Must come before setContentView, because requesting a window feature after content
			// is set throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_yelp_popin);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.yelp_popin);
			// Views are found on the dialog, so these lookups depend on setContentView having run
			// above.
			TextView tvAppInfo = (TextView) dialog.findViewById(R.id.y_info_app_txt);
			if(isYelpInstalled)
			        tvAppInfo.setText(context.getResources().getString(R.string.y_popin_info_open));
			else
				    tvAppInfo.setText(context.getResources().getString(R.string.y_popin_info_download));
			Button bvDonwload = (Button) dialog.findViewById(R.id.y_bt_download);
			
			if(isYelpInstalled)
					bvDonwload.setText(context.getResources().getString(R.string.y_popin_bt_open));
			else
					bvDonwload.setText(context.getResources().getString(R.string.y_popin_bt_download));
			// The click uses the installed flag captured when the dialog was built and does not
			// check again.
			bvDonwload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(isYelpInstalled)
					  startYelpApp(context);
					else
						openYelpInPlaystore(context);
				}
			});
			
			View bvClose = dialog.findViewById(R.id.y_popin_close);
			bvClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();	
				}
			});
			
				// show dialog on screen
			dialog.show();
	}
	


	/**
	 * Makes the same choice as the popup button, without showing the dialog.
	 */
	public static void startOrDownloadYelp(final Context context)
	{
		if(isAppYelpInstalled(context))
		{
			startYelpApp(context);
		}
		else
		{
			openYelpInPlaystore(context);
		}
	}
	
	public static void openYelpInPlaystore(final Context context)
	{
		try
		{
			// The market scheme needs a store app. If no activity resolves it, startActivity
			// throws ActivityNotFoundException, and the web store page for the same package is
			// opened instead.
			context.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getResources().getString(R.string.yelp_app_package))));
		}
		catch (ActivityNotFoundException e)
		{
			context.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+context.getResources().getString(R.string.yelp_app_package))));
		}

	}

	public static void startYelpApp(final Context context)
	{
		PackageManager manager = context.getPackageManager();
		try
		{
			// getLaunchIntentForPackage returns null when the package has no launcher entry. That
			// case is turned into NameNotFoundException so it joins the catch below, and the
			// method returns without starting anything.
			Intent i = manager.getLaunchIntentForPackage(context.getResources().getString(R.string.yelp_app_package));
			if (i == null)
			{
				throw new PackageManager.NameNotFoundException();
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
		} catch (PackageManager.NameNotFoundException e)
		{
		}
	}
	
	public static boolean isAppYelpInstalled(final Context context)
	{
		String packageName = context.getResources().getString(R.string.yelp_app_package);
		boolean app_installed = false;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			// Only whether getPackageInfo throws matters, and the returned info is ignored.
			@SuppressWarnings("unused")
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}
	
	//http://m.yelp.com/biz/<biz_id_active>?utm_campaign=<parameter>&utm_source=<parameter>&utm_medium=<parameter>

	public static void showPlaceOnYelp(final Context context, String yelpBizId)
	{
		// Tracks whether an installed activity accepts the yelp URI, which decides between the app
		// and the website.
		boolean isIntentSafe = false;
		
		boolean isYelpInstalled = isAppYelpInstalled(context);
		boolean appStarted = false;
		if(isYelpInstalled)
		{
			String baseSheme = "yelp://"; 
			String urlScheme = baseSheme+"/biz/"+yelpBizId;
			Uri targetUri = Uri.parse(urlScheme);
			Intent targetIntent = new Intent(Intent.ACTION_VIEW, targetUri);
			PackageManager packageManager = context.getPackageManager();
			// Querying handlers first avoids calling startActivity on a URI that nothing accepts,
			// which would throw.
			List<ResolveInfo> activities = packageManager.queryIntentActivities(targetIntent, 0);
	    isIntentSafe = activities.size() > 0;
	    Log.i("Yelp","App yelp is installed and safe lauch = "+isIntentSafe);
	    if(isIntentSafe)
	    {
	    	appStarted=true;
	    	 context.startActivity(targetIntent);
	    }
		}
		
		// Reached when Yelp is not installed or no activity handles the yelp URI. The mobile
		// business page is opened with campaign, source and medium tracking parameters appended to
		// the id.
		if(appStarted == false)
		{
			String track = "?utm_campaign=brivito&utm_source=more_reviews&utm_medium=android_app";
			String urlPage = "http://m.yelp.com/biz/"+yelpBizId+track;
			Uri targetUri = Uri.parse(urlPage);
			Intent targetIntent = new Intent(Intent.ACTION_VIEW, targetUri);
			context.startActivity(targetIntent);
		}
	}
}
