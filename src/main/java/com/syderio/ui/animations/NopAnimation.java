package com.syderio.ui.animations;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;

/**
 * Changes nothing; a pause of the given length inside a Sequence.
 */
public class NopAnimation extends Animation {
	public NopAnimation(GameUi gameUi, PkSprite sprite, long time) {
		super(gameUi, sprite);
		setAnimationTime(time);
	}

	@Override
	protected void onEnterFrame(float t) {
	}
}
