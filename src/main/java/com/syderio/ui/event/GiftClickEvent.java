package com.syderio.ui.event;

/**
 * A click on a seated player's gift.
 */
public class GiftClickEvent extends Event {
	public int seatId, userId;

	public GiftClickEvent() {
		super("GIFT_CLICK");
	}
}
