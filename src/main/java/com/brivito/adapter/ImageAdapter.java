/*
 * Supplies ViewPager pages for a list of Pictures. Each page is a new ImageView that
 * DownloadImageTask fills in the background, and destroyItem removes it again. The view itself
 * serves as the page key, which isViewFromObject compares by identity.
 */
package com.brivito.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivito.model.Pictures;
import com.brivito.uitask.DownloadImageTask;

import java.util.List;

/**
 * Pages of the place photo slider, one ImageView per picture. A null list gives no page.
 */
public class ImageAdapter extends PagerAdapter {

	private final Context context;
	private final List<Pictures> pictures;

	public ImageAdapter(Context context, List<Pictures> pictures) {
		this.context = context;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		return pictures == null ? 0 : pictures.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A null entry still counts as a page and shows up blank.
		Pictures picture = pictures.get(position);
		// The largest available size is shown.
		String url = null;
		if (picture != null) {
			// Blank strings count as missing. With large "  " and medium "m.jpg", m.jpg is loaded.
			url = notBlank(picture.getLarge_picture());
			if (url == null)
				url = notBlank(picture.getMedium_picture());
			if (url == null)
				url = notBlank(picture.getSmall_picture());
		}
		// When there is no URL, no download starts and the page stays empty.
		if (url != null)
			new DownloadImageTask(imageView).execute(url);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private static String notBlank(String s) {
		return (s != null && s.trim().length() > 0) ? s : null;
	}
}
