package com.syderio.ui.event;

/**
 * The player who sat is asked to buy in between minBuyin and maxBuyin; coins is the account.
 */
public class RequestBuyinData extends DataObject {
	public int minBuyin, maxBuyin;
	public long coins;

	public RequestBuyinData() {
		super(DataTypes.REQUEST_BUYIN);
	}
}
