/*
 * Shows a network image in an ImageView without caching or extra processing, falling back to a
 * drawable resource or an asset. Each setImageSrc call with a usable URL starts a new
 * DownloadTask. The task fetches and decodes the bytes off the UI thread, then onPostExecute sets
 * the bitmap on the view when it arrives.
 */
package com.brivito.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brivito.data.DataUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class SimpleWebImageView extends ImageView {
	final String TAG = "SimpleWebImageView";
	private Drawable image;

	public SimpleWebImageView(Context context) {
		super(context);
	}

	public SimpleWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageSrc(String url, int resId) {
		// Unlike the asset overload, only null selects the resource, so an empty string still
		// starts a download. new URL then throws, the error is logged and nothing is shown.
		if (url != null) {
			DownloadTask task = new DownloadTask();
			task.execute(url);
		} else {
			Drawable d = getResources().getDrawable(resId);
			setImageDrawable(d);
		}
	}

	@SuppressWarnings("deprecation")
	public void setImageSrc(String url, String assetPath) {
		// URLs of one character or less fall back to the asset image
		if (url == null || url.trim().length() <= 1) {
			if (assetPath != null) {
				Bitmap imgBm = DataUtils.getBitmapFromAsset(getContext(),
						assetPath);
				BitmapDrawable imageBMD = new BitmapDrawable(getResources(),
						imgBm);
				setImageDrawable(imageBMD);
			}
		} else {
			DownloadTask task = new DownloadTask();
			task.execute(url);
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			try {
				URL imageUrl = new URL(url);
				URLConnection connection = imageUrl.openConnection();
				InputStream is = connection.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// The whole response is buffered byte by byte before decoding, and decodeByteArray
				// returns null when the data is not a decodable image.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				byte[] imageData = baf.toByteArray();
				return BitmapFactory.decodeByteArray(imageData, 0,
						imageData.length);
			} catch (Exception e) {
				Log.e(TAG, "erreur chargement de l'image " + url, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, from an error or from undecodable data, leaves the view's current
			// drawable in place.
			if (result != null) {
				image = new BitmapDrawable(getResources(), result);
				setImageDrawable(image);
			}
		}
	}
}
