/*
 * Shows a network image in an ImageView, with a local fallback when no URL is given. setImageSrc
 * first looks the URL up in the ImageMemCache singleton. A hit is shown at once; a miss starts a
 * DownloadTask, whose background step fetches and decodes the bytes. Its onPostExecute, on the UI
 * thread, passes the bitmap through U.getRoundedCornerBitmap, shows it and stores it under the
 * URL, so later hits skip both the download and that step.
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

public class PlaceWebImageView extends ImageView {
	final String TAG = "WebImageView";
	private Drawable image;

	public PlaceWebImageView(Context context) {
		super(context);
	}

	public PlaceWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaceWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	public void setImageSrc(String url, int resId) {
		if (url != null) {
			ImageMemCache cacheImg = ImageMemCache.getInstance();
			// Cached bitmaps were already processed in onPostExecute, so they are shown unchanged.
			if (cacheImg.get(url) != null) {
				Bitmap cachedBM = cacheImg.get(url);
				image = new BitmapDrawable(getResources(), cachedBM);
				setImageDrawable(image);
			} else {
				DownloadTask task = new DownloadTask();
				task.execute(url);
			}
		} else {
			// With no URL, the bundled resource is decoded and processed like a downloaded image,
			// and the cache is not touched.
			Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(),
					resId);
			Bitmap roundBM = U.getRoundedCornerBitmap(imgBitmap);
			image = new BitmapDrawable(getResources(), roundBM);
			setImageDrawable(image);

		}
	}

	public void setImageSrc(String url, String assetPath) {
		if (url != null) {
			ImageMemCache cacheImg = ImageMemCache.getInstance();
			if (cacheImg.get(url) != null) {
				Bitmap cachedBM = cacheImg.get(url);
				image = new BitmapDrawable(getResources(), cachedBM);
				setImageDrawable(image);
			} else {
				DownloadTask task = new DownloadTask();
				task.execute(url);
			}
		} else {
			// A null URL together with a null asset path leaves the current drawable as it is.
			if (assetPath != null) {
				Bitmap imgBm = DataUtils.getBitmapFromAsset(getContext(),
						assetPath);
				Bitmap roundBM = U.getRoundedCornerBitmap(imgBm);
				BitmapDrawable imageBMD = new BitmapDrawable(getResources(),
						roundBM);
				setImageDrawable(imageBMD);
			}
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so that onPostExecute stores the bitmap under the same URL the cache
			// was checked with.
			url = params[0];
			try {
				URL imageUrl = new URL(url);
				URLConnection connection = imageUrl.openConnection();
				InputStream is = connection.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Bytes are read one at a time into a buffer that starts at 50 bytes and grows, so
				// the whole response sits in memory before decoding.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				byte[] imageData = baf.toByteArray();
				return BitmapFactory.decodeByteArray(imageData, 0,
						imageData.length);
			} catch (Exception e) {
				// Any failure, such as a malformed URL or a network error, ends in null, so
				// onPostExecute changes nothing and the previous image stays.
				Log.e(TAG, "erreur chargement de l'image " + url, e);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap roundBM = U.getRoundedCornerBitmap(result);
				image = new BitmapDrawable(getResources(), roundBM);
				setImageDrawable(image);
				ImageMemCache.getInstance().add(url, roundBM);
				
			}
		}
	}
}
