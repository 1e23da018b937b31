package com.syderio.ui.event;

/**
 * Reply to the player's own seat request; result 1 = seated at seatID.
 */
public class JoinSeatData extends DataObject {
	public int result, seatID;

	public JoinSeatData() {
		super(DataTypes.JOIN_SEAT);
	}
}
