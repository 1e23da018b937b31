package com.syderio.network;

/**
 * Holds the one ITXSocketManager in use; null until the socket API sets it.
 */
public class TXSocketManager {
	private static ITXSocketManager instance;

	public static void setInstance(ITXSocketManager manager) {
		instance = manager;
	}

	public static ITXSocketManager getInstance() {
		return instance;
	}
}
