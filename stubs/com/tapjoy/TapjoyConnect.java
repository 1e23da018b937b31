/*
 * Stand-in for the Tapjoy SDK's TapjoyConnect (the SDK cannot be had): only the members the app
 * calls. It contacts no one and offers nothing; it only remembers the context and the user id.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnectCore.context = context;
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userId) {
		TapjoyConnectCore.userId = userId;
	}
}
