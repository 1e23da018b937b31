/*
 * Connects one poker table's server traffic to a single TXNetworkObserver. Outgoing requests go
 * through MessageCenter as small string maps. Incoming GAME notifies arrive in on(), are filtered
 * to the current table, and are decoded from JSON into observer calls, updating the shared
 * DataCenter.profile for this client's seat, chips, coins, level and gift along the way. Callers
 * register an observer, call initalManager to subscribe, then join through joinTable, quickJoin or
 * joinSitNGo, whose reply sets the table id that on() filters by. Replies to single requests come
 * back to one-off GameListeners rather than through on().
 */
package com.syderio.pokerking.api;

import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.data.CProfileData;
import com.syderio.netty.EmptyTXNetworkObserver;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.Packet;
import com.syderio.network.TXNetworkObserver;
import com.syderio.pokerking.util.DataCenter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏网络接口的实现，通过MessageCenter
 *
 */
public class GameSocketManager2 implements ITXSocketManager, GameListener {
	/**
	 * Volatile so that a swap made by registerDelegate or unregisterDelegate is seen by the
	 * listener callbacks that read it. It holds the shared empty observer instead of null before
	 * registration and after unregistration, so no observer call below needs a null check.
	 */
	private volatile TXNetworkObserver observer = EmptyTXNetworkObserver.EMPTY_TX_NETWORK_OBSERVER;
	private int seatId = -1;
	/**
	 * Table id taken from the join reply in onJoinTable; it is null before that and after
	 * initalManager, and on() then drops every GAME event. It is also sent as the "t" value of
	 * table requests, where getMap turns null into an empty string.
	 */
	private String tableId;
	public static final int CMD = 0x50;

	@Override
	public void on(GameEvent evt) {
		try {
			// Only notify events of type GAME are table traffic; the body's numeric "code" is
			// copied onto the event before the switch reads it back through getCode.
			if (evt.isNotify() && evt.getType().equals("GAME")) {
				JSONObject obj = evt.getJsonObj();
				evt.setCode(obj.getIntValue("code"));
				String tid = obj.getString("tid");
				// Events for any other table are ignored. A body without "tid" makes tid null and
				// this line throws, which the catch below logs, so nothing is dispatched.
				if (!tid.equals(this.tableId))return;
				switch (evt.getCode()) {
				case 102:	// 消息:信息 广播:不广播
				{
					_newPoker(evt);
				}
					break;
				case 100:// 游戏开始
				{
					_gameBegin(evt);
				}
					break;
				case 104:	// 消息:行为 广播:不广播
				{
					_forwardACmd(evt);
				}
					break;
				case 103:	// 消息:行为 广播:不广播 （需要用户操作）
				{
					_requestACmd(evt);
				}
					break;

				case 105:// 游戏结束数据
				{
					_gameResult(evt);
				}
					break;
				case 134:// 花费积分购买筹码
				{
					_buyCredit(evt);
				}
					break;

				case 133:	// 消息:信息 广播:广播
					_userLeaveSeat(evt);
					break;
				
			
				case 152:// 赛事模式中的所有比赛结果
				{
					_sitAndGoResult(evt);
				}
					break;

				
				
				case 97:	// 消息:行为 广播:广播 (坐下消息)
				{
					_joinSeat(evt);
				}
					break;
				
				case 150:{			
					_buyGift(evt);			
				}
			    	    break;
			    	    
				case 117:
					_chat(evt);
					break;
					
				// Buy-in limits go straight to the observer with no helper: min and max as ints,
				// the player's coins as a long.
				case 112:
				{
					int minBuyin = obj.getIntValue("min");
					int maxBuyin = obj.getIntValue("max");
					long coins = obj.getLongValue("coin");
					observer.OnRequestBuyin(minBuyin, maxBuyin, coins);
				}
					break;
					
				case 114:
								_requestBuyIn(evt);

					break;
				case 131://AlARM, another device login
					observer.OnLoginInAnotherDevice();
					break;
				case 258:
					_requestAnte(evt);
					break;
				case 259:
					_anteResult(evt);
					break;

				default:
					break;
				}
			} else {					
				if(evt.isNotify()){			
					if(evt.getType().endsWith("SERVERSTOP")){
						_serverStop(evt);
					}else if(evt.getType().endsWith("NEWMSG")){
						_message(evt);
					}
				}
				if(evt.getType().equals("CLOSE")){
					observer.OnNetLostConnection();
				}else if(evt.getType().equals("IO_ERROR")){
					observer.OnNetUnconnected();
				}
			}
		} catch (Exception e) {
			Log.e("Game_socket", e.getMessage(), e);
		}
	}
	

