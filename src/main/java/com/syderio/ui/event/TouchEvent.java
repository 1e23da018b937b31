package com.syderio.ui.event;

/**
 * A touch in table coordinates; action is the MotionEvent action (0 down, 1 up, 2 move).
 */
public class TouchEvent extends Event {
	public float x, y;
	public int action;

	public TouchEvent(String type, float x, float y, int action) {
		super(type);
		this.x = x;
		this.y = y;
		this.action = action;
	}
}
