/*
 * Game-table screen layered on GameTableActivity. Its init checks the login, copies account,
 * session and setting values from HoldemServerApi into the shared DataCenter, and adds its own
 * overlays to __svg. It then reacts to table socket callbacks (join, seat, reconnect, gift and
 * Sit-n-Go results) with dialogs, panels and navigation. The volatile game_status is shared
 * between the UI thread and a background reconnect thread. realBack, a server stop message or a
 * login elsewhere set it to SHUTDOWN, which ends any pending network wait. The profile, get-chips
 * and gift panels are built once, reused, and registered in needTempOpenCloses.
 */
package com.syderio.pokerking;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syderio.common.ThreadUtil;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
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
import com.syderio.test.GameTableActivity;
import com.syderio.test.GiftMgr;
import com.syderio.test.UserInfo;
import com.syderio.ui.PkResouceMng;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * Besides the table callbacks, it answers gift purchases from the gift list (onBuyGift), serves
 * gift image downloads for giftMgr (download), and forwards activity results to one registered
 * listener.
 */
public class GameActivityOld extends GameTableActivity implements
		GiftListView.BuyGiftObserver, GiftMgr.DownloadGift,
		ActivityForResultable, IGame {
	private static final String TAG = "GameActivity";
	/**
	 * Badge for the unread message count. It is created in init and updated only through the
	 * posted runnable in onMessage.
	 */
	private MessageTip messageTip;

	/**
	 * Cached system service. getConnectivityManager fetches it again if it is still null.
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * Lazily built panel wrapper. It stays null until the panel is first opened, then is kept and
	 * re-attached or made visible on later opens.
	 */
	private CheckIfNeedTempOpenCloseAdapter userProfile;
	private CheckIfNeedTempOpenCloseAdapter getChipsView;
	private CheckIfNeedTempOpenCloseAdapter giftView;

	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_SHUTDOWN = 2;
	/**
	 * Volatile because the reconnect thread in OnNetLostConnection polls it. Only init sets it
	 * back to NORMAL after any path has switched it to SHUTDOWN.
	 */
	private volatile int game_status = STATUS_NORMAL;

	/**
	 * Created on the first showNetSlow call and only toggled after that.
	 */
	private NetSlowTip slowtip;

	/**
	 * Holds a single listener; each addListener call replaces the previous one.
	 */
	private ActivityForResultListener activityForResultListener;

	/**
	 * True while a lost-connection wait or reconnect is in progress. OnNetUnconnected reads it to
	 * decide whether to start waiting again; OnNetReconnected and init clear it.
	 */
	private boolean wait_reconnect = false;

	/**
	 * Join callbacks use result 3 for too few chips. Result 2 is handled separately as a failed or
	 * full table.
	 */
	public static final int RESULT_LOW_CHIPS = 3;

	/**
	 * Counts reconnect attempts since the last success. OnNetUnconnected retries while it is below
	 * 4 and gives up with a dialog once it is above 3; for example, after the fourth failed
	 * attempt it is 4, so the dialog is shown.
	 */
	private int num_reconnect = 0;

	@Override
	protected void init(Bundle savedInstanceState) {
		MobclickAgent.onError(this);
		HoldemServerApi holdemServerApi = HoldemServerApi.getInstance();
		if (!holdemServerApi.isLogin()) {
			HoldemServerApi.getInstance().gotoStart(this);
			// Calls super.finish so this class's finish override, which only asks for
			// confirmation, is skipped and the activity really closes.
			super.finish();
		} else {
			PositionUtil.setScreenWidth(PkResouceMng.getInst().getScreenWidth());
			PositionUtil.setScreenheight(PkResouceMng.getInst().getScreenHeight());
			PositionUtil.setScreenSize(PkResouceMng.getInst().getScreenWidth(), PkResouceMng.getInst().getScreenHeight());

			game_status = STATUS_NORMAL;
			DataCenter.apiServer = holdemServerApi.getApiServer();
			DataCenter.mobileServer = holdemServerApi.getMobileServer();
			DataCenter.profileImageServer = holdemServerApi.getHeadImageServer();
			DataCenter.session = holdemServerApi.getSessid();
			DataCenter.giftImageServer = holdemServerApi.getGiftImageServer();
			// Chip counts start at zero here, while coins, level, gift and name come from the
			// server API. The user id is narrowed with intValue and is later compared with seat
			// occupants in isAtSeate.
			DataCenter.profile.betChips = 0;
			DataCenter.profile.chips = 0;
			DataCenter.profile.coins = holdemServerApi.getCoin();
			DataCenter.profile.device = 1;
			DataCenter.profile.giftID = holdemServerApi.getGiftId();
			DataCenter.profile.isMySelf = true;
			DataCenter.profile.level = (float) holdemServerApi.getLevel();
			DataCenter.profile.userName = holdemServerApi.getScreenName();
			DataCenter.profile.status = 0;
			DataCenter.profile.userID = holdemServerApi.getUserId().intValue();
			DataCenter.profile.isVIP = holdemServerApi.isVip();
			DataCenter.blockAllChat = holdemServerApi.getBlockAllChat();
			DataCenter.blockSpecator = holdemServerApi.getBlockSpecator();
			DataCenter.playingSound = holdemServerApi.getPlayingSound();
			DataCenter.verbit = holdemServerApi.getVerbit();
			DataCenter.show_snap_button = holdemServerApi.getShowSnapButton();

			wait_reconnect = false;
			// DataCenter is fully filled before the base class init runs, and the overlays below
			// are added to __svg only after it.
			super.init(savedInstanceState);
			messageTip = new MessageTip(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			// The margin is converted from dp to pixels and truncated. For example, 33 dp at a
			// density of 2.0 gives 66 px.
			lp.leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 33, dm);
			lp.topMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, dm);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			__svg.addView(messageTip, lp);
			overridePendingTransition(R.anim.slide_in_down,
					R.anim.slide_out_down);
			if (HoldemServerApi.DEBUG) {
				HoldemSocketApi.debugView(this);
			}

			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.background_loadingscreen);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = 0;
			params.topMargin = 0;
			// Index 0 places the loading background beneath every view already in __svg.
			__svg.addView(img, 0, params);
		}
	}

	@Override
	protected void addToScreen(View v) {
		__svg.addView(v);
	}

	private ConnectivityManager getConnectivityManager() {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	@Override
	protected boolean isNetAvailable() {
		ConnectivityManager cm = getConnectivityManager();
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		boolean ret = netinfo != null && netinfo.isAvailable()
				&& netinfo.isConnected();
		if (ret && "WIFI".equalsIgnoreCase(netinfo.getTypeName())) {
			WifiManager mWm = (WifiManager) getSystemService(WIFI_SERVICE);
			ret = mWm.isWifiEnabled();
		}
		return ret;
	}

	@Override
	public void OnNetLostConnection() {
		if (isAtSeate() || game_status == STATUS_SHUTDOWN) {
			if (game_status == STATUS_NORMAL) {
				wait_reconnect = true;
				// wait up to five minutes for the network to come back, then reconnect
				ThreadUtil.backRun(new Runnable() {
					@Override
					public void run() {
						long time = System.currentTimeMillis();
						// The wait lasts 5 * 60 * 1000 = 300000 ms, polled once per second; leaving the
						// table ends it.
						long timeout = time + 5 * 60 * 1000;
						// Set only if polling the network state throws. It is treated the same as
						// a timeout.
						boolean lost = false;
						try {
							while (!isNetAvailable() && game_status != STATUS_SHUTDOWN) {
								if (System.currentTimeMillis() < timeout) {
									try {
										Thread.sleep(1000);
										Log.i(TAG, "wating for net work to retry connect.");
									} catch (InterruptedException e) {
										return;
									}
								} else {
									break;
								}
							}
						} catch (Exception e) {
							lost = true;
						}
						// A player who left the table meanwhile gets neither the dialog nor a
						// reconnect.
						if (game_status == STATUS_SHUTDOWN) {
							return;
						}

						// Reached after a timeout or a failure. The dialog action closes through
						// super.finish and opens the main menu, bypassing realBack.
						if (lost
								|| (System.currentTimeMillis() > timeout)) {
							Utils.showMessage(
									GameActivityOld.this,
									Utils.getString(R.string.lost_connection),
									null, null, Utils
											.postToUI(new Runnable() {
												@Override
												public void run() {
													GameActivityOld.super.finish();
													Utils.startActivity(
															GameActivityOld.this,
															MainMenuActivity.class);
												}
											}));
						} else {
							// Network is back. The base class is notified first, then after a
							// one-second pause the shutdown flag is checked again before counting
							// the attempt. The outcome returns through OnNetReconnected or
							// OnNetUnconnected.
							OnNetReconnecting();
							Log.i(TAG, "retry to connect.");
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								return;
							}
							if (game_status == STATUS_SHUTDOWN) {
								return;
							}
							num_reconnect++;
							TXSocketManager.getInstance().reConnectServer();
						}
					}
				});

				// Runs on the calling thread right after the background wait starts, so the
				// waiting text is visible while polling goes on.
				loadingView.setString(Utils
						.getString(R.string.wait_network));
				loadingView.setVisible(true);
			}
		} else {
			Utils.showMessage(this,
					Utils.getString(R.string.lost_connection),
					null, null, Utils.postToUI(new Runnable() {
						public void run() {
							realBack();
						}
					}));
		}
	}

	/**
	 * Adds a 40 dp square, semi-transparent back button at the top right. A tap goes through
	 * onBackPressed instead of closing directly.
	 */
	private void showBackButton() {
		Button btn = new Button(this);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, dm);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn.setBackgroundResource(R.drawable.red_state_btn_back);
		
		int padLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		int padRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 9, dm);
		int padBottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		btn.setPadding(padLeft, 0, padRight, padBottom);
		btn.setTextColor(getResources().getColorStateList(R.color.text_color));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		// An alpha of 150 out of 255 leaves the background partly see-through.
		btn.getBackground().setAlpha(150);
		btn.setLayoutParams(lp);
		__svg.addView(btn);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Synchronized so that concurrent calls cannot build two tips. The margins are raw pixels, not
	 * dp. The tip is hidden with GONE, so it takes no space.
	 */
	private synchronized void showNetSlow(boolean isShow) {
		if (slowtip == null) {
			slowtip = new NetSlowTip(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 5;
			lp.leftMargin = 80;
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			__svg.addView(slowtip, lp);
		}

		if (isShow) {
			slowtip.setVisibility(View.VISIBLE);
		} else {
			slowtip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNetStateChange(final int status) {
		// A status of 1 shows the slow-network tip; any other value hides it. The view change is
		// handed to Utils.post.
		Utils.post(new Runnable() {

			@Override
			public void run() {
				GameActivityOld.this.showNetSlow(status == 1);

			}
		});
	}

	/**
	 * Adds a button that toggles the device Wi-Fi radio and relabels itself for the next action.
	 */
	private void showNetButton() {
		final Button btn = new Button(this);
		btn.setBackgroundResource(R.drawable.red_state_btn);
		btn.setText("Wifi clos");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WifiManager mWm = (WifiManager) getSystemService(WIFI_SERVICE);
				boolean open = mWm.isWifiEnabled();
				if (open) {
					mWm.setWifiEnabled(false);
					btn.setText("Wifi open");
				} else {
					mWm.setWifiEnabled(true);
					btn.setText("Wifi close");
				}
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 10;
		lp.topMargin = 2;
		__svg.addView(btn, lp);
	}

	/**
	 * Adds the chat button with a translucent background (alpha 150) and icon (alpha 200). A tap
	 * calls clickChat. OnGetGameTableInfo adds it only on the first table info.
	 */
	private void showChatButton() {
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
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int padRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		int padBottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		btn.setPadding(0, 0, padRight, padBottom);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 10;
		lp.topMargin = 2;
		__svg.addView(btn, lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it already points at this activity while the base class
		// runs its creation.
		Utils.currentActivity = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * 页面进入时启动此方法，统计页面访问信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面离开时启动此方法，统计页面访问信息
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		if (!isFinishing())
			Utils.showMessage(this, Utils
					.getString(R.string.areYouSureLeaveTable),
					new Runnable() {
						@Override
						public void run() {
							realBack();
						}
					}, Utils.nullRun, null);
	}

	@Override
	public void OnReconnect(byte res, int seatId) {
		if (res != 1) {
			Utils.post(new Runnable() {

				@Override
				public void run() {
					realBack();
				}
			});
		}
	}

	/**
	 * SHUTDOWN is set first so a running reconnect thread stops before any dialog or reconnect.
	 * The activity then closes and opens the table list or the main menu, depending on
	 * isGameBackShowTable. The table id is reset on both the server API and the socket API.
	 */
	private void realBack() {
		game_status = STATUS_SHUTDOWN;
		HoldemServerApi.getInstance().setNeedUpdateInfo(true);
		super.finish();
		HoldemApplication.app.getPokerCard().clearRef();
		if (HoldemServerApi.getInstance().isGameBackShowTable()) {
			Utils.startActivity(this, HoldemTableActivity.class);
		} else {
			Utils.startActivity(this, MainMenuActivity.class);
		}
		HoldemServerApi.getInstance().updateTable(0, -1, null);
		HoldemSocketApi.getInst().clearTableId();
	}

	@Override
	public void onUserInfoClick(int seatId) {
		UserInfo user = userInfo[seatId];
		if (user.hasPlayer()) {
			showUserProfile(user.getUserID());
		}
	}

	/**
	 * Reuses the single profile panel: it is re-attached full screen if detached, or else made
	 * visible, then switched to the new user. It is added to needTempOpenCloses without
	 * duplicates. On first use, the view's close callback closes its wrapper.
	 */
	private void showUserProfile(long userId) {

		if (userProfile != null) {
			if (userProfile.getParent() != null) {
				userProfile.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				__svg.addView(userProfile, tp);
			}

			userProfile.show();
			UserProfileView v = (UserProfileView) userProfile.getWrapView();
			v.setUserId(userId);

			if (!needTempOpenCloses.contains(userProfile)) {
				needTempOpenCloses.add(userProfile);
			}
		} else {
			UserProfileView v = new UserProfileView(this);
			v.setUserId(userId);

			final CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(
					this);
			vg.addContentView(v);

			RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			__svg.addView(vg, tp);

			vg.show();
			v.setCloseFun(new Runnable() {

				@Override
				public void run() {
					vg.close();
				}
			});
			userProfile = vg;
			needTempOpenCloses.add(vg);
		}
	}

	/**
	 * Same reuse pattern as the profile panel. The GetChipsTab is built only on first creation and
	 * stored as the wrapper's tag; later opens only show the existing wrapper again.
	 */
	private void showGetChips() {
		if (getChipsView != null) {
			if (getChipsView.getParent() != null) {
				getChipsView.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				__svg.addView(getChipsView, tp);
			}

			getChipsView.show();
			if (!needTempOpenCloses.contains(getChipsView)) {
				needTempOpenCloses.add(getChipsView);
			}
		} else {
			LayoutInflater inf = LayoutInflater.from(this);
			final View v = inf.inflate(R.layout.get_chips, null);

			final CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(
					this);
			vg.addContentView(v);

			RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			__svg.addView(vg, tp);

			vg.show();
			GetChipsTab tab = new GetChipsTab(GameActivityOld.this, v);
			tab.show();
			vg.setTag(tab);
			getChipsView = vg;
			needTempOpenCloses.add(vg);
		}
	}

	private void closeGiftView() {
		if (giftView != null) {
			giftView.close();
		}
	}

	/**
	 * Does not show the panel; onGiftClick calls show afterwards. The observer is set only when
	 * the panel is first built, so later calls change only the target user id.
	 */
	private void createGiftView(long userId,
			GiftListView.BuyGiftObserver observer) {
		if (giftView != null) {
			if (giftView.getParent() != null) {
				giftView.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				__svg.addView(giftView, tp);
			}

			GiftListView v = (GiftListView) giftView.getWrapView();
			v.setUserId(userId);
			if (!needTempOpenCloses.contains(giftView)) {
				needTempOpenCloses.add(giftView);
			}
		} else {
			CheckIfNeedTempOpenCloseAdapter vg = new CheckIfNeedTempOpenCloseAdapter(
					this);

			RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			__svg.addView(vg, tp);

			GiftListView v = new GiftListView(this);
			v.setUserId(userId);
			v.setObserver(observer);
			v.setCloseFunc(new Runnable() {

				@Override
				public void run() {
					closeGiftView();
				}
			});
			vg.addContentView(v);
			giftView = vg;
			needTempOpenCloses.add(vg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onGiftClick(int seatId) {
		if (!isAtSeate()) {
			// only seated players can buy gifts
			Utils.showMessage(this, Utils.getString(R.string.buy_gift_title),
					Utils.getString(R.string.buy_gift_not_at_seat), null,
					null, null);
			return;
		}
		UserInfo user = userInfo[seatId];
		if (user.hasPlayer()) {
			createGiftView(user.getUserID(), this);
			giftView.show();
		}
	}

	/**
	 * Linear scan of every seat, comparing each occupant's id with the player's own id from
	 * DataCenter. It returns true on the first match.
	 */
	private boolean isAtSeate() {
		int userID = DataCenter.profile.userID;
		boolean isAtSeate = false;
		for (UserInfo user : userInfo) {
			if (user.getUserID() == userID) {
				isAtSeate = true;
				break;
			}
		}
		return isAtSeate;
	}

	@Override
	public void onBuyGift(long userId, int giftId) {
		TXSocketManager.getInstance().buyGift((int) userId, giftId);
	}

	@Override
	public void onBuyGiftS2All(int sendUserId, int senderSeatId,
			int receiveUserId, int rcvSeatId, int giftId) {
		super.onBuyGiftS2All(sendUserId, senderSeatId, receiveUserId, rcvSeatId,
				giftId);
		if (receiveUserId == DataCenter.profile.userID) {
			DataCenter.profile.giftID = giftId;
			HoldemServerApi.getInstance().setGiftId(giftId);
		}
	}

	@Override
	public void onMessage(final int unreadCount) {
		Utils.post(new Runnable() {

			@Override
			public void run() {
				messageTip.setMessageCount(unreadCount);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 同步服务端的setting值
		if (HoldemServerApi.getInstance().isLogin()) {
			HoldemServerApi serverApi = HoldemServerApi.getInstance();
			serverApi.setBlockAllChat(DataCenter.blockAllChat);
			serverApi.setBlockSpecator(DataCenter.blockSpecator);
			serverApi.setVerbit(DataCenter.verbit);
			serverApi.setPlayingSound(DataCenter.playingSound);
			serverApi.setShowSnapButton(DataCenter.show_snap_button);
		}
	}

	@Override
	public void OnJoinTable(int res, String reason) {
		if (res != 1) {
			// VIP-only table
			if ("00033".equals(reason)) {
				Utils.showMessage(GameActivityOld.this,
						Utils.getString(R.string.vip_title),
						Utils.getString(R.string.vip_limit),
						Utils.getString(R.string.vip_get_chips),
						Utils.getString(R.string.vip_cancel),
						Utils.postToUI(new Runnable() {

							@Override
							public void run() {
								HoldemServerApi.getInstance()
										.setNeedUpdateInfo(true);
								GameActivityOld.super.finish();
								Intent intent = new Intent(
										GameActivityOld.this,
										GetChipsActivity.class);
								startActivity(intent);
							}
						}), Utils.postToUI(new Runnable() {

							@Override
							public void run() {
								GameActivityOld.super.finish();
								Utils.startActivity(GameActivityOld.this,
										MainMenuActivity.class);
							}
						}), null);
			}
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		int id = item.getOrder();
		if (id != 1) {
			if (id == 2) {
				showGetChips();
			} else if (id == 3) {
				PKActivity.normalBack = true;
				Intent intent = new Intent(this, InviteFriendActivity.class);
				startActivity(intent);
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onSitNGoResult(byte resultID, byte rank, int coinPrized) {
		Runnable watchR = null, backR = Utils.postToUI(new Runnable() {
			@Override
			public void run() {
				realBack();
			}
		}), dismR = Utils.nullRun;
		String title = Utils.getString(R.string.sitngo_result_other_title);
		String content = null;
		String backLb = Utils.getString(R.string.sitngo_result_button_back);
		String watchLb = Utils.getString(R.string.sitngo_result_button_watch);

		switch (rank) {
		case 1: {
			title = Utils.getString(R.string.sitngo_result_first_title);
			content = Utils.getString(R.string.sitngo_result_1st_content,
					Utils.formatCoinAll(coinPrized));

			watchLb = null;
			dismR = backR; 
			backR = Utils.nullRun;
		}
			break;
		case 2: {
			content = Utils.getString(R.string.sitngo_result_2nd_content);
		}
			break;
		case 3: {
			content = Utils.getString(R.string.sitngo_result_3rd_content);
		}
			break;
		case 4: {
			content = Utils.getString(R.string.sitngo_result_4th_content);
		}
			break;
		case 5: {
			content = Utils.getString(R.string.sitngo_result_5th_content);
		}
			break;
		}
		Utils.showMessage(this, title, content, watchLb,
				backLb, watchR, backR, dismR);
	}

	@Override
	public void onJoinSitNGo(byte result, int seatID, String reason) {
		if (result == 2) {
			tableIsFull();
		} else if (result == RESULT_LOW_CHIPS) {
			showNotEnoughChips(false);
		} else {
			super.onJoinSitNGo(result, seatID, reason);
		}
	}

	@Override
	public void OnQuickJoin(int result, int seatID) {
		if (result == RESULT_LOW_CHIPS) {
			showNotEnoughChips(false);
		} else if (result == 2) {
			tableIsFull();
		}
	}

	/**
	 * One-button dialog with fixed English text. realBack is given as the last callback, so
	 * closing it leaves the table.
	 */
	private void tableIsFull() {
		Utils.showMessage(GameActivityOld.this, "Join table",
				"Join table failed!",
				"Ok",
				null, null, null,
				Utils.postToUI(new Runnable() {
					@Override
					public void run() {
						realBack();
					}
				}));
	}

	@Override
	public void onGameServerStopMessage(String msg) {
		if (game_status != STATUS_SHUTDOWN) {
			game_status = STATUS_SHUTDOWN;
		}
	}

	@Override
	public void download(String giftId, String cookie) {
		HoldemApplication.app.getImageManager().loadImage(
				new QAsyncHandler<Bitmap>() {
					@Override
					public void onThrowable(Throwable t, Object cookie) {
						Utils.post(new Runnable() {

							@Override
							public void run() {
								giftMgr.onFailed((String) cookie);
							}
						});
					}

					@Override
					public void onCompleted(int statusCode,
							final Bitmap Content, Object cookie) {
						if (statusCode != 200) {
							giftMgr.onFailed((String) cookie);
						} else {
							Utils.post(new Runnable() {

								@Override
								public void run() {
									giftMgr.onFinish((String) cookie, Content);
								}
							});
						}
					}
				}, HoldemServerApi.getInstance().getGiftImageServer() + giftId
						+ ".png", cookie);
	}

	@Override
	public void OnJoinSeat(int result, int seatId, String reason) {
		if (result == RESULT_LOW_CHIPS) {
			showNotEnoughChips(true);
		} else if (result == 2) {
			tableIsFull();
		} else {
			super.OnJoinSeat(result, seatId, reason);
		}
	}

	/**
	 * With true, confirming opens the get-chips panel and the player stays at the table. With
	 * false, confirming flags an info refresh and leaves for GetChipsActivity. Cancelling does
	 * nothing in either case.
	 */
	private void showNotEnoughChips(boolean showGetChipTab) {
		Runnable call = null;
		if (showGetChipTab) {
			call = Utils.postToUI(new Runnable() {
				@Override
				public void run() {
					showGetChips();
				}
			});
		} else {
			call = Utils.postToUI(new Runnable() {

				@Override
				public void run() {
					HoldemServerApi.getInstance().setNeedUpdateInfo(true); 
					GameActivityOld.super.finish();
					Intent intent = new Intent(GameActivityOld.this,
							GetChipsActivity.class);
					startActivity(intent);
				}
			});
		}
		Utils.showMessage(this,
				Utils.getString(R.string.chips_not_enough_title),
				Utils.getString(R.string.chips_not_enough_content)
				, Utils.getString(R.string.chips_not_enough_ok)
				, Utils.getString(R.string.chips_not_enough_cancel),
				call,
				Utils.nullRun, null);
	}

	@Override
	public void coinNotEnough() {
		showNotEnoughChips(true);
	}

	@Override
	public void OnNetUnconnected() {
		if (wait_reconnect && num_reconnect < 4) {
			OnNetLostConnection();
		} else {
			if (num_reconnect > 3) {
				Runnable call = Utils.postToUI(new Runnable() {

					@Override
					public void run() {
						HoldemServerApi.getInstance().setNeedUpdateInfo(true);
						GameActivityOld.super.finish();
						Utils.startActivity(GameActivityOld.this,
								MainMenuActivity.class);
					}
				});

				Utils.showMessage(this, "You have lost connection!",
						null, null, call);
			}
		}
	}

	@Override
	public void OnNetReconnected() {
		super.OnNetReconnected();
		num_reconnect = 0;
		wait_reconnect = false;
	}

	@Override
	public void OnLoginInAnotherDevice() {
		game_status = STATUS_SHUTDOWN;
	}

	@Override
	public void addListener(ActivityForResultListener listener) {
		activityForResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityForResultListener != null) {
			activityForResultListener
					.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void OnGameBegin(ArrayList<Byte> seatIDList, ITXSocketManager.Poker poker1,
			ITXSocketManager.Poker poker2, byte dealerSeat, int bigBlind, int smallBlind,
			byte bigBlindSeatID, byte smallBlindSeatID) {
		super.OnGameBegin(seatIDList, poker1, poker2, dealerSeat, bigBlind,
				smallBlind, bigBlindSeatID, smallBlindSeatID);
	}

	@Override
	public void OnBuyCredit(String htmlUri) {
		showNotEnoughChips(true);
	}

	@Override
	protected void initGiftMng() {
		giftMgr.setDownloadGift(this);
	}

	@Override
	public void OnGetGameTableInfo(ITXSocketManager.GameTable info) {
		if (info.supportMaxPlayer > PositionUtil.getMaxSupportPlayer()) {
			Utils.showMessage(this,
					Utils.getString(R.string.not_support_talbe),
					null, null, new Runnable() {
						@Override
						public void run() {
							realBack();
						}
					});
		} else {
			final boolean isTableInit = isTableInited();
			super.OnGetGameTableInfo(info);
			Utils.post(new Runnable() {

				@Override
				public void run() {
					if (!isTableInit) {
						showChatButton();
						showBackButton();
						// A view can have only one parent, so chatTextLayout is detached from its
						// current parent before addToScreen adds it to __svg.
						ViewGroup p = (ViewGroup) chatTextLayout.getParent();
						if (p != null) {
							p.removeView(chatTextLayout);
						}
						addToScreen(chatTextLayout);
					}
				}
			});
		}

	}
}
