/*
 * Stand-in for the Tapjoy SDK's TapjoyConnectCore (the SDK cannot be had): only the members the app
 * calls. No offers and no videos: the URL parameters and video ids are empty.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnectCore {
	static Context context;
	static String userId = "";

	public static Context getContext() {
		return context;
	}

	public static String getURLParams() {
		return "";
	}

	public static String getUserID() {
		return userId;
	}

	public static boolean isVideoEnabled() {
		return false;
	}

	public static String getConnectionType() {
		return "";
	}

	public static boolean isVideoCacheEnabled() {
		return false;
	}

	public static String getVideoIDs() {
		return "";
	}

	public static String getClientPackage() {
		return context == null ? "" : context.getPackageName();
	}
}
