package com.syderio.pokerking.util;

import com.syderio.data.CProfileData;

import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the table screens, the engine and the socket side: the player's own profile,
 * the session, server addresses and the table settings.
 */
public class DataCenter {
	/** The player's own profile; the engine points it at the table's entry for this user. */
	public static CProfileData profile = new CProfileData();
	public static String session;
	public static String apiServer, mobileServer, profileImageServer, giftImageServer;
	public static String normalGameServerIP, sitngoServerIP;
	public static int normalGameServerPort, sitngoServerPort;
	public static boolean blockAllChat, blockSpecator;
	public static boolean playingSound = true, verbit = true, show_snap_button = true;
	/** User ids whose chat is hidden. */
	public static Set<Integer> blockList = new HashSet<Integer>();
}
