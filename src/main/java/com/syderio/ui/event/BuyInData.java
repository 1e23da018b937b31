package com.syderio.ui.event;

/**
 * A buy-in is done: chips on the table, coins left in the account.
 */
public class BuyInData extends DataObject {
	public int seatID, userID, chips;
	public long coins;

	public BuyInData() {
		super(DataTypes.BUY_IN);
	}
}
