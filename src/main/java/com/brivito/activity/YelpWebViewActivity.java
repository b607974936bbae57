/*
 * Opens the check page of the YCheck passed under "yelp_check" in a full-screen,
 * JavaScript-enabled WebView. A WebViewClient intercepts link navigation. "brivito:" links open
 * the Yelp app or its store listing, links starting with "http" go to an external viewer, and any
 * other link loads in the WebView itself.
 */
package com.brivito.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivito.R;
import com.brivito.model.yelp.YCheck;
import com.brivito.util.YelpUtil;

import java.util.List;

/**
 * Shows the Yelp check page in a web view and hands Yelp links
 * to the Yelp app or the browser.
 */
public class YelpWebViewActivity extends Activity {

	final String TAG = "YelpWebViewActivity";

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			getIntent().getExtras().clear();
			final YCheck yCheck = (YCheck) extras
					.getSerializable("yelp_check");

			// Without a YCheck, no layout is set and nothing is loaded.
			if (yCheck != null) {

				setContentView(R.layout.yelp_webview);
				final WebView myWebView = (WebView) findViewById(R.id.webview);

				WebSettings webSettings = myWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);

				WebViewClient webClient = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Log.i(TAG, "shouldOverrideUrlLoading url = " + url);
						boolean result = false;

						boolean installed = YelpUtil
								.isAppYelpInstalled(YelpWebViewActivity.this);
						// Returning true stops the WebView from loading the link itself.
						// "brivito:" links open the Yelp app if it is installed, otherwise the
						// store.
						if (url.startsWith("brivito:")) {
							result = true;
							if (installed) {
								Log.i(TAG, "Yelp is installed ");
								String openappUrl = "yelp://search";
								if (yCheck.getOpenAppUrl() != null
										&& yCheck.getOpenAppUrl().trim()
												.length() > 5) {
									openappUrl = yCheck.getOpenAppUrl();
								}

								Uri yelpUrl = Uri.parse(openappUrl);

								// Check if app is safe to call
								Intent intent = new Intent(Intent.ACTION_VIEW,
										yelpUrl);

								// Call the intent
								final PackageManager packageManager = getPackageManager();
								List<ResolveInfo> list = packageManager
										.queryIntentActivities(intent, 0);
								// If no installed activity can handle the URI,
								// YelpUtil.startYelpApp is used instead, since startActivity would
								// throw ActivityNotFoundException.
								boolean isIntentSafe = list.size() > 0;
								if (isIntentSafe) {
									startActivity(intent);
								} else {
									YelpUtil
											.startYelpApp(YelpWebViewActivity.this);
								}

							} else {
								YelpUtil.openYelpInPlaystore(YelpWebViewActivity.this);
							}
						} else if (url.startsWith("http")) {
							// load in browser
							result = true;
							// Matches both http and https links; they leave the WebView for an
							// external viewer.
							Uri yelpUrl = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									yelpUrl);
							startActivity(intent);
						}

						// False for any other scheme, so the WebView loads that link itself.
						return result;
					}
				};
				// Set before the first load so link taps in that page already go through the
				// override.
				myWebView.setWebViewClient(webClient);

				myWebView.loadUrl(yCheck.getSunsetUrl());
				Log.i(TAG, "Loading yelp url = " + yCheck.getSunsetUrl());
			}
		}
	}
}
