package com.syderio.pokerking.util;

/** Holds the resource locator the application installs at start. */
public class ResLocator {
	private static ResLocator resLocator;

	public static void setResLocator(ResLocator locator) {
		resLocator = locator;
	}
}