	private void _ping(Packet p) throws IOException {
		
		
	}
	
	private void _message(GameEvent evt) throws IOException {
		int unreadCount = evt.getJsonObj().getIntValue("unread");
		observer.onMessage(unreadCount);
	}
	
	private void _serverStop(GameEvent evt) throws IOException {
		String reason = evt.getJsonObj().getString("msg");
		observer.onGameServerStopMessage(reason);
	}

	/**
	 * A finished sit-and-go ends this client's seat, so profile.seatID returns to -1 before the
	 * observer gets the result, rank and prize; the result code is narrowed to a byte.
	 */
	private void _sitAndGoResult(GameEvent evt) throws IOException {
		JSONObject obj = evt.getJsonObj();
		DataCenter.profile.seatID = -1;
		byte result = (byte)evt.getResult();
		byte prizeNum = obj.getByteValue("rank");
		int prize = obj.getIntValue("prize");
		observer.onSitNGoResult(result, prizeNum, prize);
	}

	private void _buyGift(GameEvent evt) {
		JSONObject obj = evt.getJsonObj();
		int senderUserID = obj.getIntValue("sender");
		int senderSeatID = obj.getIntValue("sseat");
		int getUserID = obj.getIntValue("receiver");
		int getSeatID = obj.getIntValue("rseat");
		int giftID = obj.getIntValue("gift");

		// The gift becomes the profile's gift only when this client is the receiver; every gift is
		// still reported to the observer.
		if (getUserID == DataCenter.profile.userID)
			DataCenter.profile.giftID = giftID;
		observer.onBuyGiftS2All(senderUserID, senderSeatID, getUserID, getSeatID, giftID);
	}

	private void _chat(GameEvent evt) throws IOException {


		JSONObject obj = evt.getJsonObj();
		int userID = obj.getIntValue("uid");
		int seatID = obj.getIntValue("seat");
		String text = obj.getString("text");
		String name = obj.getString("name");
		observer.OnChat(userID, seatID, text, name);
	}

	private void _buyCredit(GameEvent evt) throws IOException {

		observer.OnBuyCredit(null);
	}
	
	
	/**
	 * Builds one Winner per entry of "players", reading cards, hand kind and chosen cards only
	 * when "show" is true. A kind outside 0..9 reports OnPacketError and returns without
	 * OnGameResult, discarding winners built so far, though a level already copied for this
	 * client's seat stays on the profile.
	 */
	private void _gameResult(GameEvent evt) throws IOException {
		JSONObject obj = evt.getJsonObj();
		
		GameResult gr = new GameResult();
		byte isNeedShowPoker = (byte)(obj.getBoolean("show")?1:0);
		int totalChip = obj.getIntValue("total");
		JSONArray players = obj.getJSONArray("players");
		gr.playerCount = (byte)players.size();
		gr.isNeedShowPoker = isNeedShowPoker;
		gr.totalChip = totalChip;
		for (int i = 0; i < gr.playerCount; ++i) {
			JSONObject item = players.getJSONObject(i);
			int seatID = item.getIntValue("seat");
			int winChip = item.getIntValue("win");
			int leftChip = item.getIntValue("leftchip");
			float level = item.getFloatValue("level");
			Winner winner = new Winner();
			winner.seatID = seatID;
			winner.winChip = winChip;
			winner.leftChip = leftChip;
			winner.level = level;
			// The profile's level follows the server's figure for whichever entry sits in this
			// client's seat.
			if(winner.seatID == DataCenter.profile.seatID){				
				DataCenter.profile.level = level;				
			}
			if (isNeedShowPoker == 1) {
				winner.kind = item.getByteValue("kind");
				if (winner.kind < 0 || winner.kind > 9) {
					observer.OnPacketError();
					return;
				}
				JSONObject card1 = item.getJSONObject("card1");
				JSONObject card2 = item.getJSONObject("card2");
				byte pokeStyle1 = card1.getByteValue("style");
				byte poke1 = card1.getByteValue("num");
				byte pokeStyle2 = card2.getByteValue("style");				
				byte poke2 = card2.getByteValue("num");
				winner.poker1 = new Poker();
				winner.poker2 = new Poker();
				winner.poker1.pokerNum = poke1;				
				winner.poker1.pokerStyle = pokeStyle1;
				winner.poker2.pokerNum = poke2;
				winner.poker2.pokerStyle = pokeStyle2;
				// select is a bitmask over card positions 0..6, and bit t set adds t to
				// selectPokerIDs. For example, select 19 (binary 0010011) gives positions 0, 1 and
				// 4. Bit 7 is never looked at.
				byte selectPoker = item.getByteValue("select");				
				for (int t = 0; t < 7; ++t) {
					byte temp = selectPoker;
					temp >>= t;
					temp &= 1;
					if (temp == 1) {
						winner.selectPokerIDs.add(t);
					}
				}
				
			}
			gr.winners.add(winner);
		}

	
		observer.OnGameResult(gr);
	}


