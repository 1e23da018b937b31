/*
 * An abstract table screen that builds its overlays over the game container, connects to the game
 * and keeps a per-seat player array in step with socket callbacks. Table info sizes the seat
 * array; join and leave callbacks then replace single entries. Callbacks post their view and seat
 * work through one Handler, so that work runs in order on the thread that created the activity.
 * init must finish before connectToGame, because later callbacks use loadingView and
 * chatTextLayout.
 */
package com.syderio.test;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.syderio.data.CProfileData;
import com.syderio.holdem.vo.TableData;
import com.syderio.network.ITXSocketManager;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerengin.PokerGameActivity;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerking.util.PositionUtil;
import com.syderio.ui.event.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table screen base with its overlays: loading view, chat, settings and block-chat layers, the
 * table's options menu and the players by seat (userInfo). Overlays in needTempOpenCloses are
 * closed while the player has to act and reopened after the player's action; back closes the
 * open ones first and otherwise finishes.
 */
public abstract class GameTableActivity extends PokerGameActivity {
	protected RelativeLayout __svg;
	protected LoadingView loadingView;
	protected ChatTextLayout chatTextLayout;
	protected List<CheckIfNeedTempOpenClose> needTempOpenCloses = new ArrayList<CheckIfNeedTempOpenClose>();
	/**
	 * One entry per seat of the current table, empty seats included.
	 */
	protected UserInfo[] userInfo = new UserInfo[0];
	protected GiftMgr giftMgr;
	private SettingLayout settingLayout;
	private BlockChatLayout blockChatLayout;
	private boolean tableInited = false;
	private boolean tableRefused = false;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	protected void init(Bundle savedInstanceState) {
		// __svg is bound to _cv first, because addToScreen adds every overlay through __svg.
		__svg = _cv;
		// On failure super.finish() is used instead of finish(), so closeGame does not run for a
		// game that initGame never set up.
		if (!validRes()) {
			HoldemServerApi.getInstance().gotoStart(this);
			super.finish();
			return;
		}
		initGame();
		loadingView = new LoadingView(this);
		// Shows the connecting text until OnGetGameTableInfo hides the view.
		loadingView.setString(getString(R.string.gametable_status_connecting));
		addToScreen(loadingView);
		chatTextLayout = new ChatTextLayout(this);
		chatTextLayout.setVisible(false);
		// The back and turn loops check getParent, so this entry only takes part once the view is
		// attached to a parent.
		needTempOpenCloses.add(chatTextLayout);
		settingLayout = new SettingLayout(this);
		settingLayout.setVisible(false);
		addToScreen(settingLayout);
		needTempOpenCloses.add(settingLayout);
		giftMgr = new GiftMgr();
		initGiftMng();
		// Connects last, after every view that the callbacks touch has been created.
		connectToGame();
	}

	protected void addToScreen(View view) {
		__svg.addView(view);
	}

	protected abstract boolean isNetAvailable();

	protected void initGiftMng() {
	}

	protected boolean isTableInited() {
		return tableInited;
	}

	/**
	 * The data of a table with more seats than the layouts place is kept from the table view; the
	 * screen refuses that table.
	 */
	@Override
	protected boolean preGameViewGettingData(DataObject data) {
		if (data.getType() == DataObject.DataTypes.TABLE_DATA) {
			// Example: a 9-seat table when getMaxSupportPlayer returns 6 sets tableRefused to
			// true. Other data types return the last stored decision.
			tableRefused = ((TableData) data.data.get("table")).gameTable.supportMaxPlayer > PositionUtil.getMaxSupportPlayer();
		}
		return tableRefused;
	}

	@Override
	public void onPlayerClick(int seatId, int userId) {
		onUserInfoClick(seatId);
	}

	@Override
	public void onGiftClick(int seatId, int userId) {
		onGiftClick(seatId);
	}

	public void onUserInfoClick(int seatId) {
	}

	public void onGiftClick(int seatId) {
	}

	public void clickChat() {
		if (chatTextLayout.isVisible()) {
			chatTextLayout.disappearChatTextLayout();
		} else {
			chatTextLayout.appearChatTextLayout();
		}
	}

	private void clickBlock() {
		// The block list opens only when chat is hidden, when the block layer exists (it is built
		// after table info) and when the list is not already showing.
		if (chatTextLayout.isVisible() || blockChatLayout == null || blockChatLayout.isVisible()) {
			return;
		}
		blockChatLayout.removeAllUser();
		// Fills the list from a copy of the table's current user list.
		for (CProfileData p : new ArrayList<CProfileData>(gameUi.getTableData().gameTable.userList)) {
			blockChatLayout.addUser(p.seatID, p.userName, p.userID);
		}
		blockChatLayout.appearBlockChatTextLayout();
	}

	@Override
	public void onBackPressed() {
		boolean closed = false;
		// One back press closes every open, attached overlay, not only the topmost one.
		for (CheckIfNeedTempOpenClose v : needTempOpenCloses) {
			if (((View) v).getParent() != null && v.isOpen()) {
				v.close();
				closed = true;
			}
		}
		if (!closed) {
			finish();
		}
	}

