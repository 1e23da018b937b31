/*
 * Unregisters itself under the event's type before running doOn, so a subclass handles at most one
 * event per registration.
 */
package com.syderio.pokerking.api;

public abstract class GameListenerOnce implements GameListener {

	@Override
	public void on(GameEvent evt) {
		HoldemSocketApi.getInst().getGameSocket().removeListener(evt.getType(), this);
		doOn(evt);
	}

	public abstract void doOn(GameEvent evt);
}
