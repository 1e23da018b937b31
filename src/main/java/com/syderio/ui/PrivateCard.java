package com.syderio.ui;

/**
 * The face-down pair of hole cards shown beside another player's seat.
 */
public class PrivateCard extends PkImage {
	public PrivateCard(GameUi gameUi) {
		super(gameUi, "private_back", true);
	}
}
