/*
 * Shows a user's head image: a placeholder drawable first, then the image from an asynchronous
 * load for the current user id. setAvatarId and refresh start loads through HoldemServerApi,
 * passing the widget. The two callback classes receive results with the requested id as cookie.
 * Every read or write of userId holds the widget's monitor, and a result is applied only while its
 * id still equals userId. LoadHeadCallback hands raw bytes to headHandler for decoding, while
 * LoadHeadCallback2 sets a decoded bitmap itself.
 */
package com.syderio.pokerking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.syderio.common.http.QAsyncBytesHandler;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;

public class AvatarWidget extends ImageView {
	/**
	 * Created during construction, so its messages and posted runnables run on the Looper of the
	 * thread that built the widget.
	 */
	private Handler headHandler = new UpdateHeadHandler();
	private Long userId;

	public AvatarWidget(Context context) {
		super(context);
	}

	public AvatarWidget(Context ctx, AttributeSet attr) {
		super(ctx, attr);
	}

	public AvatarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFocusable(true);
	}

	/**
	 * The placeholder is set before any load starts, so a null id leaves only the placeholder and
	 * a new id never keeps the old user's image while loading.
	 */
	public synchronized void setAvatarId(Long userId) {
		this.userId = userId;
		this.setImageResource(R.drawable.person);
		if (userId != null) {
			setTag(userId);
			HoldemServerApi.getInstance().loadUserHeadImage(userId,
					AvatarWidget.this);
		}
	}

	/**
	 * Reloads the current id without resetting to the placeholder, so the shown image stays until
	 * a new one arrives; does nothing when no id is set.
	 */
	public void refresh() {
		if (userId != null) {

			setTag(this.userId);
			HoldemServerApi.getInstance().loadUserHeadImage(userId, this);
		}
	}

	private class UpdateHeadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			synchronized (AvatarWidget.this) {
				// Checked again because userId may change (or be cleared) after the message was
				// posted; a stale image is dropped.
				if (userId != null && msg.what == userId.intValue()) {
					byte[] imgbyte = msg.getData().getByteArray("head");
					// Caps the maximum height at the current laid-out height before the new bitmap
					// is set.
					setMaxHeight(getHeight());
					// decodeByteArray returns null for bytes it cannot decode, and setting null
					// clears the image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgbyte, 0,
							imgbyte.length);
					setImageBitmap(bitmap);
				}
			}
		}
	}

	public class LoadHeadCallback implements QAsyncBytesHandler {
		@Override
		public void onCompleted(int statusCode, byte[] content, Object cookie) {
			synchronized (AvatarWidget.this) {
				// Only a 200 response for the id still shown is forwarded; responses for an
				// earlier or cleared id are ignored.
				if (statusCode == 200 && userId != null
						&& ((((Long) cookie).longValue()) == userId.longValue())) {
					Bundle data = new Bundle();
					data.putByteArray("head", content);
					Message msg = new Message();
					msg.setData(data);
					// Only the low 32 bits of the id fit in what, and the handler compares against
					// the same truncated value.
					msg.what = userId.intValue();
					AvatarWidget.this.headHandler.sendMessage(msg);

				}
			}
		}

		@Override
		public void onThrowable(Throwable t, Object cookie) {
			Log.e("avatar", String.valueOf(t.getLocalizedMessage()));
		}
	}

	public class LoadHeadCallback2 implements QAsyncHandler<Bitmap> {

		@Override
		public void onCompleted(int statusCode, final Bitmap content,
				final Object cookie) {
			// Non-200 results and stale ids are only logged through onThrowable with a null
			// Throwable, and the current image is kept.
			synchronized (AvatarWidget.this) {
				if (statusCode != 200) {
					onThrowable(null, cookie);
					return;
				} else if (userId == null || ((Long) cookie).longValue() != (userId)
						.longValue()) {
					onThrowable(null, cookie);
					return;
				}

			}

			// The monitor was released after the first check, so the id is checked again before
			// the bitmap is set.
			try {
				synchronized (AvatarWidget.this) {
					if (userId != null && ((Long) cookie).longValue() == (userId)
							.longValue()) {
						AvatarWidget.this.setImageBitmap(content);
					}
				}

			} catch (Exception e) {
				// setting the bitmap off the UI thread failed; retry on the handler's thread
				AvatarWidget.this.headHandler.post(new Runnable() {

					public void run() {
						{
							synchronized (AvatarWidget.this) {
								if (userId != null && ((Long) cookie).longValue() == (userId)
										.longValue()) {
									AvatarWidget.this.setImageBitmap(content);
								}
							}

						}
					}
				});
			}

		}

		@Override
		public void onThrowable(Throwable t, Object cookie) {
			Log.e("avatar", t != null ? String.valueOf(t.getLocalizedMessage())
					: "head load failed");
		}
	}
}
