/*
 * Implements every TXNetworkObserver callback as an empty body, so any callback can be invoked on
 * it without a null check and subclasses override just the events they need. It has no state,
 * which is why one shared instance serves everyone. GameLogic extends it and overrides only the
 * table events the engine uses; connection-state, login, sit-and-go and message callbacks stay
 * no-ops there.
 */
package com.syderio.netty;

import com.syderio.data.CProfileData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXNetworkObserver;

import java.util.ArrayList;

/**
 * The "no delegate" observer: every callback does nothing, so managers call it without null checks.
 */
public class EmptyTXNetworkObserver implements TXNetworkObserver {

	/**
	 * Shared instance for callers that need an observer but have none; since no method reads or
	 * writes state, one object serves all of them.
	 */
	public static final EmptyTXNetworkObserver EMPTY_TX_NETWORK_OBSERVER = new EmptyTXNetworkObserver();

	/**
	 * GameLogic does not override this, so a table-join result reaches no engine object through
	 * it.
	 */
	@Override
	public void OnJoinTable(int result, String error) {
	}

	@Override
	public void OnJoinSeat(int result, int seatID, String error) {
	}

	@Override
	public void OnRequestBuyin(int minBuyin, int maxBuyin, long coins) {
	}

	@Override
	public void OnRequestBuyinResult(int seatID, int chips, long coins, int userID) {
	}

	@Override
	public void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable) {
	}

	@Override
	public void OnJoinSeatS2All(CProfileData player) {
	}

	@Override
	public void OnGameBegin(ArrayList<Byte> seatIDList, ITXSocketManager.Poker poker1, ITXSocketManager.Poker poker2, byte hostSeatID, int bigBlind, int smallBlind, byte bigBlindSeatID, byte smallBlindSeatID) {
	}

	@Override
	public void OnUserLeaveSeat(int seatID, int userID) {
	}

	@Override
	public void OnNewPoker(byte pokerType, int totalCoinInTable, ArrayList<ITXSocketManager.Poker> pokerList) {
	}

	@Override
	public void OnRequestACMD(int seatID, int userID, int totalChips, int chips, byte cmdType, int minValue, int maxValue) {
	}

	@Override
	public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID, int leftChip) {
	}

	@Override
	public void OnGameResult(ITXSocketManager.GameResult gameResult) {
	}

	/**
	 * Session, error and device-login events end here for GameLogic as well; a screen that must
	 * react has to register its own observer.
	 */
	@Override
	public void OnSessionExpire() {
	}

	@Override
	public void OnErrorMessage(byte type, String description) {
	}

	@Override
	public void OnLoginInAnotherDevice() {
	}

	@Override
	public void OnReconnect(byte result, int seatId) {
	}

	@Override
	public void OnUserLeaveTable() {
	}

	@Override
	public void OnBuyCredit(String htmlUri) {
	}

	@Override
	public void OnChat(int userID, int seatID, String data, String name) {
	}

	@Override
	public void OnQuickJoin(int result, int seatID) {
	}

	/**
	 * The profile details arrive as separate arguments and are discarded here.
	 */
	@Override
	public void OnGetUserInfo(String nickName, int userID, float level, long coins, int handsPlayed, int handsWon, int sitWon, String regTime, int biggestPotWon, String gps, int currentGift, ArrayList<ITXSocketManager.Poker> pokerList) {
	}

	@Override
	public void onAddFriendResult(int result, String error) {
	}

	@Override
	public void onJoinSitNGo(byte result, int seatID, String error) {
	}

	@Override
	public void onBuyGiftS2All(int senderUserID, int senderSeatID, int getUserID, int getSeatID, int giftID) {
	}

	@Override
	public void onGetMyCoinInfo(long coins) {
	}

	@Override
	public void onSitNGoResult(byte result, byte prizeNum, int prize) {
	}

	@Override
	public void OnHtmlMessage(String uri) {
	}

	@Override
	public void onRecvStarterBonus(String title, String content, int chips) {
	}

	@Override
	public void onNewNotification(int count) {
	}

	@Override
	public void onGameServerStopMessage(String reason) {
	}

	/**
	 * The six network-state callbacks below, plus onNetStateChange at the end, are all no-ops here
	 * and in GameLogic.
	 */
	@Override
	public void OnNetLostConnection() {
	}

	@Override
	public void OnNetConnected() {
	}

	@Override
	public void OnNetConnecting() {
	}

	@Override
	public void OnNetReconnecting() {
	}

	@Override
	public void OnNetReconnected() {
	}

	@Override
	public void OnNetUnconnected() {
	}

	@Override
	public void OnPacketError() {
	}

	@Override
	public void onMessage(int unreadCount) {
	}

	@Override
	public void onRequestAnte(int uid, int sid, int time, int timestamp) {
	}

	@Override
	public void onAnte(int uid, int sid, int chip, int type) {
	}

	@Override
	public void onNewHand(int dealer, int[] players) {
	}

	/**
	 * Last of the interface's callbacks; adding one to TXNetworkObserver requires an empty body
	 * here too, or this class no longer compiles.
	 */
	@Override
	public void onNetStateChange(int status) {
	}
}
