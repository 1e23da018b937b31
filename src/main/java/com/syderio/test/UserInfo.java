package com.syderio.test;

import com.syderio.data.CProfileData;

/**
 * The player in one seat of the table, or none.
 */
public class UserInfo {
	private CProfileData profile;

	public UserInfo(CProfileData profile) {
		this.profile = profile;
	}

	public boolean hasPlayer() {
		return profile != null;
	}

	/**
	 * -1 for an empty seat.
	 */
	public int getUserID() {
		return profile == null ? -1 : profile.userID;
	}
}
