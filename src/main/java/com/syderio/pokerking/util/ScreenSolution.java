package com.syderio.pokerking.util;

/** Screen size and seat count of one layout class (320, 480 or 800 wide), set by Utils.initPosition. */
public abstract class ScreenSolution {
	int width;
	int height;
	int maxPlayer;

	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setMaxPlayer(int maxPlayer) {
		this.maxPlayer = maxPlayer;
	}
}