	/**
	 * Nothing is stored locally; the action, its chip amount and the actor's remaining chips go
	 * straight to the observer.
	 */
	private void _forwardACmd(GameEvent evt) throws IOException {
		

		JSONObject obj = evt.getJsonObj();
		byte cmdID = obj.getByteValue("cmd");
		int coin = obj.getIntValue("chip");
		int seatID = obj.getIntValue("seat");
		int userID = obj.getIntValue("uid");
		int leftChip = obj.getIntValue("leftchip");
		observer.OnForwardACMD(cmdID, coin, seatID, userID, leftChip);
	}

	/**
	 * Prompts the observer for this seat's action, with min and max bounding the chip amount; no
	 * local state changes.
	 */
	private void _requestACmd(GameEvent evt) throws IOException {
		

		JSONObject obj = evt.getJsonObj();
		int seatID = obj.getIntValue("seat");
		int userID = obj.getIntValue("uid");
		int totalChips = obj.getIntValue("totalbet");
		int chips = obj.getIntValue("chip");
		byte cmdType = obj.getByteValue("cmd");
		int minValue = obj.getIntValue("min");
		int maxValue = obj.getIntValue("max");
		observer.OnRequestACMD(seatID, userID, totalChips, chips, cmdType, minValue, maxValue);
	}

	private void _newPoker(GameEvent evt) throws IOException {
		

		JSONObject obj = evt.getJsonObj();
		byte pokerType = obj.getByteValue("type");
		JSONArray cards = obj.getJSONArray("cards");
		ArrayList<Poker> pokerList = new ArrayList<Poker>();
		int pokerCount ;
		// Type 1 carries three cards and every other type carries one, so "cards" must hold at
		// least that many. A shorter array throws from getJSONObject, and on() logs it.
		if(pokerType == 1)
			pokerCount = 3;
		else
			pokerCount = 1;
		for (int i = 0; i < pokerCount; ++i) {
			JSONObject item = cards.getJSONObject(i);
			Poker poker = new Poker();
			poker.pokerStyle = item.getByteValue("style");
			poker.pokerNum = item.getByteValue("num");

			// Type must be 1..5, suit 1..4 and rank 2..14. The first failing card reports
			// OnPacketError and drops the whole event, including cards already read; the type is
			// only checked once a card has been read.
			if (pokerType > 5 || pokerType < 1 
					|| poker.pokerStyle > 4 || poker.pokerStyle < 1 
					|| poker.pokerNum < 2 || poker.pokerNum > 14) {
				observer.OnPacketError();
				return;
			}
			pokerList.add(poker);
		}
		int totalCoinInTable = obj.getIntValue("tablechip");
		observer.OnNewPoker(pokerType, totalCoinInTable, pokerList);
	}

	/**
	 * When the user leaving is this client, seat resets to -1 and table chips to 0 before the
	 * observer is told; any other user only triggers the notification.
	 */
	private void _userLeaveSeat(GameEvent evt) throws IOException {
	


		JSONObject obj = evt.getJsonObj();
		int seatID = obj.getIntValue("seat");
		int userID = obj.getIntValue("uid");
		
		if (userID == DataCenter.profile.userID) {

			DataCenter.profile.seatID = -1;
			DataCenter.profile.chips = 0;
		}
		observer.OnUserLeaveSeat(seatID, userID);
	}
	
	/**
	 * Reads the remaining coin balance as a long, stores it on the profile and clears seat and
	 * chips before notifying the observer.
	 */
	private void _userLeaveTable(Packet p) throws IOException {
		long coins = p.readLong();
		
	
		DataCenter.profile.seatID = -1;			
		DataCenter.profile.coins  = coins;
		
		DataCenter.profile.chips  = 0;			
		observer.OnUserLeaveTable();
	}

