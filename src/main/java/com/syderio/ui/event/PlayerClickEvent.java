package com.syderio.ui.event;

/**
 * A click on a seated player's avatar.
 */
public class PlayerClickEvent extends Event {
	public int seatId, userId;

	public PlayerClickEvent() {
		super("PLAYER_CLICK");
	}
}
