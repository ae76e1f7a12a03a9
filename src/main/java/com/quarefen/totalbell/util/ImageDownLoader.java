package com.quarefen.totalbell.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Shows images cached on disk, keeping each decoded bitmap in memory.
 */
public class ImageDownLoader {

	private static ImageDownLoader instance;
	private LruCache<String, Bitmap> mMemoryCache;

	private ImageDownLoader() {
		// An eighth of the heap, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageDownLoader getShareImageDownLoader() {
		if (instance == null) {
			instance = new ImageDownLoader();
		}
		return instance;
	}

	/**
	 * The bitmap of the file at path, or null when there is none.
	 */
	public Bitmap showCacheBitmap(String path) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				mMemoryCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
