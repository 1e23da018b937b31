/*
 * Carries one message of a DataTypes kind together with a free-form data map, and getType tells a
 * receiver how to read that map. EndRound is the END_ROUND variant, with typed fields for the card
 * list, the coins on the table and the hand type.
 */
package com.syderio.ui.event;

import com.syderio.network.ITXSocketManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataObject {

	public enum DataTypes {
		UPDATE_GAME_VIEW, TABLE_DATA, END_ROUND, START_GAME, LEAVE_SEAT, JOIN_TABLE, JOIN_SEAT, JOIN_SEAT_ALL, REQUEST_CMD, PLAYER_ACTION, BUY_IN, REQUEST_ANTE, ANTE, NEW_HAND, END_GAME, REQUEST_BUYIN, BUY_GIFT, CHAT
	};

	public final static int RESULT_SUCCESS = 1;
	
	public boolean isDispatch = false;

	
	public Map<String, Object> data = new HashMap<String, Object>();
	DataTypes type;

	public DataTypes getType() {
		return type;
	}

	public DataObject(DataTypes type) {
		this.type = type;
	}

	public static class EndRound extends DataObject {

		public EndRound() {
			super(DataTypes.END_ROUND);
		}

		public ArrayList<ITXSocketManager.Poker> pokerList;
		public int totalCoinInTable;
		public int pokerType;

	}

}
