/*
 * Fetches one image URL on a background thread and shows it in an ImageView. The shared
 * ImageMemCache is checked first. On a miss, the image is downloaded, decoded at reduced size and
 * added to the cache. onPostExecute then sets the returned bitmap as the view's drawable.
 */
package com.brivito.uitask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brivito.views.ImageMemCache;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask  extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;


    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used, and it doubles as the cache key.
        String urldisplay = urls[0];
        ImageMemCache mCache = ImageMemCache.getInstance();
        Bitmap bitmap = mCache.get(urldisplay);
        if (bitmap == null) {
            try {
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension, so a 400x300 image decodes to 200x150,
                // a quarter of the pixels.
                bmpOptions.inSampleSize=2;
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in,null,bmpOptions);
                mCache.add(urldisplay, bitmap);
            } catch (Exception e) {
                Log.e("DownloadImageTask", "pb cgargement de l'image", e);
                e.printStackTrace();
            } catch (OutOfMemoryError oome){
                Log.e("DownloadImageTask", "pb cgargement de l'image", oome);
            }
        } 
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread and replaces the view's image with whatever doInBackground
        // returned, including when that is null.
        bmImage.setImageDrawable(new BitmapDrawable(bmImage.getResources(), result));
        bmImage.postInvalidate();
        
    }
}
