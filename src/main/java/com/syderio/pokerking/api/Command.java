/*
 * Wraps one named socket request and its parameters, and registers itself as the listener for the
 * reply. When a reply comes, it reports completion to MessageCenter, unregisters itself and passes
 * the event to the wrapped listener. A cookie-adapter listener can reject events that are not its
 * own, and the command then stays registered.
 */
package com.syderio.pokerking.api;

import android.util.Log;

import java.util.Map;

public class Command implements GameListener {
	private String name;
	private Map<String, String> params;
	private GameListener listener;

	public Command(String name, Map<String, String> params,
				   GameListener listener) {
		this.name = name;
		this.params = params;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public GameListener getListener() {
		return listener;
	}

	public void execute() {
		HoldemSocketApi.getInst().getGameSocket().sendEx(name, params, this);
	}

	/**
	 * Drops the registration without passing anything to the wrapped listener.
	 */
	public void unarm() {
		HoldemSocketApi.getInst().getGameSocket().removeListener(name, this);
	}

	@Override
	public void on(GameEvent evt) {
		if(listener != null){
			if(listener instanceof GameListenerWithCookieAdapter){
				// An event that belongs to another request with the same name is ignored, and this
				// command keeps waiting.
				if(!((GameListenerWithCookieAdapter)listener).support(evt)){
					return;
				}
			}
		}
		MessageCenter.getInst().commandDone(this);
		MessageCenter.getAPI().getGameSocket().removeListener(name, this);
		try{
			// Exceptions thrown by the listener are logged, so they do not reach the socket's
			// dispatch code.
			if (listener != null)
				listener.on(evt);
		}catch(Exception ex){
			Log.e("COMMAND", ex.getMessage(), ex);
		}
	}

}
