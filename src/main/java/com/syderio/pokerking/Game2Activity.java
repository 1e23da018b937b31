/*
 * Runs the poker table screen. On creation it copies the logged-in profile and settings from
 * HoldemServerApi into the shared DataCenter, adds the overlays (loading, chat, settings,
 * unread-message tip, back and chat buttons), and then connects and joins according to the game
 * type. Socket callbacks such as join results, chat, action requests and network loss then drive
 * dialogs and overlays, mostly by posting to the handler so that views change on the UI thread.
 * Overlays that can be closed and reopened temporarily are tracked in needTempOpenCloses. The
 * fields game_status, wait_reconnect and num_reconnect coordinate a background reconnect wait with
 * leaving the table; STATUS_SHUTDOWN stops any further reconnecting.
 */
package com.syderio.pokerking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.syderio.common.ThreadUtil;
import com.syderio.data.CProfileData;
import com.syderio.ui.utils.PokerSoundMng;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerengin.PokerGameActivity;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerking.util.PositionUtil;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerking.widget.CheckIfNeedTempOpenCloseAdapter;
import com.syderio.pokerking.widget.GetChipsTab;
import com.syderio.pokerking.widget.GiftListView;
import com.syderio.pokerking.widget.MessageTip;
import com.syderio.pokerking.widget.NetSlowTip;
import com.syderio.pokerking.widget.UserProfileView;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.BlockChatLayout;
import com.syderio.test.ChatTextLayout;
import com.syderio.test.CheckIfNeedTempOpenClose;
import com.syderio.test.LoadingView;
import com.syderio.test.SettingLayout;
import com.syderio.ui.PkResouceMng;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * Table screen that also receives gift-list callbacks (buy, not enough coins) as a
 * GiftListView.BuyGiftObserver.
 */
public class Game2Activity extends PokerGameActivity implements GiftListView.BuyGiftObserver,IGame{
	private ActivityForResultListener activityForResultListener ;
	private Button backBtn ;
	private ConnectivityManager connectivityManager ;
	
	public static final int STATUS_NORMAL=1;
	public static final int STATUS_SHUTDOWN=2;
	/**
	 * Volatile because the background reconnect thread started in OnNetLostConnection polls it
	 * while realBack and OnLoginInAnotherDevice set it to STATUS_SHUTDOWN on other threads.
	 */
	private volatile int game_status = STATUS_NORMAL;
	//标志是否存在等待重联
	private boolean wait_reconnect = false;
	//进行重连的次数
	private int num_reconnect = 0;
	//屏蔽聊天
	private BlockChatLayout blockChatLayout=null;
	//系统设置
	private SettingLayout settingLayout =null;
	public static final int RESULT_LOW_CHIPS=0x3;
	protected ChatTextLayout chatTextLayout=null;
	
	/**
	 * Each of these wrappers is created on first use and reused afterwards; if it has been
	 * detached it is added back to _cv and registered again.
	 */
	private CheckIfNeedTempOpenCloseAdapter getChipsView ;
	private CheckIfNeedTempOpenCloseAdapter userProfile ;
	private CheckIfNeedTempOpenCloseAdapter giftView ;
	
	/**
	 * Registry of overlays that back press closes and that the player's own turn temporarily
	 * hides. Entries whose view has no parent are pruned when the list is walked.
	 */
	protected ArrayList<CheckIfNeedTempOpenClose> needTempOpenCloses = new ArrayList<CheckIfNeedTempOpenClose>() ;

	private static final String TAG = "GameActivity";
	/**
	 * Created with the no-argument constructor during activity construction, so it posts to the
	 * main thread's looper; socket callbacks use it to touch views.
	 */
	private Handler handler = new Handler();
	private MessageTip messageTip ;
	private NetSlowTip slowtip ;
	
