package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounded-rectangle outline around a winner's seat box, set up like TImerProgress and drawn in full
 * while visible.
 */
public class WinnerShow extends PkSprite {
	private int rectWidth;
	private int rectHeight;
	private int corner = 30;
	private int stoke;
	private Path path = new Path();

	public WinnerShow(GameUi ui) {
		super(ui);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 0xff, 0xc0, 0x00));
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setRectWidth(int rectWidth) {
		this.rectWidth = rectWidth;
	}

	public void setRectHeight(int rectHeight) {
		this.rectHeight = rectHeight;
	}

	public void setCorner(int corner) {
		this.corner = corner;
	}

	public void setStoke(int stoke) {
		this.stoke = stoke;
	}

	/**
	 * Call after width, height, stroke and corner are set; the outline is built from them here.
	 */
	public void init() {
		path = new Path();
		RectF r = new RectF(stoke / 2, stoke / 2, rectWidth + stoke / 2, rectHeight + stoke / 2);
		path.addRoundRect(r, corner / 2f, corner / 2f, Path.Direction.CCW);
		paint.setStrokeWidth(stoke);
		this.setSize(rectWidth, rectHeight);
	}

	@Override
	protected void doDraw(Canvas canvas) {
		// Same placement as TImerProgress, so the outline lies over the countdown ring.
		canvas.translate(rect.x - stoke, rect.y - stoke);
		canvas.drawPath(path, paint);
	}
}
