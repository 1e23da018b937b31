package com.syderio.common;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Empty listener; subclasses override the callbacks they need.
 */
public class AnimationListenerAdapter implements AnimationListener {
	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
