package com.syderio.ui.animations;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;

/**
 * Moves the sprite in a straight line from the starting position to the destination.
 */
public class MoveAnimation extends Animation {
	private float startX;
	private float startY;
	private float destX;
	private float destY;
	private float interpolatedTime;

	public MoveAnimation(GameUi gameUi, PkSprite sprite) {
		super(gameUi, sprite);
	}

	public void setStartingPosition(float x, float y) {
		startX = x;
		startY = y;
	}

	public void setDestination(float x, float y) {
		destX = x;
		destY = y;
	}

	public void moveToStartPosition() {
		sprite.moveToPoint(startX, startY);
	}

	public float getInterpolatedTime() {
		return interpolatedTime;
	}

	/**
	 * Places any sprite at start + (destination - start) * t; t may exceed 1.
	 */
	public void setPos(PkSprite target, float t) {
		target.moveToPoint(startX + (destX - startX) * t, startY + (destY - startY) * t);
	}

	@Override
	protected void onEnterFrame(float t) {
		interpolatedTime = t;
		setPos(sprite, t);
	}
}