	/**
	 * Called only from onCreate after the login and resource checks pass. It resets chips to zero
	 * for a fresh table and builds the overlays before initGame and connectToGame run.
	 */
	protected void init(Bundle instance){
		HoldemServerApi api = HoldemServerApi.getInstance();
		
		game_status = STATUS_NORMAL;
		DataCenter.apiServer = api.getApiServer();
		DataCenter.mobileServer = api.getMobileServer();
		DataCenter.profileImageServer = api.getHeadImageServer();
		DataCenter.session = api.getSessid();
		DataCenter.giftImageServer = api.getGiftImageServer();
		
		DataCenter.profile.betChips=0;
		DataCenter.profile.chips=0;
		DataCenter.profile.coins = api.getCoin();
		DataCenter.profile.device = 1;
		DataCenter.profile.giftID = api.getGiftId();
		DataCenter.profile.isMySelf = true;
		DataCenter.profile.level = api.getLevel();
		DataCenter.profile.userName = api.getScreenName();
		DataCenter.profile.status = 0;
		DataCenter.profile.userID = api.getUserId().intValue();
		DataCenter.profile.isVIP = api.isVip();
		// A seatID of -1 means the player is not seated; onPrepareOptionsMenu uses it to disable
		// the stand-up item.
		DataCenter.profile.seatID = -1;
		DataCenter.blockAllChat = api.getBlockAllChat();
		DataCenter.blockSpecator = api.getBlockSpecator();
		DataCenter.playingSound = api.getPlayingSound();
		DataCenter.verbit=api.getVerbit();
		DataCenter.show_snap_button = api.getShowSnapButton();
		wait_reconnect = false;//初始化重连控量
		//未读消息提示
		messageTip = new MessageTip(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// applyDimension turns dp into pixels, so on a screen with density 2.0 the 33 dp margin
		// becomes 66 px.
		lp.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, dm);
		lp.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this._cv.addView(messageTip, lp);
		
		//设置切换动画
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		
		if(HoldemServerApi.DEBUG){
			HoldemSocketApi.debugView(this);
		}
		// Shows the connecting text until OnGetGameTableInfo or OnNetReconnected hides it.
		loadingView = new LoadingView(this);
		loadingView.setString(getResources().getString(R.string.gametable_status_connecting));
		addToScreen(loadingView);
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE) ;
		
		showBackButton() ;
		showChatButton();
		
		//设置聊天层
		chatTextLayout =new ChatTextLayout(this);
		chatTextLayout.setVisible(false);
		addToScreen(chatTextLayout);
		// Back press walks this list from the end, so overlays added later are handled first.
		needTempOpenCloses.add(chatTextLayout) ;
		
