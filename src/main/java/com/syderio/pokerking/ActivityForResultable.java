package com.syderio.pokerking;

/**
 * A screen that forwards its activity results to a listener.
 */
public interface ActivityForResultable {
	void addListener(ActivityForResultListener listener);
}
