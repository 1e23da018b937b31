/*
 * Draws a resizable background from nine bitmaps (four corners, four edges and a centre), handed
 * in directly or loaded by id through PkResouceMng, and painted across the sprite's rect by
 * UIUtil.drawABC. The edge getters and setSizeWithContentHeight read the corner and edge bitmaps,
 * so the images must be set before those are called.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syderio.ui.utils.UIUtil;

public class PChatBg extends PkSprite {

	private Bitmap bgTopleft, bgTopCenter, bgTopRight;
	private Bitmap bgleftCenter, bgRightCenter;
	private Bitmap bgBottomleft, bgBottomCenter, bgBottomRight;
	private Bitmap bgCenter;

	private Paint bgPaint = new Paint();

	public PChatBg(GameUi gameUi) {
		super(gameUi);
	}

	public void setBgImages(Bitmap bgTopleft, Bitmap bgTopCenter,
			Bitmap bgTopRight, Bitmap bgleftCenter, Bitmap bgRightCenter,
			Bitmap bgBottomleft, Bitmap bgBottomCenter, Bitmap bgBottomRight,
			Bitmap bgCenter) {

		this.bgTopleft = bgTopleft;
		this.bgTopCenter = bgTopCenter;
		this.bgTopRight = bgTopRight;

		this.bgRightCenter = bgRightCenter;
		this.bgleftCenter = bgleftCenter;

		this.bgBottomleft = bgBottomleft;
		this.bgBottomCenter = bgBottomCenter;
		this.bgBottomRight = bgBottomRight;

		this.bgCenter = bgCenter;
	}

	public void setBgImages(String bgTopleft, String bgTopCenter,
			String bgTopRight, String bgleftCenter, String bgRightCenter,
			String bgBottomleft, String bgBottomCenter, String bgBottomRight,
			String bgCenter) {

		// Each piece is requested with caching turned on.
		this.bgTopleft = PkResouceMng.getInst().getResBitmap(bgTopleft, true);
		this.bgTopCenter = PkResouceMng.getInst().getResBitmap(bgTopCenter,
				true);
		this.bgTopRight = PkResouceMng.getInst().getResBitmap(bgTopRight, true);

		this.bgRightCenter = PkResouceMng.getInst()
				.getResBitmap(bgRightCenter, true);
		this.bgleftCenter = PkResouceMng.getInst()
				.getResBitmap(bgleftCenter, true);

		this.bgBottomleft = PkResouceMng.getInst().getResBitmap(bgBottomleft,
				true);
		this.bgBottomCenter = PkResouceMng.getInst().getResBitmap(
				bgBottomCenter, true);
		this.bgBottomRight = PkResouceMng.getInst().getResBitmap(bgBottomRight,
				true);

		this.bgCenter = PkResouceMng.getInst().getResBitmap(bgCenter, true);
	}

	public void setSizeWithContentHeight(float w, float h) {
		// Adds the top and bottom edge heights to the content height; e.g. content 100 with edges
		// 12 and 14 high gives a total of 126. The width is used as given.
		setSize(w, h + bgTopCenter.getHeight() + bgBottomCenter.getHeight());
	}

	public float getLeftEdgeWidth() {
		// The left edge size is taken from the top-left corner bitmap alone.
		return bgTopleft.getWidth();
	}

	public float getRightEdgeWidth() {
		return bgTopRight.getWidth();
	}
	
	public float getLeftEdgeHeight(){
		return bgTopleft.getHeight();
	}

	@Override
	protected void doDraw(Canvas canvas) {

		// Drawing is clipped to the rect, so tiles cannot spill outside the sprite.
		canvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y
				+ rect.height);

		// All nine pieces must be present; if any is missing nothing is drawn, rather than a
		// partial frame.
		if (bgTopleft != null && bgTopCenter != null && bgTopRight != null
				&& bgRightCenter != null && bgleftCenter != null
				&& bgBottomleft != null && bgBottomCenter != null
				&& bgBottomRight != null && bgCenter != null) {
			UIUtil.drawABC(canvas, bgTopleft, bgTopCenter, bgTopRight,
					bgleftCenter, bgRightCenter, bgBottomleft, bgBottomCenter,
					bgBottomRight, bgCenter, rect.x, rect.y, rect.width,
					rect.height, bgPaint);

		}
	}
}
