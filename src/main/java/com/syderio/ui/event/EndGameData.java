/*
 * Wraps the hand's result in a data object tagged END_GAME for data listeners.
 */
package com.syderio.ui.event;

import com.syderio.network.ITXSocketManager;

/**
 * The hand's result.
 */
public class EndGameData extends DataObject {
	public ITXSocketManager.GameResult gameResult;

	public EndGameData() {
		super(DataTypes.END_GAME);
	}
}
