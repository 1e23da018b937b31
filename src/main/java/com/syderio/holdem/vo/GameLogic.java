/*
 * Adapts table socket callbacks into engine data objects: each overridden callback copies its
 * arguments into a fresh event object and passes it through send to the application queue. Only
 * the fields the engine's objects carry are copied, so some arguments are dropped. Callbacks not
 * overridden fall through to the inherited no-ops.
 */
package com.syderio.holdem.vo;

import com.syderio.data.CProfileData;
import com.syderio.netty.EmptyTXNetworkObserver;
import com.syderio.network.ITXSocketManager;
import com.syderio.pokerengin.HoldemApplication;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.event.AnteData;
import com.syderio.ui.event.BuyGiftData;
import com.syderio.ui.event.BuyInData;
import com.syderio.ui.event.ChatData;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.EndGameData;
import com.syderio.ui.event.JoinSeatAllData;
import com.syderio.ui.event.JoinSeatData;
import com.syderio.ui.event.LeavSeatData;
import com.syderio.ui.event.NewGameData;
import com.syderio.ui.event.NewHandData;
import com.syderio.ui.event.PlayerActionData;
import com.syderio.ui.event.RequestAnteData;
import com.syderio.ui.event.RequestBuyinData;
import com.syderio.ui.event.RequestCmdData;

import java.util.ArrayList;

/**
 * Turns the table callbacks into the data objects the engine reads and queues each one in the
 * application, which hands them to the table screen on the main thread. Callbacks the engine has
 * no data object for are left to the empty observer.
 */
public class GameLogic extends EmptyTXNetworkObserver {

	/**
	 * The application takes an array, so each event is wrapped alone; one callback yields exactly
	 * one queued object.
	 */
	private void send(DataObject dataObject) {
		HoldemApplication.getInst().listenerDataObjectReciver(new DataObject[] { dataObject });
	}

	@Override
	public void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable) {
		// The table snapshot has no dedicated event class, so it travels as a generic TABLE_DATA
		// object under the "table" key, wrapped in a TableData whose lastBetChips starts at 0 and
		// baseSmallBlind at -1.
		TableData tableData = new TableData();
		tableData.gameTable = gameTable;
		DataObject d = new DataObject(DataObject.DataTypes.TABLE_DATA);
		d.data.put("table", tableData);
		send(d);
	}

	@Override
	public void OnGameBegin(ArrayList<Byte> seatIDList, ITXSocketManager.Poker poker1, ITXSocketManager.Poker poker2, byte hostSeatID, int bigBlind, int smallBlind, byte bigBlindSeatID, byte smallBlindSeatID) {
		NewGameData d = new NewGameData();
		d.seatIDList = seatIDList;
		d.poker1 = poker1;
		d.poker2 = poker2;
		d.hostSeatID = hostSeatID;
		d.bigBlind = bigBlind;
		d.smallBlind = smallBlind;
		d.bigBlindSeatID = bigBlindSeatID;
		d.smallBlindSeatID = smallBlindSeatID;
		send(d);
	}

	@Override
	public void OnNewPoker(byte pokerType, int totalCoinInTable, ArrayList<ITXSocketManager.Poker> pokerList) {
		// Board cards are queued as a DataObject.EndRound, and the pot total rides along with
		// them.
		DataObject.EndRound d = new DataObject.EndRound();
		d.pokerType = pokerType;
		d.totalCoinInTable = totalCoinInTable;
		d.pokerList = pokerList;
		send(d);
	}

	@Override
	public void OnJoinSeat(int result, int seatID, String error) {
		// The error text is not forwarded; the engine sees only result and seatID.
		JoinSeatData d = new JoinSeatData();
		d.result = result;
		d.seatID = seatID;
		send(d);
	}

	/**
	 * The player's own sitting arrives twice: as the reply to the seat request (OnJoinSeat, which
	 * seats DataCenter.profile) and as this broadcast. The engine adds every JOIN_SEAT_ALL without
	 * looking for duplicates, so the broadcast about the player himself is not passed on.
	 */
	@Override
	public void OnJoinSeatS2All(CProfileData player) {
		// Compared by userID, so this reads DataCenter.profile, which must be set before the table
		// starts sending.
		if (player.userID == DataCenter.profile.userID) {
			return;
		}
		JoinSeatAllData d = new JoinSeatAllData();
		d.profile = player;
		send(d);
	}

	@Override
	public void OnUserLeaveSeat(int seatID, int userID) {
		LeavSeatData d = new LeavSeatData();
		d.seatID = seatID;
		d.userID = userID;
		send(d);
	}

	@Override
	public void OnRequestACMD(int seatID, int userID, int totalChips, int chips, byte cmdType, int minValue, int maxValue) {
		// totalChips is not copied; only the acting player's current chips and the allowed min and
		// max reach the engine.
		RequestCmdData d = new RequestCmdData();
		d.seatID = seatID;
		d.userID = userID;
		d.chips = chips;
		d.cmdType = cmdType;
		d.minValue = minValue;
		d.maxValue = maxValue;
		send(d);
	}

	@Override
	public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID, int leftChip) {
		// userID is not copied, so the engine identifies the actor by seatID alone.
		PlayerActionData d = new PlayerActionData();
		d.seatID = seatID;
		d.cmdID = cmdID;
		d.coin = coin;
		d.leftChip = leftChip;
		send(d);
	}

	@Override
	public void OnRequestBuyinResult(int seatID, int chips, long coins, int userID) {
		BuyInData d = new BuyInData();
		d.seatID = seatID;
		d.userID = userID;
		d.chips = chips;
		d.coins = coins;
		send(d);
	}

	@Override
	public void OnRequestBuyin(int minBuyin, int maxBuyin, long coins) {
		RequestBuyinData d = new RequestBuyinData();
		d.minBuyin = minBuyin;
		d.maxBuyin = maxBuyin;
		d.coins = coins;
		send(d);
	}

	@Override
	public void OnGameResult(ITXSocketManager.GameResult gameResult) {
		EndGameData d = new EndGameData();
		d.gameResult = gameResult;
		send(d);
	}

	@Override
	public void onBuyGiftS2All(int senderUserID, int senderSeatID, int getUserID, int getSeatID, int giftID) {
		// Both user IDs are dropped; the engine gets only the two seats and the gift.
		BuyGiftData d = new BuyGiftData();
		d.getSeatID = getSeatID;
		d.senderSeatID = senderSeatID;
		d.giftID = giftID;
		send(d);
	}

	@Override
	public void OnChat(int userID, int seatID, String data, String name) {
		ChatData d = new ChatData();
		d.seatID = seatID;
		d.userID = userID;
		d.text = data;
		d.name = name;
		send(d);
	}

	@Override
	public void onNewHand(int dealer, int[] players) {
		// The players array is handed over as is, so the engine holds the same array the caller
		// passed.
		NewHandData d = new NewHandData();
		d.dealer = dealer;
		d.players = players;
		send(d);
	}

	@Override
	public void onRequestAnte(int uid, int sid, int time, int timestamp) {
		// uid and timestamp are dropped; only the seat and the time value are queued.
		RequestAnteData d = new RequestAnteData();
		d.sid = sid;
		d.time = time;
		send(d);
	}

	@Override
	public void onAnte(int uid, int sid, int chip, int type) {
		// Unlike the ante request, every argument here is forwarded.
		AnteData d = new AnteData();
		d.uid = uid;
		d.sid = sid;
		d.chip = chip;
		d.type = type;
		send(d);
	}
}
