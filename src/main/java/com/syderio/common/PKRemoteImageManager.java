/*
 * Image loading tries memory, then disk, then the network. loadImage asks getCached, which falls
 * back from a soft reference to the cached file, and only on a miss calls the subclass's
 * asynLoadImage. A decoded download is put in both caches before the handler hears of it. The next
 * call for the same URL can then be answered at once, on the calling thread, without a request.
 */
package com.syderio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.syderio.common.http.QAsyncHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads remote images with a memory cache and a disk cache under the application's cache folder.
 * Handlers get (200, bitmap, cookie) with the cookie passed in, on the thread that finished the
 * load; a failed load reaches onThrowable.
 */
public abstract class PKRemoteImageManager {
	/**
	 * Cached files older than this are removed by removeExpiredCache.
	 */
	private static final long CACHE_EXPIRE = 7 * 24 * 60 * 60 * 1000L;

	/**
	 * Soft references let the garbage collector drop a bitmap under memory pressure; getCached
	 * then reloads it from the disk file.
	 */
	private final Map<String, SoftReference<Bitmap>> memCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * Fetches url; the handler receives the image bytes.
	 */
	protected abstract void asynLoadImage(QAsyncHandler<?> callback, String url, Object cookie);

	protected abstract String getUrl(Object cookie);

	/**
	 * Shows the image in the view on the UI thread, but only while String.valueOf(view tag) still
	 * equals the cookie.
	 */
	public void loadImage(final ImageView view, String url, String cookie, boolean cache) {
		loadImage(new QAsyncHandler<Bitmap>() {
			public void onCompleted(int statusCode, final Bitmap content, final Object cookie) {
				PKUtils.runInUIThread(new Runnable() {
					public void run() {
						// The view may have been given another image while this one loaded;
						// comparing its tag with the cookie drops a stale result.
						if (String.valueOf(view.getTag()).equals(cookie)) {
							view.setImageBitmap(content);
						}
					}
				});
			}

			public void onThrowable(Throwable t, Object cookie) {
			}
		}, url, cookie, cache);
	}

	public void loadImage(QAsyncHandler<Bitmap> handler, String url, Object cookie) {
		loadImage(handler, url, cookie, true);
	}

	public void loadImage(final QAsyncHandler<Bitmap> handler, final String url, Object cookie, final boolean cache) {
		// With cache false, both caches are skipped for reading, and the download is not stored
		// either.
		Bitmap bitmap = cache ? getCached(url) : null;
		if (bitmap != null) {
			handler.onCompleted(200, bitmap, cookie);
			return;
		}
		asynLoadImage(new QAsyncHandler<byte[]>() {
			public void onCompleted(int statusCode, byte[] content, Object cookie) {
				Bitmap bitmap = null;
				if (statusCode == 200 && content != null) {
					bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
				}
				// A non-200 status, a null body or bytes BitmapFactory cannot decode all end in
				// onThrowable, so success always reports 200.
				if (bitmap == null) {
					handler.onThrowable(new IOException("HTTP " + statusCode + ", no image: " + url), cookie);
					return;
				}
				if (cache) {
					// The raw downloaded bytes go to disk, not a re-encoded bitmap.
					memCache.put(url, new SoftReference<Bitmap>(bitmap));
					writeFile(url, content);
				}
				handler.onCompleted(200, bitmap, cookie);
			}

			public void onThrowable(Throwable t, Object cookie) {
				handler.onThrowable(t, cookie);
			}
		}, url, cookie);
	}

	public void removeExpiredCache() {
		File[] files = getCacheDir().listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File f : files) {
			// Age is taken from the file's modification time: with the seven-day limit, a file
			// written eight days ago is deleted, one from six days ago stays.
			if (now - f.lastModified() > CACHE_EXPIRE) {
				f.delete();
			}
		}
	}

	private Bitmap getCached(String url) {
		SoftReference<Bitmap> ref = memCache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		// A recycled bitmap counts as a miss, just like a cleared reference.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = null;
			File f = getCacheFile(url);
			if (f.exists()) {
				bitmap = BitmapFactory.decodeFile(f.getPath());
				if (bitmap != null) {
					memCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	private void writeFile(String url, byte[] content) {
		File f = getCacheFile(url);
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A partly written file is removed so getCached never reads a truncated image.
			f.delete();
		}
	}

	private File getCacheFile(String url) {
		// URL-encoding flattens the whole URL into one file name, so its slashes make no
		// subfolders.
		return new File(getCacheDir(), URLEncoder.encode(url));
	}

	private File getCacheDir() {
		// Needs PKApplication.app, which is set in the application's onCreate.
		File dir = new File(PKApplication.app.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}
}
