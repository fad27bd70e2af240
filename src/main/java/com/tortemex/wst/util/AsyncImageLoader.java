/*
 * Loads images for list rows: a static map from URL to soft references hands back a cached
 * drawable at once, and on a miss a new thread downloads the image and posts the callback to the
 * main looper. Soft references let the system reclaim drawables under memory pressure; a cleared
 * entry is dropped and fetched again. The map is guarded by synchronizing on itself, both from the
 * calling thread and from the download threads.
 */
package com.tortemex.wst.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载.
 * The cache is shared by all loaders, because most screens create a new loader for every row.
 */
public class AsyncImageLoader {

	// 图片缓存(所有实例共用)
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader() {
	}

	/**
	 * 返回已缓存的图片; 没有缓存时返回null, 并在后台线程下载, 下载完成后在UI线程调用callback.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null) {
				Drawable cached = ref.get();
				if (cached != null) {
					return cached;
				}
				// The reference was cleared by the garbage collector, so the stale entry is
				// removed before downloading again.
				imageCache.remove(imageUrl);
			}
		}
		// Bound to the main looper, so the callback runs on the UI thread even when loadDrawable
		// is called from another thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each miss starts its own thread; two calls for one URL before the first finishes both
		// download it, and the later put replaces the earlier entry.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download keeps the placeholder the caller has set.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageView, imageUrl);
					}
				});
			}
		}.start();
		// Null means a download has started, or that nothing will arrive if it fails; the caller
		// keeps what the view shows until the callback runs.
		return null;
	}

	/**
	 * 从网络下载图片, 失败时返回null.
	 */
	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			// The URL is opened as given, without HttpUtil's percent-encoding.
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				// A null result here reaches run() like a failed download: nothing is cached and
				// no callback runs.
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片加载完成的回调.
	 */
	public interface ImageCallback {
		/**
		 * Called on the main thread with the drawable plus the same ImageView and URL that were
		 * passed to loadDrawable.
		 */
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
