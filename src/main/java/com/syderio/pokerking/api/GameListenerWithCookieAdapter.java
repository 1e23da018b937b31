package com.syderio.pokerking.api;

import com.syderio.common.http.QAsyncHandler;

/**
 * Passes events to a QAsyncHandler and lets callers check first whether an event belongs to this
 * request. An event belongs to it when the named cookie field in the event JSON equals the
 * expected value. Command calls support before it delivers, and on itself does no check.
 */
public class GameListenerWithCookieAdapter implements GameListener {
	private QAsyncHandler handler;
	private String cookieName;
	private String cookieValue;

	public GameListenerWithCookieAdapter(String ckName, String ckValue, QAsyncHandler handler) {
		this.handler = handler;
		cookieName = ckName;
		cookieValue = ckValue;
	}

	public QAsyncHandler getHandler() {
		return handler;
	}

	public boolean support(GameEvent evt) {
		// Compares from the expected value, so an event without the field (giving null) does not
		// match.
		return this.cookieValue.equals(evt.getJsonObj().getString(cookieName));
	}

	public void on(GameEvent evt) {
		if (handler != null) {
			handler.onCompleted(evt.getStatus(), evt.getJson(), null);
		}
	}
}
