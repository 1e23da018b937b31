package com.syderio.ui.event;

import com.syderio.network.ITXSocketManager;

import java.util.ArrayList;

/**
 * A hand starts: the dealt-in seats, the own hole cards, dealer and blinds.
 */
public class NewGameData extends DataObject {
	public ArrayList<Byte> seatIDList;
	public ITXSocketManager.Poker poker1, poker2;
	public int hostSeatID, bigBlind, smallBlind, bigBlindSeatID, smallBlindSeatID;

	public NewGameData() {
		super(DataTypes.START_GAME);
	}
}
