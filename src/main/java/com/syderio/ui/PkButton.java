package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Image button: the pressed image shows between DOWN and UP, and an UP inside sends CLICK. Its size
 * is the normal image's size.
 */
public class PkButton extends PkSprite {
	public interface OnClickListener {
		public void onClick(PkButton button);
	}

	private Bitmap normalImage;
	private Bitmap pressedImage;

	public PkButton(GameUi gameUi, String normalRes, String pressedRes) {
		super(gameUi);
		normalImage = PkResouceMng.getInst().getResBitmap(normalRes, true);
		pressedImage = PkResouceMng.getInst().getResBitmap(pressedRes, true);
		setSize(normalImage.getWidth(), normalImage.getHeight());
		setClickable(true);
	}

	@Override
	protected void doDraw(Canvas canvas) {
		canvas.drawBitmap(isPressed() ? pressedImage : normalImage, rect.x, rect.y, paint);
	}
}
