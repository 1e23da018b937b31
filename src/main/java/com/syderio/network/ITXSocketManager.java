package com.syderio.network;

import com.syderio.data.CProfileData;

import java.util.ArrayList;

/**
 * The table connection the game screens talk to; events come back through the registered
 * TXNetworkObserver.
 */
public interface ITXSocketManager {

	/** A card: pokerStyle is the suit (1 spades, 2 hearts, 3 diamonds, 4 clubs), pokerNum 2..14 (14 = ace). */
	class Poker {
		public byte pokerNum;
		public byte pokerStyle;
	}

	/** Table snapshot; minBlind is the small blind, maxBlind the big one, waitingTime in ms. */
	class GameTable {
		public ArrayList<CProfileData> userList = new ArrayList<CProfileData>();
		public ArrayList<Poker> pokerList = new ArrayList<Poker>();
		public int totalCoinInTable;
		public int minBlind;
		public int maxBlind;
		public byte sbSeatID;
		public byte bbSeatID;
		public byte dealerSeatID;
		public int supportMaxPlayer;
		public int waitingTime;
		public int style;
		public Poker poker1, poker2;
	}

	class GameResult {
		public byte playerCount;
		public byte isNeedShowPoker;
		public int totalChip;
		public ArrayList<Winner> winners = new ArrayList<Winner>();
	}

	/** kind 0..9 from high card to royal flush; selectPokerIDs 0-1 are the hole cards, 2..6 the board. */
	class Winner {
		public int seatID;
		public int winChip;
		public int leftChip;
		public float level;
		public byte kind;
		public Poker poker1, poker2;
		public ArrayList<Integer> selectPokerIDs = new ArrayList<Integer>();
	}

	void registerDelegate(TXNetworkObserver observer);

	void unregisterDelegate(TXNetworkObserver observer);

	void initalManager();

	boolean connectNormalGameServer();

	boolean connectSitNGoServer();

	boolean connectFriendGameServer(String strIP, int port);

	boolean reConnectServer();

	void disconnect();

	void reconnect();

	void joinTable(int tableID);

	void joinSeat(int seatID);

	void requestBuyin(int coin);

	void quickJoin(int rangeType, byte supportPlayer);

	void userLeaveTable();

	void userLeaveSeat();

	void ante();

	void postACMD(byte cmdID, int chips);

	void speak(String text);

	void joinSitNGo(int feeType);

	void buyGift(int userID, int giftID);

	void getMyCoins();

	void closeSystem();

	void update();
}
