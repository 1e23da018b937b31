package com.syderio.ui.event;

/**
 * An event of a given type; the dispatcher sets currentTarget when it delivers it.
 */
public class Event {
	public static final String CLICK = "CLICK";

	IEventDispatcher currentTarget;
	private String type;

	public Event(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public IEventDispatcher getCurrentTarget() {
		return currentTarget;
	}
}
