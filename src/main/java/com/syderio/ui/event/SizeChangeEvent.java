package com.syderio.ui.event;

/**
 * A layout changed size. getOldWidth/getOldHeight give the size after the change: the listeners
 * pass them on as the current screen size.
 */
public class SizeChangeEvent extends Event {
	private int width, height;

	public SizeChangeEvent(int width, int height) {
		super("SIZE_CHANGED");
		this.width = width;
		this.height = height;
	}

	public int getOldWidth() {
		return width;
	}

	public int getOldHeight() {
		return height;
	}
}
