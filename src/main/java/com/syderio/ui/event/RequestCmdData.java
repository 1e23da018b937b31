package com.syderio.ui.event;

/**
 * A player's turn: chips is the actor's stack, cmdType (1..7) the menu, minValue/maxValue the bet range.
 */
public class RequestCmdData extends DataObject {
	public int seatID, userID, chips, cmdType, minValue, maxValue;

	public RequestCmdData() {
		super(DataTypes.REQUEST_CMD);
	}
}
