/*
 * Stand-in for the Tapjoy SDK's TapjoyVideo (the SDK cannot be had): there are no videos, so
 * startVideo() always answers that none was started.
 */
package com.tapjoy;

public class TapjoyVideo {
	private static final TapjoyVideo instance = new TapjoyVideo();

	public static TapjoyVideo getInstance() {
		return instance;
	}

	public boolean startVideo(String videoId, String currencyName, String amount, String clickUrl,
			String completeUrl) {
		return false;
	}
}
