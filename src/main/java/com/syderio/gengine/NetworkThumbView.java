/*
 * Loads thumbnail images from URLs through the NetworkImageView machinery. It substitutes a load
 * task that checks an in-memory bitmap cache first, then a static byte-array cache shared by all
 * instances, and only then fetches over HTTP. Fetched bytes that decode to a bitmap are written to
 * both caches. Each load takes a lock on its URL, and the finally block releases that lock and
 * posts a redraw.
 */
package com.syderio.gengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.syderio.localcache.CacheManager;
import com.syderio.net.HttpClientFactory;
import com.syderio.test.R;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class NetworkThumbView extends NetworkImageView {

	static boolean isCacheInited = false;
	/**
	 * Shared by every instance; holds raw downloaded bytes keyed by URL.
	 */
	static CacheManager<byte[]> cache = CacheManager.EMPTY;
	public static void init(Context context){
	}
	@Override
	public void deleteCache(String url) {
		super.deleteCache(url);
		// The byte cache entry is removed only when isCacheInited is set; the parent's deleteCache
		// runs regardless.
		if(isCacheInited)
			cache.remove(url);
	}

	@Override
	protected LoadTask createLoadTask() {
		return new CachedLoadTask(this);
	}
    public NetworkThumbView(Context context) {
		super(context);
	}
	public NetworkThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attribute constructors use the same drawable for the empty, loading and error
		// states; the other constructors keep the parent's placeholders.
		placeholderEmpty = R.drawable.head;
		placeholderLoading = R.drawable.head;
		placeholderError = R.drawable.head;
	}

	public NetworkThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		placeholderEmpty = R.drawable.head;
		placeholderLoading = R.drawable.head;
		placeholderError = R.drawable.head;
	}
	public void setVisible(boolean visable) {
		if(visable)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
	}
	public NetworkThumbView(Context context, int size, int size2,
			String string) {
		super(context, size, size2, string);
	}
	
	private int alpha = 255;
	
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		super.setAlpha(alpha);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	protected class CachedLoadTask extends LoadTask{

		public CachedLoadTask(NetworkImageView view) {
			super(view);
		}

		@Override
		public Bitmap doInBackground(String... args) {
			final String url = args[0];
			urlLocks.lock(url);

			HttpClientFactory.MyHttpClient client = null;
			// Cleared first and set true only on the paths that produce image data.
			hasHead = false;
			try {
				if (isCancelled())
					return null;
	
				// memcache
				Bitmap bmp = memcache.get(url);
				if (bmp != null){
					hasHead = true;
					return bmp;
				}
				
				// cache
				byte[] data = cache.get(url);
				if (data != null) {
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					memcache.put(url, bmp);
					hasHead = true;
					return bmp;
				}

				client = HttpClientFactory.getHttpClient();
				HttpGet get = new HttpGet(url);
				// Recording the request lets other code abandon it; the identity checks below drop
				// the response if this.get was replaced or cleared in the meantime.
				this.get = get;
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				if (this.get == get && response.getStatusLine().getStatusCode()/100==2) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(
							Math.max(4095, (int) entity.getContentLength()));
					entity.writeTo(bos);
					data = bos.toByteArray();
				}
				
				// The entity is consumed even for non-2xx or abandoned responses, so its content
				// stream is released.
				entity.consumeContent();

				if (this.get == get) {
					if (data != null) {
						
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Bytes are cached only when they decode, so a non-image body is fetched
						// again next time; hasHead is still set because data arrived.
						if (bmp != null) {
							cache.put(url, data);
							memcache.put(url, bmp);
						}
						hasHead = true;
						return bmp;
					}
					return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			} catch (Error e){
				return null;
			} finally {
				// Runs on every return path: it drops the request reference, recycles the client,
				// releases the URL lock and posts a redraw.
				this.get = null;
				if (client != null) {
					client.recycle();
				}
				urlLocks.unlock(url);
				postInvalidate();
			}
		}
		
	}
	
}
