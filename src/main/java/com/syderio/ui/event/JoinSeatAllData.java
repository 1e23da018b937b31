/*
 * Data object tagged JOIN_SEAT_ALL that carries the profile of the seated player.
 */
package com.syderio.ui.event;

import com.syderio.data.CProfileData;

/**
 * Another player sat down.
 */
public class JoinSeatAllData extends DataObject {
	public CProfileData profile;

	public JoinSeatAllData() {
		super(DataTypes.JOIN_SEAT_ALL);
	}
}
