package com.syderio.data;

/**
 * A player as the table knows it. status: 0 out of the hand, 1 in the hand, 2 waiting to act.
 */
public class CProfileData {
	public String userName;
	public int userID;
	public byte device;
	public double level;
	public long coins;
	public int chips;
	public int betChips;
	/** -1 = not seated. */
	public int seatID = -1;
	public byte status;
	public int giftID;
	public String gps;
	public boolean isVIP;
	public boolean isMySelf;
}
