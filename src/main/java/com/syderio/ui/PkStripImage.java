package com.syderio.ui;

import android.graphics.Canvas;

import com.syderio.ui.utils.UIUtil;

/**
 * Image made of equal frames side by side; only the current frame is drawn, and rect is one frame.
 * The two trailing flags of the constructor are not read.
 */
public class PkStripImage extends PkImage {
	private int currentFrame;

	public PkStripImage(GameUi gameUi, String resName, boolean isCached, int frameCount, boolean option1, boolean option2) {
		super(gameUi, resName, isCached);
		if (image != null) {
			setSize(image.getWidth() / frameCount, image.getHeight());
		}
	}

	public void setCurrentFrame(int frame) {
		this.currentFrame = frame;
	}

	@Override
	protected void doDraw(Canvas canvas) {
		if (image == null || image.isRecycled()) {
			return;
		}
		UIUtil.drawRegion(canvas, image, rect.width * currentFrame, 0, rect.width, rect.height, rect.x, rect.y, paint);
	}
}
