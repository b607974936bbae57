package com.brivito.views;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by URL, sized to an eighth of the heap. LruCache synchronizes its
 * own operations, so it can be used from background tasks and the UI thread alike.
 */
public class ImageMemCache {

	private static ImageMemCache instance;

	private final LruCache<String, Bitmap> cache;

	private ImageMemCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}

	public static synchronized ImageMemCache getInstance() {
		if (instance == null)
			instance = new ImageMemCache();
		return instance;
	}

	public Bitmap get(String url) {
		if (url == null)
			return null;
		return cache.get(url);
	}

	/**
	 * A null url or bitmap (failed download) is ignored.
	 */
	public void add(String url, Bitmap bmp) {
		if (url == null || bmp == null)
			return;
		cache.put(url, bmp);
	}

	public void clear() {
		cache.evictAll();
	}
}
