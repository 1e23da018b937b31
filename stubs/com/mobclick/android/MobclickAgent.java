/*
 * Stand-in for the umeng analytics SDK's MobclickAgent (the SDK cannot be had): only the members
 * the app calls. It records and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
