package com.syderio.pokerking;

import com.syderio.pokerking.util.ResLocator;

/** The app's resource locator, installed by SkinHoldemApplication. */
public class PkResLocator extends ResLocator {
}
