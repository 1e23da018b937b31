/*
 * Installs a PkResLocator as the ResLocator after the base application has started.
 */
package com.syderio.pokerking;

import com.syderio.pokerking.util.ResLocator;

public class SkinHoldemApplication extends HoldemApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		ResLocator.setResLocator(new PkResLocator());
	};

}
