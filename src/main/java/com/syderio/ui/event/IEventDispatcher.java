package com.syderio.ui.event;

import com.syderio.ui.Identifyable;

/**
 * Source of events; listeners register per event type.
 */
public interface IEventDispatcher extends Identifyable {
	void addEventListener(String type, IEventListener listener);

	boolean removeEventListener(String type, IEventListener listener);

	boolean dispatchEvent(Event event);

	boolean hasEventListener(String type);
}