		settingLayout=new SettingLayout(this);
		settingLayout.setVisible(false);
		addToScreen(settingLayout);
		needTempOpenCloses.add(settingLayout) ;
	}
	/**
	 * 
	 * 功能：把View添加到屏幕上显示~
	 * @param view
	 */
	protected void addToScreen(View view){
		this._cv.addView(view) ;
	}
	protected LoadingView loadingView = null;
	
	/**
	 * Lazily fetches the service in case the field was not set by init.
	 */
	private ConnectivityManager getConnectivityManager(){
		if(connectivityManager == null){
			connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE) ;
		}
		return connectivityManager ;
	}
	
	/**
	 * True only when an active network exists and is both available and connected; for a WIFI
	 * network it also requires Wi-Fi to be enabled. The background reconnect loop calls it about
	 * once a second.
	 */
	protected boolean isNetAvailable(){
		
		boolean isNetAvailable=false;
	    NetworkInfo netinfo = getConnectivityManager().getActiveNetworkInfo();
	    if (netinfo != null && netinfo.isAvailable() && netinfo.isConnected())
	    	isNetAvailable=true;
	    // netinfo cannot be null here because isNetAvailable is true only when it was non-null.
	    if (isNetAvailable && "WIFI".equalsIgnoreCase(netinfo.getTypeName())) {
		      WifiManager mWm = ((WifiManager)getSystemService(Context.WIFI_SERVICE));
		      isNetAvailable = mWm.isWifiEnabled();
		    } 
		
	    return isNetAvailable;
	}
	/**
	 * The null check, under the method's lock, keeps a single back button. It is a 40 dp square
	 * aligned top-right.
	 */
	private synchronized void showBackButton(){
		if(this.backBtn==null){
			this.backBtn = new Button(this);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			
			int btnWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWidth,btnWidth);
			lp.rightMargin = 0;
			lp.topMargin = 0;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			this.backBtn.setBackgroundResource(R.drawable.red_state_btn_back);
			int left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
			int right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
			int bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
			this.backBtn.setPadding(left, 0, right, bottom);
			
			this.backBtn.setTextColor(getResources().getColorStateList(R.color.text_color));
			this.backBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			// An alpha of 150 out of 255 makes the background partly transparent.
			this.backBtn.getBackground().setAlpha(150);
			this.backBtn.setLayoutParams(lp);
			this._cv.addView(this.backBtn) ;
			this.backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Goes through onBackPressed so that open overlays are closed before the table
					// is left.
					Game2Activity.this.onBackPressed();
				}
			});
		}
	}
	/**
	 * Adds a new chat button with no alignment rule. The margins of 10 and 2 are raw pixels,
	 * unlike the dp-converted padding.
	 */
	private void showChatButton(){
		ImageButton btn = new ImageButton(this);
		
		btn.setBackgroundResource(R.drawable.red_state_btn);
		btn.setImageResource(R.drawable.chat111);
		btn.getBackground().setAlpha(150);
		btn.getDrawable().setAlpha(200);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickChat();
			}
		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		int bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		btn.setPadding(0, 0, right, bottom);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 10;
		lp.topMargin = 2;
		this._cv.addView(btn,lp);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that Utils refers to this screen during start-up.
		Utils.currentActivity = this;
		MobclickAgent.onError(this) ;
		super.onCreate(savedInstanceState);
		final HoldemServerApi api = HoldemServerApi.getInstance();
		
		// If the player is not logged in or validRes fails, the app goes back to the start screen,
		// and super.finish skips the leave confirmation.
		if (api.isLogin() && validRes()) {
			PositionUtil.setScreenWidth(PkResouceMng.getInst().getScreenWidth());
			PositionUtil.setScreenheight(PkResouceMng.getInst().getScreenHeight());

			init(savedInstanceState);
			initGame();
			connectToGame();
		} else {
			HoldemServerApi.getInstance().gotoStart(this);
			super.finish();
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Sound is allowed only while the screen is in the foreground; onPause denies it again.
		PokerSoundMng.allow();
		MobclickAgent.onResume(this) ;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
		PokerSoundMng.denny();
	}
	
	@Override
	public void finish() {
		if(!isFinishing()){
			Utils.showMessage(this, 
					Utils.getString(R.string.areYouSureLeaveTable)
					, new Runnable() {
						
						@Override
						public void run() {
							realBack() ;
						}
					}, Utils.nullRun, null);
		}
	}
	private void realBack(){
		// Set first so that the reconnect thread and OnNetLostConnection stop before the game is
		// closed.
		this.game_status = STATUS_SHUTDOWN;
		this.closeGame();
		HoldemServerApi.getInstance().setNeedUpdateInfo(true);
		// Calls super.finish directly to avoid the confirmation dialog. The next screen depends on
		// isGameBackShowTable; afterwards the stored table and the socket's table id are cleared.
		super.finish();
		HoldemApplication.app.getPokerCard().clearRef() ;
		if(HoldemServerApi.getInstance().isGameBackShowTable()){
			Utils.startActivity(this, HoldemTableActivity.class);
		}else{
			Utils.startActivity(this, MainMenuActivity.class);
		}
		HoldemServerApi.getInstance().updateTable(0, -1, null) ;
		HoldemSocketApi.getInst().clearTableId();
	}
	@Override
	public void onBackPressed() {
		int len = needTempOpenCloses.size() ;
		boolean notRealBack = false ;
		// Walks backwards so that removing a detached entry does not skip the next one.
		for(int i = len-1;i >-1;i--){
			CheckIfNeedTempOpenClose v = needTempOpenCloses.get(i) ;
			if(((View)v).getParent()==null){
				needTempOpenCloses.remove(v) ;
			}else{
				if(v.isOpen()){
					// Every open overlay is closed in one press; the inherited back handling runs
					// only if none was open.
					v.close();
					notRealBack = true ;
				}
			}
		}
		
		if(!notRealBack){
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the settings changed during play from DataCenter back into the server API, but
		// only while still logged in.
		if(HoldemServerApi.getInstance().isLogin()){
			HoldemServerApi api = HoldemServerApi.getInstance();
			api.setBlockAllChat(DataCenter.blockAllChat);
			api.setBlockSpecator(DataCenter.blockSpecator);
			api.setVerbit(DataCenter.verbit);
			api.setPlayingSound(DataCenter.playingSound);
			api.setShowSnapButton(DataCenter.show_snap_button);
		}
		
	}


	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item orders come from onCreateOptionsMenu: 0 stands up, 1 opens chat blocking, 2 opens
		// the in-table chips panel, 3 opens the invite screen and 4 opens settings.
		if (item.getOrder() != 1) {
			if (item.getOrder() == 2) {
				showGetChips();
			}else if (item.getOrder() == 3) {
				PKActivity.normalBack=true;
				Intent intent=new Intent(this, InviteFriendActivity.class);
				startActivity(intent);
			}
		}
		if (item.getOrder() == 0) {
			TXSocketManager.getInstance().userLeaveSeat();
		} else if (item.getOrder() == 1) {
			clickBlock();
		} else if (item.getOrder() == 2) {
		}else if (item.getOrder() == 3) {
		}else if(item.getOrder()==4){
			// Hides the chat and block layouts so that only the settings layout shows.
			if(chatTextLayout!=null){
				chatTextLayout.disappearChatTextLayout();
			}
			if(blockChatLayout!=null){
				blockChatLayout.disappearBlockChatTextLayout();
			}
			if(settingLayout!=null){
				settingLayout.appearSettingLayout();
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	public void clickBlock(){
		// Does nothing while chat is showing, before OnGetGameTableInfo has created
		// blockChatLayout, or while it is already visible.
		if (chatTextLayout!=null&&chatTextLayout.isVisible()) {
			return;
		}
		//先判断是否要屏蔽聊天层。
		if(blockChatLayout==null || blockChatLayout.isVisible()){
			return;
		}
		
		// Copies the table's user list so that the loop works on a snapshot; the layout is then
		// refilled from scratch with each user's seat, name and id.
		ArrayList<CProfileData> datas = new ArrayList<CProfileData>(this.gameUi.getTableData().gameTable.userList);
		blockChatLayout.removeAllUser();
		for(CProfileData p : datas){
			blockChatLayout.addUser(p.seatID, p.userName, p.userID);
		}
		blockChatLayout.appearBlockChatTextLayout();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {  
		if(DataCenter.profile.seatID == -1){
			// Item 0 is the stand-up entry added first in onCreateOptionsMenu.
			menu.getItem(0).setEnabled(false);
		}else{
			menu.getItem(0).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fourth argument is the order value that onMenuItemSelected switches on.
		menu.add(0, 0, 0,
				getResources().getString(R.string.gametable_menu_standup));
		menu.add(0, 1, 1,
				getResources().getString(R.string.gametable_menu_block));
		menu.add(0, 2, 2,
				getResources().getString(R.string.gametable_menu_getchips));
		menu.add(0, 3, 3,
				getResources().getString(R.string.gametable_menu_invite));
		menu.add(0, 4, 4,
				getResources().getString(R.string.gametable_menu_settings));
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * On the first call this inflates get_chips, wraps it in an adapter, starts a GetChipsTab and
	 * keeps the tab in the wrapper's tag. Later calls reuse the wrapper and register it again,
	 * because walks of needTempOpenCloses drop detached entries.
	 */
	private void showGetChips(){
		if(getChipsView!=null){
			if(getChipsView.getParent()!=null){
				getChipsView.setVisibility(View.VISIBLE);
			}else{
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				_cv.addView(getChipsView, lp);
			}
			getChipsView.show();
			if(!this.needTempOpenCloses.contains(getChipsView)){
				needTempOpenCloses.add(getChipsView) ;
			}
		}else{
			
			LayoutInflater inflater = LayoutInflater.from(this) ;
			
			View v = inflater.inflate(R.layout.get_chips, null) ;
			final CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(this) ;
			vg.addContentView(v);
			final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			_cv.addView(vg, lp);
			vg.show();
			GetChipsTab tab = new GetChipsTab(this, v);
			tab.show() ;
			vg.setTag(tab) ;
			getChipsView = vg ;
			needTempOpenCloses.add(vg) ;
		}
	}
	
	/**
	 * Works like showGetChips, except that the user id is updated on every call and the profile
	 * view's close callback closes its wrapper.
	 */
	private void showUserProfile(long userId){
		if(userProfile!=null){
			if(userProfile.getParent()!=null){
				userProfile.setVisibility(View.VISIBLE);
			}else{
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				_cv.addView(userProfile, lp);
			}
			
			userProfile.show();
			UserProfileView v = (UserProfileView) userProfile.getWrapView();
			v.setUserId(userId) ;
			if(!this.needTempOpenCloses.contains(userProfile)){
				needTempOpenCloses.add(userProfile) ;
			}
		}else{
			 
			UserProfileView v = new UserProfileView(this) ;
			v.setUserId(userId) ;
			final CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(this) ;
			vg.addContentView(v);
			final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			_cv.addView(vg, lp);
			vg.show();
			v.setCloseFun(new Runnable() {
				
				@Override
				public void run() {
					vg.close() ;
				}
			});
			userProfile = vg ;
			needTempOpenCloses.add(vg) ;
		}
	}
/**
 * Toggles the chat layout between visible and hidden.
 */
public void clickChat(){
		
		if(chatTextLayout!=null){
			if(chatTextLayout.isVisible()){
				chatTextLayout.disappearChatTextLayout();
			}else{
				chatTextLayout.appearChatTextLayout();
			}
		}
	}

@Override
public void OnChat(final int userID, final int seatID, final String data,final String name) {
	
	//屏蔽所有聊天
	if(DataCenter.blockAllChat){
		return;
	}
	//屏蔽某用户聊天
	if(DataCenter.blockList.contains(userID )){
		return;
	}
	handler.post(new Runnable() {
		
		@Override
		public void run() {
			
			if(chatTextLayout!=null){//判断是否创建了聊天层，需要脱离是否显示来判断。
				if(userID==DataCenter.profile.userID){
					CharSequence txt=Html.fromHtml("<font color='#30ff43'>"+name+":"+data+"</font>");
					chatTextLayout.appendChatText(txt);
				}else{
					chatTextLayout.appendChatText(name+":"+data);
				}
			}
			
		}
	});
}

@Override
public void onMessage(final int unreadCount) {
	// Posts the count to the message tip on the UI thread.
	handler.post(new Runnable() {
		
		@Override
		public void run() {
			messageTip.setMessageCount(unreadCount) ;
		}
	});
}

@Override
public void OnJoinTable(int result, String joinMsg) {
	
	// Only a failed join carrying this message code is handled. The dialog offers to leave for
	// GetChipsActivity or to go back to the main menu; both paths use super.finish to skip the
	// confirmation.
	if(result != 1 && "00033".equals(joinMsg)){
		Utils.showMessage(this, Utils.getString(R.string.vip_title), Utils.getString(R.string.vip_limit), Utils.getString(R.string.vip_get_chips),
				Utils.getString(R.string.vip_cancel), Utils.postToUI(new Runnable() {
					
					@Override
					public void run() {
						HoldemServerApi.getInstance().setNeedUpdateInfo(true);
						Game2Activity.super.finish();
						Intent intent = new Intent(Game2Activity.this, GetChipsActivity.class);
						startActivity(intent);
					}
				}), Utils.postToUI(new Runnable() {
					
					@Override
					public void run() {
						Game2Activity.super.finish();
						Utils.startActivity(Game2Activity.this, MainMenuActivity.class);
					}
				}), null) ;
	}
}

@Override
public void onSitNGoResult(byte result, byte prizeNum, int prize) {
	String title = Utils.getString(R.string.sitngo_result_other_title) ;
	String content = null ;
	String backLb = Utils.getString(R.string.sitngo_result_button_back) ;
	String watchLb = Utils.getString(R.string.sitngo_result_button_watch) ;
	Runnable backRl = Utils.postToUI(new Runnable() {
		
		@Override
		public void run() {
			realBack() ;
		}
	}) ;
	Runnable watchRl = null ;
	Runnable dismRl = Utils.nullRun ;
	switch(prizeNum){
	case 1:{
		title = Utils.getString(R.string.sitngo_result_first_title) ;
		content = Utils.getString(R.string.sitngo_result_1st_content, Utils.formatCoinAll(prize)) ;
		watchLb = null ;
		dismRl = backRl ;
		backRl=Utils.nullRun ;
		break ;
	}
	case 2:{
		content = Utils.getString(R.string.sitngo_result_2nd_content) ;
		break ;
	}
	case 3:{
		content = Utils.getString(R.string.sitngo_result_3rd_content) ;
		break ;
	}
	case 4:{
		content = Utils.getString(R.string.sitngo_result_4th_content) ;
		break ;
	}
	case 5:{
		content = Utils.getString(R.string.sitngo_result_5th_content) ;
		break ;
	}
	}
	Utils.showMessage(this, title, content, watchLb, backLb, watchRl, backRl, dismRl) ;
	
}

@Override
public void onJoinSitNGo(byte result, int seatID, String errorCode) {
	// A result of 2 leaves through tableIsFull. A result of 3 sends the player to GetChipsActivity
	// because the player is not seated yet.
	if(result == 2){//桌子已经满了
		tableIsFull() ;
	}else if(result == 3){//金币不够入场
		showNotEnoughChips(false);
	}
}

@Override
public void OnQuickJoin(int result, int seatID) {
	// Results 3 and 2 are handled as in onJoinSitNGo.
	if(result==3){//金币不够了。
		showNotEnoughChips(false);
	}else if(result == 2){
		tableIsFull() ;
		return ;
	}
}
private void tableIsFull(){
	// The only action is on dismissal, which leaves through realBack.
	Utils.showMessage(this, "Join table", "Join table failed!", "Ok",null, null, null, Utils.postToUI(new Runnable() {
		
		@Override
		public void run() {
			realBack() ;
		}
	})) ;
}
@Override
public void OnJoinSeat(int result, int seatId, String errorCode) {
	// A result of 3 opens the in-table chips panel instead of leaving the table.
	if(result==3){//购买筹码
		showNotEnoughChips(true);
	}else if(result == 2){
		tableIsFull() ;
	}
}

/**
 * When interShow is true, confirming opens the in-table chips panel. Otherwise it flags the API to
 * refresh user info, finishes without confirmation and opens GetChipsActivity. Cancel does
 * nothing.
 */
private void showNotEnoughChips(boolean interShow){
	Runnable call = null ;
	if(interShow){
		call = Utils.postToUI(new Runnable() {
			
			@Override
			public void run() {
				showGetChips() ;
			}
		}) ;
	}else{
		call = Utils.postToUI(new Runnable() {
			
			@Override
			public void run() {
				HoldemServerApi.getInstance().setNeedUpdateInfo(true);
				Game2Activity.super.finish();
				Intent intent = new Intent(Game2Activity.this, GetChipsActivity.class);
				startActivity(intent);
			}
		}) ;
	}
	Utils.showMessage(this, Utils.getString(R.string.chips_not_enough_title), Utils.getString(R.string.chips_not_enough_content), Utils.getString(R.string.chips_not_enough_ok),
			Utils.getString(R.string.chips_not_enough_cancel), call, Utils.nullRun,
			null);
}

@Override
public void OnNetUnconnected() {
	//存在等待重连
	//如果正在重连，尝试4次
	if(wait_reconnect && num_reconnect < 4){
		OnNetLostConnection();
	}else if(num_reconnect > 3){
		Runnable call = Utils.postToUI(new Runnable() {
			
			@Override
			public void run() {
				HoldemServerApi.getInstance().setNeedUpdateInfo(true);
				Game2Activity.super.finish();
				Utils.startActivity(Game2Activity.this, MainMenuActivity.class);
			}
		}) ;
		Utils.showMessage(this, "You have lost connection!", null ,null,call);
		
	}
}
@Override
public void OnNetReconnected() {
	super.OnNetReconnected();
	// A successful reconnect resets the attempt count and the waiting flag so that a later loss
	// starts over.
	num_reconnect = 0;
	wait_reconnect = false;
	this.loadingView.setVisible(false);
}
//根据其他设备返回信息，不再尝试重连
@Override
public void OnLoginInAnotherDevice() {
	// With STATUS_SHUTDOWN set, OnNetLostConnection takes neither branch and any running wait loop
	// stops.
	game_status = STATUS_SHUTDOWN;
}
@Override
public void OnBuyCredit(String htmlUri) {
	
	// Opens the in-table chips panel.
	showNotEnoughChips(true);//那购买筹码。
}
private boolean isAtSeate(){
	// The player counts as seated when the game UI has a player for this user on the table.
	return this.gameUi.getMyPlayerOnTable() != null;
}
@Override
public void OnNetLostConnection() {
	if(!isAtSeate() && game_status != STATUS_SHUTDOWN){
		Utils.showMessage(this
				, Utils.getString(R.string.lost_connection)
				, null, null, 
				Utils.postToUI(new Runnable() {
					
					@Override
					public void run() {
						realBack() ;
					}
				}));
	}else if(game_status == STATUS_NORMAL){
		this.wait_reconnect = true;
		ThreadUtil.backRun(new Runnable() {
			
			@Override
			public void run() {
				
				boolean lost = false ;
				//如果网络没有重新连接，就在后台等待
				long time = System.currentTimeMillis() ;
				// Wait at most 300000 ms (5 minutes), checking about once per second, while the
				// player stays at the table.
				final long ts = time + 300000L;
				try{
					// The loop ends when the network comes back, the deadline passes or the game
					// shuts down. An interrupt ends the thread without a dialog.
					while(!isNetAvailable() && System.currentTimeMillis() < ts && game_status != STATUS_SHUTDOWN){
						try {
							Thread.sleep(1000);
							Log.i(TAG, "wating for net work to retry connect.");
						} catch (InterruptedException e) {
							
							return ;
						}
					}
				}catch(Exception e){
					// Any other exception during the wait counts as a lost connection and leads to
					// the dialog below.
					lost = true ;
				}
				
				// A player who left the table meanwhile gets neither the dialog nor a reconnect.
				if(game_status == STATUS_SHUTDOWN){
					return ;
				}
				
				// The player is sent to the main menu after the deadline or an exception;
				// super.finish skips the confirmation.
				if(lost || System.currentTimeMillis() > ts){
					Utils.showMessage(Game2Activity.this, Utils.getString(R.string.lost_connection), null ,null,Utils.postToUI(new Runnable() {
						
						@Override
						public void run() {
							Game2Activity.super.finish() ;
							Utils.startActivity(Game2Activity.this, MainMenuActivity.class);
						}
					}));
					return ;
				}
				
				// After announcing the reconnect it waits one second and checks the status again,
				// because the player may have left during the pause.
				OnNetReconnecting() ;
				Log.i(TAG, "retry to connect.");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				if(game_status == STATUS_SHUTDOWN){
					return ;
				}
				// Counted before each attempt; OnNetUnconnected limits the number of attempts.
				++(Game2Activity.this.num_reconnect);
				TXSocketManager.getInstance().reConnectServer() ;
			}
		});
		// These run right away on the calling thread while the background wait continues.
		this.loadingView.setString(Utils.getString(R.string.wait_network));
		this.loadingView.setVisible(true);
	}
}

@Override
public void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable) {
	// Table info ends the loading state and sets the seat count that PositionUtil uses.
	this.loadingView.setVisible(false);
	PositionUtil.setTableMaxPlayer(gameTable.supportMaxPlayer);
	// Created once, since it needs the table's maximum player count. Adding it, bringing it to
	// front and registering it are posted to the UI thread.
	if(this.blockChatLayout==null){//取到桌子的最大人数后才完成屏蔽聊天对象。
		this.blockChatLayout = new BlockChatLayout(this) ;
		this.blockChatLayout.setVisible(false);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				addToScreen(Game2Activity.this.blockChatLayout);
				Game2Activity.this.blockChatLayout.bringToFront() ;
				needTempOpenCloses.add(blockChatLayout) ;
			}
		});
	}
}
@Override
public void OnNetConnected() {
	// Normal and quick games show one joining text and any other type shows the other. If the
	// reconnect flag is set, the existing session is restored; otherwise a quick game calls
	// quickJoin with the maximum player count, a normal game or a watch-only view joins the parsed
	// tableId, and any other type joins the sit-and-go by tour_type_value.
	final String game_type = this.gameUi.getGameType();
	handler.post(new Runnable() {
		
		@Override
		public void run() {
			
			if(game_type.equals("normal") || game_type.equals("quick")){
				loadingView.setString(getResources().getString(R.string.gametable_status_joining));
			}else{
				loadingView.setString(getResources().getString(R.string.gametable_status_joiningt));
			}
		}
	});
	if(reconnect){
		TXSocketManager.getInstance().reconnect();
	}else {
		if(game_type.equals("quick")){
			TXSocketManager.getInstance().quickJoin(0, (byte)PositionUtil.getMaxSupportPlayer()) ;
		}else if(game_type.equals("normal") || justView){
			TXSocketManager.getInstance().joinTable(Integer.parseInt(tableId));
		}else{
			TXSocketManager.getInstance().joinSitNGo(tour_type_value);
		}
	}
}

@Override
public void onGiftClick(int seatId, int userId) {
	// Gifts can be sent only while seated; otherwise a dialog explains this.
	if(!this.isAtSeate()){
		Utils.showMessage(this, Utils.getString(R.string.buy_gift_title), 
				Utils.getString(R.string.buy_gift_not_at_seat), 
				null, null, null);
	}else{
		createGiftView(userId, this) ;
		giftView.show() ;
	}
}
	/**
	 * A new wrapper is added to _cv before its content. The observer is set only when the view is
	 * created; later calls only change the target user and reattach or register the wrapper again.
	 */
	private void createGiftView(long userId,GiftListView.BuyGiftObserver observer){
		if(this.giftView!=null){
			if(this.giftView.getParent()!=null){
				giftView.setVisibility(View.VISIBLE);
			}else{
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				_cv.addView(giftView, lp);
			}
			GiftListView v = (GiftListView) giftView.getWrapView();
			v.setUserId(userId) ;
			if(!this.needTempOpenCloses.contains(giftView)){
				needTempOpenCloses.add(giftView) ;
			}
		}else{
			final CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(this) ;
			final LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			_cv.addView(vg, lp);
			GiftListView v = new GiftListView(this) ;
			v.setUserId(userId) ;
			v.setObserver(observer) ;
			v.setCloseFunc(new Runnable() {
				
				@Override
				public void run() {
					closeGiftView() ;
				}
			}) ;
			vg.addContentView(v) ;
			giftView = vg ;
			needTempOpenCloses.add(vg) ;
			
		}
	}
	private void closeGiftView(){
		if(this.giftView!=null){
			this.giftView.close() ;
		}
	}

	@Override
	public void coinNotEnough() {
		//金币不够，购买
		showNotEnoughChips(true) ;
	}
	@Override
	public void onBuyGift(long userId, int giftId) {
		
		
		// The long user id is narrowed to int for the socket call.
		TXSocketManager.getInstance().buyGift((int)userId, giftId);
	}
@Override
public void onPlayerClick(int seatId, int userId) {
	showUserProfile(userId) ;
}

@Override
public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID,
		int leftChip) {
	
	if(userID == DataCenter.profile.userID){//自己的操作命令
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				for(CheckIfNeedTempOpenClose v : needTempOpenCloses){
					v.checkIfNeedTempOpen() ;
				}
			}
		}) ;
	}
}

@Override
public void OnRequestACMD(int seatId, int userId, int totalChips,
		int chips, byte cmdType, int minMoney, int maxMoney) {
	if(userId == DataCenter.profile.userID){//开始操作
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				int len = needTempOpenCloses.size() ;
				for(int i = len-1;i >-1;i--){
					CheckIfNeedTempOpenClose v = needTempOpenCloses.get(i) ;
					if(((View)v).getParent()==null){
						needTempOpenCloses.remove(v) ;
					}else{
						v.checkIfNeedTempClose();
					}
				}
			}
		});
	}
}
}
