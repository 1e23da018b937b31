package com.syderio.holdem.vo;

import com.syderio.network.ITXSocketManager;

/**
 * The table as the engine keeps it: the snapshot, the last bet and the base small blind
 * (-1 until known).
 */
public class TableData {
	public ITXSocketManager.GameTable gameTable;
	public int lastBetChips;
	public int baseSmallBlind = -1;
}
