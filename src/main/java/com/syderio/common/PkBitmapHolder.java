package com.syderio.common;

import android.graphics.Bitmap;

/**
 * A cached card bitmap with a count of the views that show it.
 */
public class PkBitmapHolder {
	private String card;
	private Bitmap bitmap;
	private int refCount;

	public PkBitmapHolder(String card, Bitmap bitmap) {
		this.card = card;
		this.bitmap = bitmap;
	}

	/**
	 * The cache key, the card's code.
	 */
	public String getCard() {
		return card;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void requested() {
		refCount++;
	}

	public synchronized void released() {
		refCount--;
	}

	/**
	 * Recycles the bitmap when nobody holds it any more.
	 */
	public synchronized void clearRef() {
		if (refCount <= 0) {
			recycle();
		}
	}

	public boolean isRecycled() {
		return bitmap.isRecycled();
	}

	public void recycle() {
		bitmap.recycle();
	}
}
