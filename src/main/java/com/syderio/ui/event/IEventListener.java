package com.syderio.ui.event;

/**
 * Receives events; true means the event was handled.
 */
public interface IEventListener {
	boolean onReceivingEvent(Event event);
}
