package com.syderio.ui.event;

/**
 * A chat line; seatID is -1 for a spectator.
 */
public class ChatData extends DataObject {
	public int seatID, userID;
	public String text, name;

	public ChatData() {
		super(DataTypes.CHAT);
	}
}