	/**
	 * Both hole cards are range-checked first (suit 0..4, rank 0..14); a bad card means
	 * OnPacketError and no game-begin call. "players" holds plain seat ids.
	 */
	private void _gameBegin(GameEvent evt) throws IOException {
		JSONObject obj = evt.getJsonObj();
		JSONObject card1 = obj.getJSONObject("card1");
		JSONObject card2 = obj.getJSONObject("card2");
		byte pokeStyle = card1.getByteValue("style");
		byte pokeNum = card1.getByteValue("num");
		byte pokeStyle1 = card2.getByteValue("style");
		byte pokeNum1 = card2.getByteValue("num");
		int bigBlind = obj.getIntValue("bb");
		int smallBlind = obj.getIntValue("sb");
		byte hostSeatID = obj.getByteValue("dealer");
		byte bigBlindSeatID = obj.getByteValue("bigger");
		byte smallBlindSeatID = obj.getByteValue("smaller");
		Poker poker1 = new Poker();
		Poker poker2 = new Poker();
		poker1.pokerNum = pokeNum;
		poker1.pokerStyle = pokeStyle;
		poker2.pokerNum = pokeNum1;
		poker2.pokerStyle = pokeStyle1;
		if (poker1.pokerStyle > 4 || poker1.pokerStyle < 0 || poker1.pokerNum < 0 || poker1.pokerNum > 14 || poker2.pokerStyle > 4 || poker2.pokerStyle < 0 || poker2.pokerNum < 0 || poker2.pokerNum > 14) {	
			observer.OnPacketError();
			return;

		}
		JSONArray users = obj.getJSONArray("players");
		ArrayList<Byte> seatIDList = new ArrayList<Byte>();
		for (int i = 0; i < users.size(); ++i) {
			byte seatID = users.getByteValue(i);
			seatIDList.add(seatID);
		}
		observer.OnGameBegin(seatIDList, poker1, poker2, hostSeatID,
				bigBlind, smallBlind, bigBlindSeatID, smallBlindSeatID);
		
		// Once the observer is told, a hand dealt to this client's seat is counted by
		// HoldemSocketApi. The cast to byte matches the Byte elements of the list.
		if(seatIDList.contains((byte)DataCenter.profile.seatID)){			
			HoldemSocketApi.getInst().addPlayCount();
		}
	}

	/**
	 * Result 1 carries a seat id, stored on the profile only when it is in 0..4. Result 3 is
	 * reported with seat -2 and any other result with -1.
	 */
	private void _quickJoinSeat(Packet p) throws IOException {		
		
		byte result = p.readByte();
		int seatID = -1;
		if (result == 1) {
			seatID = p.readInt();
			if (seatID >= 0 && seatID < 5)
				DataCenter.profile.seatID = seatID;
		} else if (result == 3)
			seatID = -2;
		observer.OnQuickJoin(result, seatID);
	}

	/**
	 * Builds a profile for whoever sat down, with zero chips and bets. If it is this client, the
	 * shared profile takes the same coins, gift, level, name and VIP flag, with device set to 1
	 * and isMySelf true; its seatID is not changed here.
	 */
	private void _joinSeat(GameEvent evt) throws IOException {		
		JSONObject obj = evt.getJsonObj();
		String nickName = obj.getString("name");
		int userID = obj.getIntValue("uid");
		byte device = obj.getByteValue("device");
		float level = obj.getFloatValue("level");
		long coins = obj.getLongValue("coin");
		int seatID = obj.getIntValue("seat");
		int giftID = obj.getIntValue("gift");	
		String gps = obj.getString("gps");
		CProfileData player = new CProfileData();
		player.betChips = 0;
		player.chips = 0;
		player.coins = coins;
		player.device = device;
		player.giftID = giftID;
		player.gps = gps;
		player.level = level;
		player.seatID = seatID;
		player.userID = userID;
		player.userName = nickName;
		player.isVIP = obj.getBooleanValue("vip");
		if (userID == DataCenter.profile.userID) {			
			DataCenter.profile.betChips = 0;
			DataCenter.profile.chips = 0;
			DataCenter.profile.coins = coins; 
			DataCenter.profile.device = 1;
			DataCenter.profile.giftID = giftID;
			DataCenter.profile.isMySelf = true;
			DataCenter.profile.level = level;
			DataCenter.profile.userName = nickName;
			DataCenter.profile.isVIP = obj.getBooleanValue("vip");
		}		
		observer.OnJoinSeatS2All(player);
	}

