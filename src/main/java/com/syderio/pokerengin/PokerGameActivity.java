/*
 * Hosts the poker table screen, meant to be extended: initGame builds a full-screen SurfaceView
 * driven by GameUi and reads table settings from the launching intent's extras. It also subscribes
 * this activity to HoldemApplication so that queued data objects reach GameUi, and registers it
 * with a GameLogic on the socket manager. connectToGame then sends one join request chosen from
 * the game type. Incoming data passes preGameViewGettingData, then GameUi, then
 * postGameViewGettingData, stopping at the first that returns true. initGame has to run after
 * onCreate, which creates _cv, and before onResume, which uses gameUi directly.
 */
package com.syderio.pokerengin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syderio.common.PKUtils;
import com.syderio.data.CProfileData;
import com.syderio.holdem.vo.GameLogic;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXNetworkObserver;
import com.syderio.network.TXSocketManager;
import com.syderio.ui.GameUi;
import com.syderio.ui.PkResouceMng;
import com.syderio.ui.event.DataObject;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.GiftClickEvent;
import com.syderio.ui.event.IDataListener;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.PlayerClickEvent;
import com.syderio.pokerking.api.ListTXNetworkObserver;
import com.syderio.ui.utils.PokerSoundMng;

import java.util.ArrayList;

public class PokerGameActivity extends Activity implements IDataListener , TXNetworkObserver, IEventListener {
	
	/**
	 * Compared against gameUi.getGameType() in connectToGame to pick quick join, table join or
	 * sit-and-go.
	 */
	public static final String TYPE_QUICK = "quick";
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_TOUR = "tour";
	