	/**
	 * Closing the screen leaves the table (LEAVE) and drops its socket callbacks.
	 */
	@Override
	public void finish() {
		closeGame();
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.gametable_menu_standup);
		menu.add(0, 1, 1, R.string.gametable_menu_block);
		menu.add(0, 2, 2, R.string.gametable_menu_getchips);
		menu.add(0, 3, 3, R.string.gametable_menu_invite);
		menu.add(0, 4, 4, R.string.gametable_menu_settings);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// seatID -1: not seated, nothing to stand up from
		menu.getItem(0).setEnabled(DataCenter.profile.seatID != -1);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Orders 2 (get chips) and 3 (invite) are handled by the subclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items are told apart by the order given in onCreateOptionsMenu (0 to 4), not by their
		// ids.
		if (item.getOrder() == 0) {
			TXSocketManager.getInstance().userLeaveSeat();
		} else if (item.getOrder() == 1) {
			clickBlock();
		} else if (item.getOrder() == 4) {
			// Chat and block layers are hidden before settings appears, so only the settings layer
			// shows.
			chatTextLayout.disappearChatTextLayout();
			if (blockChatLayout != null) {
				blockChatLayout.disappearBlockChatTextLayout();
			}
			settingLayout.appearSettingLayout();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void OnGetGameTableInfo(ITXSocketManager.GameTable gameTable) {
		tableInited = true;
		loadingView.setVisible(false);
		// PositionUtil gets the table size before any seat is placed.
		PositionUtil.setTableMaxPlayer(gameTable.supportMaxPlayer);
		final int seats = gameTable.supportMaxPlayer;
		// The seat count and the user list are taken now, on the calling thread, before the posted
		// build runs.
		final List<CProfileData> users = new ArrayList<CProfileData>(gameTable.userList);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every seat starts empty, and seated players then fill their own index.
				// Spectators (seatID -1) are skipped. Example: 6 seats with a player at seat 2
				// gives infos[2] holding that profile and five empty entries.
				UserInfo[] infos = new UserInfo[seats];
				for (int i = 0; i < seats; i++) {
					infos[i] = new UserInfo(null);
				}
				for (CProfileData p : users) {
					if (p.seatID != -1) {
						infos[p.seatID] = new UserInfo(p);
					}
				}
				// The whole array is replaced in one assignment, so seat updates read a complete
				// array.
				userInfo = infos;
				// built once the table's size is known
				if (blockChatLayout == null) {
					blockChatLayout = new BlockChatLayout(GameTableActivity.this);
					blockChatLayout.setVisible(false);
					addToScreen(blockChatLayout);
					needTempOpenCloses.add(blockChatLayout);
				}
			}
		});
	}

	@Override
	public void OnJoinSeat(int result, int seatID, String error) {
		// Only result 1 seats the player; any other result leaves the seats unchanged.
		if (result == 1) {
			setSeat(seatID, DataCenter.profile);
		}
	}

	@Override
	public void OnJoinSeatS2All(CProfileData player) {
		setSeat(player.seatID, player);
	}

	@Override
	public void OnUserLeaveSeat(int seatID, int userID) {
		setSeat(seatID, null);
	}

	/**
	 * Uses the same Handler as the table build, so a seat change posted after table info is
	 * applied after the array exists. It overwrites the seat whether it was empty or filled.
	 */
	private void setSeat(final int seatID, final CProfileData player) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				userInfo[seatID] = new UserInfo(player);
			}
		});
	}

	@Override
	public void OnChat(final int userID, int seatID, final String data, final String name) {
		// Blocked chat is dropped before anything is posted, whether all chat is blocked or just
		// this sender.
		if (DataCenter.blockAllChat || DataCenter.blockList.contains(userID)) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// the player's own lines in green
				if (userID == DataCenter.profile.userID) {
					chatTextLayout.appendChatText(Html.fromHtml("<font color='#30ff43'>" + name + ":" + data + "</font>"));
				} else {
					chatTextLayout.appendChatText(name + ":" + data);
				}
			}
		});
	}

	@Override
	public void OnRequestACMD(int seatID, int userID, int totalChips, int chips, byte cmdType, int minValue,
			int maxValue) {
		// Only the player's own turn closes the overlays.
		if (userID == DataCenter.profile.userID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (CheckIfNeedTempOpenClose v : needTempOpenCloses) {
						// Only attached overlays are closed. Each open one remembers that it was
						// closed, so it can reopen later.
						if (((View) v).getParent() != null) {
							v.checkIfNeedTempClose();
						}
					}
				}
			});
		}
	}

	@Override
	public void OnForwardACMD(byte cmdID, int coin, int seatID, int userID, int leftChip) {
		if (userID == DataCenter.profile.userID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Every overlay is asked to reopen, but only those closed for this turn open
					// again.
					for (CheckIfNeedTempOpenClose v : needTempOpenCloses) {
						v.checkIfNeedTempOpen();
					}
				}
			});
		}
	}

	/**
	 * Back on the table after a lost connection: the waiting overlay goes.
	 */
	@Override
	public void OnNetReconnected() {
		// Also hides a loading view still showing from the first connection.
		loadingView.setVisible(false);
	}
}