	/**
	 * Only this client's coin balance is updated from the message; the seat's chips are passed to
	 * the observer without being stored.
	 */
	private void _requestBuyIn(GameEvent evt) {
		JSONObject obj = evt.getJsonObj();
		int seatID = obj.getIntValue("seat");
		int chips = obj.getIntValue("chip");
		long coins = obj.getLongValue("coin");
		int userID = obj.getIntValue("uid");
		if (userID == DataCenter.profile.userID){
			DataCenter.profile.coins = coins;
		}
		observer.OnRequestBuyinResult(seatID, chips, coins, userID);
	}
	
	/**
	 * A request that carries "players" also starts a hand, so onNewHand is reported first with the
	 * dealer. If the request names this client, ante() is sent back at once, before onRequestAnte.
	 */
	private void _requestAnte(GameEvent evt){
		JSONObject obj = evt.getJsonObj();
		int seatID = obj.getIntValue("seat");
		int userID = obj.getIntValue("uid");		
		int time = obj.getIntValue("time");
		int timestamp = obj.getIntValue("timestamp"); 
		if(obj.containsKey("players")){
			JSONArray ids = obj.getJSONArray("players");
			int[] players = new int[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				players[i] = ids.getIntValue(i);
			}
			int dealer = obj.getIntValue("dealer");
			observer.onNewHand(dealer, players);
		}
		
		
		if (userID == DataCenter.profile.userID){
			ante();
		}
			observer.onRequestAnte(userID, seatID, time, timestamp);
	}
	
	private void _anteResult(GameEvent evt){
		JSONObject obj = evt.getJsonObj();
		int seatID = obj.getIntValue("seat");
		int userID = obj.getIntValue("uid");
		int chips = obj.getIntValue("chip");
		int type = obj.getIntValue("type");
		observer.onAnte(userID, seatID, chips, type);
	}
	
	
	
	@Override
	public void getMyCoins() {
		
		
		
	}

	//--------------------------------------------------------------------------
	// 以下是接口函数
	//--------------------------------------------------------------------------
	@Override
	public void registerDelegate(TXNetworkObserver ob) {
		
		// Only swaps the observer; initalManager makes the subscriptions.
		observer = ob;
	}
	
	/**
	 * The argument is not used. Table, message and connection listeners are removed, and the empty
	 * observer then replaces whichever observer is current.
	 */
	@Override
	public void unregisterDelegate(TXNetworkObserver ob) {
		
		MessageCenter.getInst().dropNotify(this);
		HoldemSocketApi.getInst().getGameSocket().removeListener("CLOSE", this);
		HoldemSocketApi.getInst().getGameSocket().removeListener("IO_ERROR", this);		
		observer = EmptyTXNetworkObserver.EMPTY_TX_NETWORK_OBSERVER;
	}

	/**
	 * Must run before joining. It clears tableId so that GAME events from an earlier table are
	 * ignored until a join reply arrives, resets the probe flag, and subscribes this object to
	 * table and new-message notifies and to the socket's CLOSE and IO_ERROR events.
	 */
	@Override
	public void initalManager() {
		
		this.tableId = null;
		checking = 0;
		MessageCenter.getInst().askTableNotify(this);
		MessageCenter.getInst().askNewMessageNotify(this);
		HoldemSocketApi.getInst().getGameSocket().addListener("CLOSE", this);
		HoldemSocketApi.getInst().getGameSocket().addListener("IO_ERROR", this);
	}


	/**
	 * No socket work happens here: the observer is told it is connected and true is returned. The
	 * two methods below do the same, and the friend-game variant does not use its IP or port.
	 */
	@Override
	public boolean connectNormalGameServer() {
		
		observer.OnNetConnected();
		return true;
	}
	
	@Override
	public boolean connectSitNGoServer() {
		
		observer.OnNetConnected();
		return true;
	}

	@Override
	public boolean connectFriendGameServer(String strIP, int port) {
		observer.OnNetConnected();
		return true;
	}