	/**
	 * Stays 0 unless the intent carries a non-negative tour_type_value; used only for the
	 * sit-and-go join.
	 */
	protected int tour_type_value = 0;
	/**
	 * When true, connectToGame joins the table by id whatever the game type.
	 */
	protected boolean	justView = false;
	protected boolean	reconnect = false;
	protected RelativeLayout _cv;
	protected GameUi gameUi;
	protected String tableId;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _cv = new RelativeLayout(this);
        setContentView(_cv);        
    }
	/**
	 * Expects the intent to carry extras, since the bundle is read without a null check.
	 */
	protected void initGame() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		SurfaceView surfaceView = new SurfaceView(this);
		gameUi = new GameUi(surfaceView);
		// Index 0 keeps the surface beneath any views later added to _cv.
		_cv.addView(surfaceView, 0, lp);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String type = bundle.getString("game_type");
		// A table_id string wins; otherwise the integer tableID is turned into text, e.g. 12
		// becomes "12", and a missing key gives "0" because getInt defaults to 0.
		tableId = bundle.containsKey("table_id") ? 
				bundle.getString("table_id") : ""+bundle.getInt("tableID");
		
		int	value = bundle.getInt("tour_type_value");
		// A negative value is ignored, leaving the field at 0.
		if( value >=0 ) tour_type_value = value;
		justView = bundle.getBoolean("just_view", false );
		reconnect = bundle.getBoolean("reconnect", false );
		boolean vip = bundle.getBoolean("vip", false );
		
		gameUi.setGameType(type);
		gameUi.setVip(vip);
		
		// From here, objects queued in HoldemApplication reach dataObjectReceiver, and any already
		// waiting are dispatched straight away.
		HoldemApplication.getInst().subscribeListener(this);
		
		// One ListTXNetworkObserver holding a new GameLogic and this activity becomes the single
		// delegate registered with the socket manager.
		ListTXNetworkObserver ob = new ListTXNetworkObserver();
		ob.addObserver(new GameLogic());
		ob.addObserver(this);
		TXSocketManager.getInstance().unregisterDelegate(null);
		TXSocketManager.getInstance().registerDelegate(ob);
		TXSocketManager.getInstance().initalManager();
		// These type strings must match those tested in onReceivingEvent.
		gameUi.addEventListener("GIFT_CLICK", this);
		gameUi.addEventListener("PLAYER_CLICK", this);
	}
	
	protected boolean validRes() {
		return PkResouceMng.getInst().getScreenRes() != null;
	}
	
	protected void connectToGame() {
		PKUtils.post(new Runnable() {
			@Override
			public void run() {
				// Quick uses quickJoin(0, 9). Normal, or any type with justView set, parses
				// tableId, and a non-numeric table_id would throw NumberFormatException. Anything
				// else joins a sit-and-go; e.g. type "tour" with justView false sends
				// joinSitNGo(tour_type_value).
				if (TYPE_QUICK.equals(gameUi.getGameType())) {
					TXSocketManager.getInstance().quickJoin(0, (byte)9);
				} else if (TYPE_NORMAL.equals(gameUi.getGameType()) || justView) {
					TXSocketManager.getInstance().joinTable(Integer.parseInt(tableId));
				}else {
					TXSocketManager.getInstance().joinSitNGo(tour_type_value);
				}
			}
		});	
	}
	
	/**
	 * Empty hook for subclasses, reached from onReceivingEvent for GIFT_CLICK.
	 */
	public void onGiftClick( int seatId, int userId  ) {
		
	}
	
	public void onPlayerClick( int seatId, int userId ) {
		
	}
	
	@Override
	public boolean onReceivingEvent( Event evt ) {
		if( "GIFT_CLICK".equals(evt.getType())) {
			GiftClickEvent gevt = (GiftClickEvent)evt;
			onGiftClick(gevt.seatId, gevt.userId);
		}else if( "PLAYER_CLICK".equals(evt.getType())) {
			PlayerClickEvent gevt = (PlayerClickEvent)evt;
			onPlayerClick(gevt.seatId, gevt.userId);
		}else {
			return false;
		}
		return true;
	} 
	
	/**
	 * Both hooks return false here, so by default every object goes to GameUi.
	 */
	protected boolean preGameViewGettingData(DataObject dataObject) {
		return false;
	}
	
	protected boolean postGameViewGettingData( DataObject dataObject) {
		return false;
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject object) {
		// Short-circuit order: if preGameViewGettingData returns true, neither GameUi nor
		// postGameViewGettingData sees the object, and the post hook runs only when GameUi
		// declines or is null.
		return preGameViewGettingData(object) || ( gameUi != null && gameUi.dataObjectReceiver(object)) || postGameViewGettingData(object);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this as the current activity in PKUtils each time it comes to the foreground.
		PKUtils.currentActivity = this;
		gameUi.onResume();
		// Sound is allowed while resumed and denied in onPause, so it plays only while the table
		// is visible.
		PokerSoundMng.allow();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PokerSoundMng.denny();
	}
	
	protected void closeGame() {
		// Leaves the table before shutting down the socket system.
		TXSocketManager.getInstance().userLeaveTable();
		TXSocketManager.getInstance().closeSystem();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( gameUi != null ) {
			gameUi.dispose();
		}
		System.gc();
	}
	
	/**
	 * The network callbacks from here to the end are empty so subclasses override only the ones
	 * they need.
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
	public void OnGameBegin(ArrayList<Byte> seatIDList,ITXSocketManager.Poker poker1, ITXSocketManager.Poker poker2, byte hostSeatID,int bigBlind,int smallBlind,byte bigBlindSeatID,byte smallBlindSeatID) {
	}
	@Override
	public void OnUserLeaveSeat(int seatID, int userID) {
	}
	@Override
	public void OnNewPoker(byte pokerType, int totalCoinInTable,ArrayList<ITXSocketManager.Poker> pokerList) {
	}
	
	@Override
	public void OnRequestACMD(int seatID, int userID,int totalChips, int chips, byte cmdType, int minValue,int maxValue) {
	}
	
	@Override
	public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID,int leftChip) {
	}
	
	@Override
	public void OnGameResult(ITXSocketManager.GameResult gameResult) {
	}
	
	@Override
	public void OnSessionExpire() {
	}
	
	@Override
	public void onGetMyCoinInfo(long coins) {
		
	}

	@Override
	public void onGameServerStopMessage(String reason) {
		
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
	/**
	 * Left empty; a subclass that joins through TYPE_QUICK handles the quickJoin reply by
	 * overriding this.
	 */
	@Override
	public void OnQuickJoin(int result, int seatID) {
	}
	@Override
	public void OnGetUserInfo(String nickName, int userID, float level, long coins, int handsPlayed, int handsWon, int sitWon, String regTime, int biggestPotWon, String gps, int currentGift, ArrayList<ITXSocketManager.Poker> pokerList) {
	}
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
	public void onAddFriendResult(int result, String error) {
	}
	
	/**
	 * Left empty; the counterpart for subclasses using the sit-and-go path in connectToGame.
	 */
	@Override
	public void onJoinSitNGo(byte result,int seatID, String error) {
	}
	
	@Override
	public void onBuyGiftS2All(int senderUserID, int senderSeatID, int getUserID, int getSeatID, int giftID) {
	}
	
	@Override
	public void onMessage(int unreadCount) {
		
	}
	
	@Override
	public void onSitNGoResult(byte result, byte prizeNum, int prize) {
		
	}
	
	@Override
	public void OnHtmlMessage(String uri) {
		
	}
	
	@Override
	public void onAnte(int uid, int sid, int chip, int type) {
	}
	
	@Override
	public void onRequestAnte(int uid, int sid, int time, int timestamp) {
	}
	
	@Override
	public void onNewHand(int dealer, int[] players) {
		
	}
	
	@Override
	public void onNetStateChange(int status) {
		
	}
	@Override
	public void onRecvStarterBonus(String title,String content,int chips) {
	}
	
	@Override
	public void onNewNotification(int count) {
	}
}
