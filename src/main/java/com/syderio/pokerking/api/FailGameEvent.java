/*
 * Event for a request that was never sent: status 900, with a fixed error JSON that has result 2.
 */
package com.syderio.pokerking.api;

public class FailGameEvent extends GameEvent {

	@Override
	public int getStatus() {
		return STATUS_NOT_SENT;
	}
	@Override
	public String getJson() {
		return "{result:2,error:'not sent'}";
	}

}
