package com.syderio.ui.event;

/**
 * A player left the seat.
 */
public class LeavSeatData extends DataObject {
	public int seatID, userID;

	public LeavSeatData() {
		super(DataTypes.LEAVE_SEAT);
	}
}
