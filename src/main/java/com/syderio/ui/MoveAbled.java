/*
 * Lets touches drag a PkSprite: a down inside the target starts a drag, each move repositions it,
 * and an up ends the drag.
 */
package com.syderio.ui;

import android.view.MotionEvent;

import com.syderio.ui.event.TouchEvent;

public class MoveAbled {

	private boolean moved = false;
	private float offsetX, offsetY;
	private boolean lockY = false;
	private PkSprite target = null;

	public MoveAbled(PkSprite target) {
		this.target = target;
	}

	public void setLockY(boolean lockY) {
		this.lockY = lockY;
	}

	public boolean onTouch(TouchEvent e) {
		boolean result = false;
		if (target.rect.contains(e.x, e.y)
				&& (e.action == MotionEvent.ACTION_DOWN)) {
			this.moved = true;
			// Keeps the grab offset so the sprite does not jump its corner to the finger; e.g. a
			// sprite at x 100 grabbed at x 130 stores -30.
			this.offsetX = target.rect.x - e.x;
			this.offsetY = target.rect.y - e.y;
			result = true;
		} else if (moved && (e.action == MotionEvent.ACTION_MOVE)) { // 已按下，跟随拖动
			target.moveToPoint(e.x + offsetX, e.y + offsetY);
			result = true;
		} else if (moved && (e.action == MotionEvent.ACTION_UP)) {
			moved = false;
			result = false;
		}

		return result;
	}
}
