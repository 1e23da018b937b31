/*
 * On each frame, every sprite's alpha is set to from plus (to minus from) times t. For example,
 * from 1 and to 0 at t 0.25 gives 0.75.
 */
package com.syderio.ui.animations;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;

/**
 * Changes the alpha of every sprite from one value to another.
 */
public class FadeAnimation extends Animation {
	private PkSprite[] sprites;
	private float from;
	private float to;

	public FadeAnimation(GameUi gameUi, PkSprite[] sprites) {
		// The array is driven instead of a single sprite.
		super(gameUi, null);
		this.sprites = sprites;
	}

	public void setFade(float from, float to) {
		this.from = from;
		this.to = to;
	}

	@Override
	protected void onEnterFrame(float t) {
		for (PkSprite s : sprites) {
			s.setAlpha(from + (to - from) * t);
		}
	}
}
