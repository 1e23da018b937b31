package com.syderio.pokerking.api;

import com.syderio.common.http.QAsyncHandler;

/**
 * Passes a socket event to a QAsyncHandler as its status and JSON text. An adapter with a name
 * unregisters itself under that name on its first event, so it handles one reply. One without a
 * name stays registered.
 */
public class GameListenerAdapter implements GameListener {
	private String name;
	private QAsyncHandler handler;

	public GameListenerAdapter(String name, QAsyncHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	public GameListenerAdapter(QAsyncHandler handler) {
		this.name = null;
		this.handler = handler;
	}

	public QAsyncHandler getHandler() {
		return handler;
	}

	public String getName() {
		return name;
	}

	public void on(GameEvent evt) {
		if (name != null)
			HoldemSocketApi.getInst().getGameSocket().removeListener(name, this);
		if (handler != null) {
			// The third argument is always null.
			handler.onCompleted(evt.getStatus(), evt.getJson(), null);
		}
	}
}
