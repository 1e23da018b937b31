package com.syderio.ui.event;

/**
 * A gift sent to the player at getSeatID; senderSeatID is -1 when the sender has no seat.
 */
public class BuyGiftData extends DataObject {
	public int getSeatID, giftID, senderSeatID;

	public BuyGiftData() {
		super(DataTypes.BUY_GIFT);
	}
}
