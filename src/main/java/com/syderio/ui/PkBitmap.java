/*
 * A sprite that draws one Bitmap, sized to the bitmap times the sprite's x and y ratios. Each draw
 * rebuilds bitmapMatrix through matrixRendrer, which rotates, scales, then moves the image into
 * the rect with anchor alignment. It paints with the Paint of one BitmapDrawable shared by every
 * instance, and the recyclable flag decides whether dispose recycles the bitmap.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

public class PkBitmap extends PkSprite {

	protected Bitmap source;
	protected Matrix bitmapMatrix = new Matrix();
	protected boolean recyclable;
	/**
	 * Static and created by the first constructor call; only its Paint is used, shared for drawing
	 * by every PkBitmap.
	 */
	private static BitmapDrawable drawable;

	public PkBitmap(GameUi gameUi) {
		super(gameUi);
		if (drawable == null) {
			drawable = new BitmapDrawable();
			drawable.setFilterBitmap(false); // 关闭线性过滤
			drawable.setAntiAlias(true); // 开启抗锯齿
		}
	}

	private void resourceTest() {

	}

	public void setBitmap(Bitmap bitmap, boolean recyclable, String id) {
		this.recyclable = recyclable;
		this.source = bitmap;
		resourceTest();
		// Example: a 200 x 100 bitmap with both ratios at 0.5 gives a 100 x 50 rect.
		setSize(source.getWidth() * this.getxRatio(), source.getHeight()
				* this.getyRatio());
		this.setIdentity(id);
	}

	public void setBitmap(String id, boolean isCached) {
		// Only uncached bitmaps are marked recyclable, so dispose never recycles one fetched from
		// the cache.
		this.recyclable = !isCached;
		this.source = PkResouceMng.getInst().getResBitmap(id, isCached);
		resourceTest();
		setSize(source.getWidth() * this.getxRatio(), source.getHeight()
				* this.getyRatio());
		this.setIdentity(id);
	}

	private MatrixRenderer matrixRendrer = new MatrixRenderer() {
		@Override
		public void render(Matrix matrix, PkSprite sprite) {
			matrix.postRotate(PkBitmap.this.getRotate(),
					PkBitmap.this.getRotatePivotX(),
					PkBitmap.this.getRotatePivotY());

			matrix.postScale(PkBitmap.this.getxRatio(),
					PkBitmap.this.getyRatio(),
					PkBitmap.this.getScalePivotX(),
					PkBitmap.this.getScalePivotY());

			float imgHeight = source.getHeight() * PkBitmap.this.getyRatio();
			float imgWidth = source.getWidth() * PkBitmap.this.getxRatio();

			float top = PkBitmap.this.rect.y;
			float left = PkBitmap.this.rect.x;

			// 缩放后的图片的边界
			if ((PkBitmap.this.anchor & 1) == 1) {
				left += (rect.width - imgWidth) / 2f;
			} else if ((PkBitmap.this.anchor & 8) == 8) {
				left += (rect.width - imgWidth);
			}

			if ((PkBitmap.this.anchor & 2) == 2) {
				top += (rect.height - imgHeight) / 2f;
			} else if ((PkBitmap.this.anchor & 0x20) == 0x20) {
				top += (rect.height - imgHeight);
			}
			// Translation is applied last, so rotation and scaling happen about their pivots
			// before the image is placed.
			matrix.postTranslate(left, top);
		}
	};

	@Override
	protected void doDraw(Canvas canvas) {
		// Skips drawing when the sprite is hidden, has no live bitmap, or has a zero-size rect.
		if (!isVisible || source == null || source.isRecycled()
				|| rect.width == 0 || rect.height == 0) {
			return;
		}

		this.bitmapMatrix.reset();
		matrixRendrer.render(bitmapMatrix, this);
		// The sprite's own matrix goes onto the canvas. bitmapMatrix only holds this bitmap's rotate,
		// scale and position.
		if (matrix != null) {
			canvas.concat(matrix);
		}

		canvas.drawBitmap(source, bitmapMatrix, drawable.getPaint());
	}

	public Bitmap getBitmap() {
		return this.source;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (recyclable && source != null) {
			source.recycle();
		}
		// source is cleared in every case, so later draws are skipped.
		source = null;
	}

	@Override
	public String toString() {
		return id;
	}

}
