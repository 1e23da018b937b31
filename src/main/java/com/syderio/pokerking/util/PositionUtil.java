package com.syderio.pokerking.util;

/**
 * Screen and seat settings the table screens set and read. Tables of up to 9 seats are supported
 * unless a ScreenSolution set through setScreen says otherwise.
 */
public class PositionUtil {
	private static int screenWidth;
	private static int screenHeight;
	private static int tableMaxPlayer;
	private static ScreenSolution screen;
	private static String res;

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenheight(int height) {
		screenHeight = height;
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static void setScreen(ScreenSolution s, String resName) {
		screen = s;
		res = resName;
	}

	public static int getMaxSupportPlayer() {
		return screen == null ? 9 : screen.maxPlayer;
	}

	/** Seat count of the table now open. */
	public static void setTableMaxPlayer(int max) {
		tableMaxPlayer = max;
	}

	public static int getTableMaxPlayer() {
		return tableMaxPlayer;
	}
}
