package com.syderio.holdem;

/** Outcome of CMDService.connectEx: exactly one of these is called. */
public interface CMDListener {
	void fail(String serverId);

	void succ(String serverId, String ip, int port, String api);
}
