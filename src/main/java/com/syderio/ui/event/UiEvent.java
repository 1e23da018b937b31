package com.syderio.ui.event;

/**
 * An event raised by a table sprite or widget (CLICK, FINISHED, ENTER_FRAME ...).
 */
public class UiEvent extends Event {
	public UiEvent(String type) {
		super(type);
	}
}
