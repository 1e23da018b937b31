/*
 * Declares the callback set a socket manager invokes for table, account and connection events;
 * EmptyTXNetworkObserver gives each an empty body and GameLogic overrides the table ones, queuing
 * them for the engine.
 */
package com.syderio.network;

import com.syderio.data.CProfileData;

import java.util.ArrayList;

/**
 * Table and connection events from the ITXSocketManager, delivered on the socket's event thread.
 */
public interface TXNetworkObserver {

	void OnJoinTable(int result, String error);

	void OnJoinSeat(int result, int seatID, String error);

	void OnRequestBuyin(int minBuyin, int maxBuyin, long coins);

	/**
	 * GameLogic forwards all four arguments as a BuyInData.
	 */
	void OnRequestBuyinResult(int seatID, int chips, long coins, int userID);

	void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable);

	void OnJoinSeatS2All(CProfileData player);

	void OnGameBegin(ArrayList<Byte> seatIDList, ITXSocketManager.Poker poker1, ITXSocketManager.Poker poker2, byte hostSeatID, int bigBlind, int smallBlind, byte bigBlindSeatID, byte smallBlindSeatID);

	void OnUserLeaveSeat(int seatID, int userID);

	void OnNewPoker(byte pokerType, int totalCoinInTable, ArrayList<ITXSocketManager.Poker> pokerList);

	/**
	 * totalChips is the one argument GameLogic leaves out when it builds RequestCmdData.
	 */
	void OnRequestACMD(int seatID, int userID, int totalChips, int chips, byte cmdType, int minValue, int maxValue);

	/**
	 * GameLogic forwards all arguments except userID.
	 */
	void OnForwardACMD(byte cmdID, int coin, int seatID, int userID, int leftChip);

	void OnGameResult(ITXSocketManager.GameResult gameResult);

	void OnSessionExpire();

	void OnErrorMessage(byte type, String description);

	void OnLoginInAnotherDevice();

	void OnReconnect(byte result, int seatId);

	void OnUserLeaveTable();

	void OnBuyCredit(String htmlUri);

	void OnChat(int userID, int seatID, String data, String name);

	void OnQuickJoin(int result, int seatID);

	/**
	 * Both observers here ignore these twelve arguments.
	 */
	void OnGetUserInfo(String nickName, int userID, float level, long coins, int handsPlayed, int handsWon, int sitWon, String regTime, int biggestPotWon, String gps, int currentGift, ArrayList<ITXSocketManager.Poker> pokerList);

	void onAddFriendResult(int result, String error);

	void onJoinSitNGo(byte result, int seatID, String error);

	void onBuyGiftS2All(int senderUserID, int senderSeatID, int getUserID, int getSeatID, int giftID);

	void onGetMyCoinInfo(long coins);

	void onSitNGoResult(byte result, byte prizeNum, int prize);

	void OnHtmlMessage(String uri);

	void onRecvStarterBonus(String title, String content, int chips);

	void onNewNotification(int count);

	void onGameServerStopMessage(String reason);

	/**
	 * These connection-state callbacks are no-ops in both EmptyTXNetworkObserver and GameLogic, so
	 * a screen needing them registers its own observer.
	 */
	void OnNetLostConnection();

	void OnNetConnected();

	void OnNetConnecting();

	void OnNetReconnecting();

	void OnNetReconnected();

	void OnNetUnconnected();

	void OnPacketError();

	void onMessage(int unreadCount);

	/**
	 * uid and timestamp are dropped by GameLogic, while onAnte below keeps all four values.
	 */
	void onRequestAnte(int uid, int sid, int time, int timestamp);

	void onAnte(int uid, int sid, int chip, int type);

	void onNewHand(int dealer, int[] players);

	/**
	 * Any method added here must also get a body in EmptyTXNetworkObserver, which implements the
	 * interface directly.
	 */
	void onNetStateChange(int status);
}
