/*
 * Extends the engine application with app-level factories and a guarded one-time Tapjoy connect.
 */
package com.syderio.pokerking;

import com.syderio.common.PKRemoteImageManager;
import com.syderio.pokerking.api.RemoteImageManager;
import com.syderio.pokerking.billing.PkPaypalBill;
import com.tapjoy.TapjoyConnect;

/**
 * The app's Application: the engine's data queue (pokerengin.HoldemApplication) plus the app's
 * image manager, payment pages and the one-time Tapjoy set-up.
 */
public class HoldemApplication extends com.syderio.pokerengin.HoldemApplication {
	private static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	private static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";

	private static boolean tapjoyInited;

	/**
	 * Casts the shared app field, so it assumes the running Application is this subclass.
	 */
	public static HoldemApplication get() {
		return (HoldemApplication) app;
	}

	/**
	 * Synchronized, and the flag is set before the connect call, so concurrent or repeated callers
	 * trigger one request, even if it fails.
	 */
	public static synchronized void initTapjoyOnce() {
		if (!tapjoyInited) {
			tapjoyInited = true;
			TapjoyConnect.requestTapjoyConnect(app, TAPJOY_APP_ID, TAPJOY_SECRET_KEY);
		}
	}

	public PkPaypalBill createNewBill() {
		return new PkPaypalBill();
	}

	public PkPaypalBill createCheckout() {
		return new PkPaypalBill();
	}

	@Override
	protected PKRemoteImageManager createImageManager() {
		return new RemoteImageManager();
	}
}