	@Override
	public void disconnect() {
				
		
	}
	/**
	 * Turns alternating key and value arguments into a string map, so the count must be even or
	 * the last key reads past the array and throws. A null value becomes an empty string; for
	 * example, getMap("t", 7, "c", null) gives t=7 and an empty c.
	 */
	private Map<String, String> getMap(Object... params) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i].toString(), params[i + 1] == null ? "" : params[i + 1].toString());
		}
		return map;
	}

	@Override
	public void reconnect() {
		// The reply's result byte and seat go to the observer only; the profile is left unchanged.
		MessageCenter.getInst().askReConnect(new GameListener() {
			@Override
			public void on(GameEvent evt) {
				JSONObject obj = evt.getJsonObj();
				byte result = obj.getByteValue("result");
				int seatId = obj.getIntValue("seat");
				observer.OnReconnect(result, seatId);
			}
		});
	}

	/**
	 * 1 while a time probe sent by check() awaits its reply, 0 otherwise.
	 */
	private volatile int checking = 0;
	@Override
	public void joinTable(int tableID) {
		// Any result other than 1 reports the server's error code. On success OnJoinTable is
		// reported first; then onJoinTable records tableId and sends the full table state.
		MessageCenter.getInst().askJoinTable(getMap("t", "" + tableID), new GameListener() {
			@Override
			public void on(GameEvent evt) {
				int result = evt.getResult();
				if (result != 1) {
					String error = evt.getErrorCode();
					observer.OnJoinTable(result, error);
				} else {
					observer.OnJoinTable(result, null);
					onJoinTable(evt);
				}
			}
		});
	}
	
	/**
	 * Used by the joinTable, quickJoin and joinSitNGo replies, whose bodies carry the same table
	 * snapshot: users, community cards, pot, blinds and special seats. Setting tableId here is
	 * what lets on() accept this table's events.
	 */
	private void onJoinTable(GameEvent evt) {
		tableId = evt.getJsonObj().getString("tid");
		GameTable gameTable = new GameTable();
		JSONObject obj = evt.getJsonObj();
		JSONArray users = obj.getJSONArray("users");
		for (int i = 0; i < users.size(); ++i) {
			JSONObject item = users.getJSONObject(i);
			String name = item.getString("name");
			int userID = item.getIntValue("uid");
			byte device = item.getByteValue("device");
			float level = item.getFloatValue("level");
			long coins = item.getLongValue("coin");			
			int chips = item.getIntValue("chip");
			int betChips = item.getIntValue("bet");
			int seatID = item.getIntValue("seat");
			String gps = item.getString("gps");
			byte playerStatus = item.getByteValue("status");
			int giftID = item.getIntValue("gift");
			CProfileData user = new CProfileData();
			user.userName = name;
			user.userID = userID;
			user.device = device;			
			user.chips = chips;
			user.betChips = betChips;
			user.seatID = seatID;
			user.status = playerStatus;
			user.level = level;
			user.coins = coins;
			user.giftID = giftID;	
			user.gps = gps;
			user.isVIP = item.getBooleanValue("vip");
			gameTable.userList.add(user);
		}
		JSONArray cards = obj.getJSONArray("cards");
		for(int x = 0; x < cards.size(); x++ ){
			JSONObject item = cards.getJSONObject(x);
			byte pokerStyle = item.getByteValue("style");
			byte pokerNum = item.getByteValue("num");
			Poker poker = new Poker();
			poker.pokerNum = pokerNum;
			poker.pokerStyle = pokerStyle;
			gameTable.pokerList.add(poker);
		}
		int totalCoinInTable = obj.getIntValue("tablechip");
		gameTable.totalCoinInTable = totalCoinInTable;

		gameTable.minBlind = obj.getIntValue("sb");
		gameTable.maxBlind = obj.getIntValue("bb");

		gameTable.sbSeatID = obj.getByteValue("smaller");
		gameTable.bbSeatID = obj.getByteValue("bigger");
		gameTable.dealerSeatID = obj.getByteValue("dealer");
		gameTable.supportMaxPlayer = obj.getIntValue("maxplayer");
		gameTable.waitingTime = obj.getIntValue("speed");
		// A missing "style" key defaults to 1.
		gameTable.style = obj.containsKey("style")?obj.getIntValue("style"):1;

		
		// "me" holds this client's two hole cards; without it, poker1 and poker2 stay as GameTable
		// leaves them.
		if (obj.containsKey("me")) {
			JSONObject me = obj.getJSONObject("me");			
			Poker poker1 = new Poker();
			Poker poker2 = new Poker();
			JSONObject card1 = me.getJSONObject("card1");
			JSONObject card2 = me.getJSONObject("card2");
			poker1.pokerStyle = card1.getByteValue("style");
			poker1.pokerNum = card1.getByteValue("num");
			poker2.pokerStyle = card2.getByteValue("style");
			poker2.pokerNum = card2.getByteValue("num");
			gameTable.poker1 = poker1;
			gameTable.poker2 = poker2;
		}
		observer.OnGetGameTableInfo(gameTable);
	}

	@Override
	public void joinSeat(int seatID) {
		// Result 1 puts the confirmed seat on the profile with zero chips. Any other result
		// reports seat 0 and the server's error text.
		MessageCenter.getInst().askJoinSeat(getMap("s", "" + seatID), new GameListener() {
			@Override
			public void on(GameEvent evt) {
				JSONObject obj = evt.getJsonObj();
				int result = obj.getIntValue("result");
				if(result == 1){
					int seatID = obj.getIntValue("seat"); 
					DataCenter.profile.seatID = seatID;
					DataCenter.profile.chips = 0;
					observer.OnJoinSeat(result, seatID, null);
				}
				else{
					String error = obj.getString("error");
					observer.OnJoinSeat(result, 0, error);
				}
			}
		});
	}

	@Override
	public void requestBuyin(int coin) {

		// Only a failed buy-in is handled, by treating the client as stood up (seat -1, chips 0).
		// On success this listener does nothing.
		MessageCenter.getInst().askBuyin(
			getMap("c", coin), new GameListener() {
				@Override
				public void on(GameEvent evt) {
					if (evt.getResult() != 1) {

						int seatID = DataCenter.profile.seatID;
						int userID = DataCenter.profile.userID;
						if (userID == DataCenter.profile.userID) {
							DataCenter.profile.seatID = -1;
							DataCenter.profile.chips = 0;
						}
						// 这个不可能出现userid不是自己userid的情况
					}	
								}
			});
	}

	@Override
	public void quickJoin(final int rangeType, final byte supportPlayer) {
		// Result 1 takes this client's seat from "myseat" and parses the table snapshot; result 3
		// gives seat -2 and other failures give -1. OnQuickJoin and OnJoinSeat are both reported
		// for every result.
		MessageCenter.getInst().askQuickJoin(getMap("r", rangeType, "m", supportPlayer), new GameListener() {
			@Override
			public void on(GameEvent evt) {
				
				
				byte result = (byte)evt.getResult();
				int seatID = -1;
				if (result == 1) {					
						seatID = evt.getJsonObj().getIntValue("myseat");
						DataCenter.profile.seatID = seatID;
				}else if(result == 3){
					seatID = -2;
				}
				if(result == 1){
					onJoinTable(evt);
				}
				observer.OnQuickJoin(result, seatID);
				observer.OnJoinSeat(result, seatID, null);
			}
		});
	}

	@Override
	public void userLeaveTable() {		
	
		// Seat and chips are cleared at once and again when the reply arrives, which is also when
		// OnUserLeaveTable fires.
		MessageCenter.getInst().askLeave(getMap("t", tableId), new GameListener() {
			@Override
			public void on(GameEvent evt) {
				DataCenter.profile.seatID = -1;			
				DataCenter.profile.chips = 0;
				observer.OnUserLeaveTable();
				}
		});
		DataCenter.profile.seatID = -1;			
		DataCenter.profile.chips = 0;
	}
	
	@Override
	public void userLeaveSeat() {
		
		// No reply listener is passed, so the profile is cleared without waiting for the server.
		MessageCenter.getInst().askStandUp(getMap("t", tableId), null);
		DataCenter.profile.seatID = -1;			
		DataCenter.profile.chips = 0;
	}
	
	@Override
	public void ante(){
		// Sent without a reply listener; _requestAnte calls it when the server asks this client
		// for an ante.
		MessageCenter.getInst().askAnte(getMap("t", tableId), null);
	}
	
	@Override
	public void postACMD(byte cmdID, int chips) {
		

		// Maps the action id to a request: 1 fold, 2 check, 3 raise, 4 call, 5 bet, 6 all-in. Only
		// bet and raise send the chips; any other id sends nothing.
		switch (cmdID) {
		case 1:
			MessageCenter.getInst().askPlayerFold(getMap("t", tableId), null);
			break;
		case 5:
			MessageCenter.getInst().askPlayerBet(getMap("t", tableId, "c", chips), null);
			break;
		case 4:
			MessageCenter.getInst().askPlayerCall(getMap("t", tableId), null);
			break;
		case 2:
			MessageCenter.getInst().askPlayerCheck(getMap("t", tableId), null);
			break;
		case 3:
			MessageCenter.getInst().askPlayerRaise(getMap("t", tableId, "c", chips), null);
			break;
		case 6:
			MessageCenter.getInst().askPlayerAllIn(getMap("t", tableId), null);
			break;
		default:
			break;
		}
	}

	@Override
	public void speak(String text) {
		// The one-argument URLEncoder.encode uses the platform default charset to encode the text.
		MessageCenter.getInst().askChat(getMap("t", tableId, "c", URLEncoder.encode(text)), null);
	}

	@Override
	public void joinSitNGo(int feeType) {
		
		// On result 1 the table snapshot is parsed first, then this client's seat is read from
		// "myseat" and stored. A failure reports seat -1, and neither branch passes error text.
		MessageCenter.getInst().askJoinSitAndGo(getMap("f", feeType), new GameListener() {
			@Override
			public void on(GameEvent evt) {
				byte result = (byte) evt.getResult();
				int seatID = -1;
				if (result == 1) {
					onJoinTable(evt);
				}
				if(result == 1){
					seatID = evt.getJsonObj().getIntValue("myseat");
					DataCenter.profile.seatID = seatID;
					observer.onJoinSitNGo(result, seatID, null);
				}
				else{
					observer.onJoinSitNGo(result, seatID, null);
				}
			}
		});
	}
	@Override
	public void buyGift(int userID, int giftID) {
		

		// No reply listener; the profile's giftID changes only when _buyGift sees this client
		// named as receiver.
		MessageCenter.getInst().askBuyGift(getMap("g", giftID, "u", userID), null);
	}

	@Override
	public void closeSystem() {
		
		// Tears down through unregisterDelegate, removing the listeners and installing the empty
		// observer.
		unregisterDelegate(observer);
	}

	@Override
	public void update() {
		
		
	}

	
	/**
	 * Milliseconds of SystemClock.uptimeMillis. A probe is sent at most once per SLOW_CHECKTIME,
	 * and one left unanswered, or answered, after more than SLOW_TIME marks the network slow.
	 */
	private static final int SLOW_CHECKTIME = 20000;
	private static final int SLOW_TIME = 2000;
	private long lastCheckTime = -1;
	private boolean netWorkSlow = false;
	
	
	/**
	 * A probe starts only when 20 s have passed since the last one and none is pending. While one
	 * is pending, a probe older than 2 s flips netWorkSlow to true early. Example: probe at 0 ms,
	 * then check() at 2500 ms with no reply reports state 1; a reply at 3000 ms keeps it slow and
	 * reports nothing new, while a reply at 500 ms would have kept 0.
	 */
	private void check(){
		long now = SystemClock.uptimeMillis();
		if(now - lastCheckTime < SLOW_CHECKTIME){
			if(checking > 0){
				boolean old = netWorkSlow;
				if(now - lastCheckTime > SLOW_TIME){
					netWorkSlow = true;
					if(old != netWorkSlow){
						observer.onNetStateChange(netWorkSlow?1:0);
					}
				}
			}
			return;
		}else if(checking > 0){
			return;
		}
		lastCheckTime = now;
		checking = 1;
		MessageCenter.getInst().askGetTime(checkHandle);
	}
	
	/**
	 * Recomputes slowness from the round trip and tells the observer only on a change (1 slow, 0
	 * not). Clearing checking lets check() send the next probe.
	 */
	private GameListener checkHandle = new GameListener() {
		
		@Override
		public void on(GameEvent evt) {
			long now = SystemClock.uptimeMillis();
			boolean old = netWorkSlow;
			netWorkSlow = now - lastCheckTime > SLOW_TIME;
			if(old != netWorkSlow){
				observer.onNetStateChange(netWorkSlow?1:0);
			}
			checking = 0;
		}
	};
	
	@Override
	public boolean reConnectServer() {
		
		// The runnable reports OnNetReconnected whenever HoldemSocketApi runs it. Separately, the
		// connection state right after this call decides whether OnNetUnconnected is reported, and
		// the method always returns true.
		HoldemSocketApi.getInst().checkAndConnect0(new Runnable() {
			
			@Override
			public void run() {
				observer.OnNetReconnected();
			}
		});
		
		if(!HoldemSocketApi.getInst().isConnected()){
			observer.OnNetUnconnected();
		}
		
		return true;
	}

	private GameListener reLogin = new GameListener() {
		
		@Override
		public void on(GameEvent evt) {
			
			
		}
	};
}
