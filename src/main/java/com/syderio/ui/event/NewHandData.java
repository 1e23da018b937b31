package com.syderio.ui.event;

/**
 * A new hand: the dealer seat and the seat ids dealt in.
 */
public class NewHandData extends DataObject {
	public int dealer;
	public int[] players;

	public NewHandData() {
		super(DataTypes.NEW_HAND);
	}
}
