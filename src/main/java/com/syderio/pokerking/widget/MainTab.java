/*
 * Drives a two-page horizontal pager, with online friends at page 0 and the leaderboard at page 1,
 * plus a row of text tabs and a selector image that slides under the chosen tab. show() must run
 * first: it adds both pages, builds one tab per page tagged with its index, and sizes the selector
 * once layout is done. The friends list loads on a daemon thread, which replays the cached
 * "friends" reply into the shared handler and then asks MessageCenter for a fresh list; that reply
 * comes back as a GETFRIENDS event through on() and reaches the same handler. The leaderboard is
 * fetched only when the pager reports a switch to page 1.
 */
package com.syderio.pokerking.widget;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.MainMenuActivity;
import com.syderio.pokerking.api.CacheUtil;
import com.syderio.pokerking.api.GameEvent;
import com.syderio.pokerking.api.GameListener;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.MessageCenter;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the Runnable of its own background thread, timeTask.
 */
public class MainTab implements HorizontalPager.OnScreenSwitchListener, View.OnClickListener,
		GameListener, Runnable {
	
	private HoldemApplication app;
	private MainMenuActivity mainMenu;

	private ImageView tabSelector;
	private HorizontalPager tabHolder;
	private LinearLayout tabWidget;
	private View onlineFriendView;
	private View leaderBoardView;
	// 当前第几页
	private int curChild;
	/**
	 * Guards initSelector, so the selector sizing is posted only once.
	 */
	private boolean inited = false;
	/**
	 * Friends-list handler shared by the cache replay, GETFRIENDS events and the retry button;
	 * initFriends assigns it before the thread starts.
	 */
	private QAsyncStringHandler handle;
	private QAsyncStringHandler leadHandle;
	/**
	 * A Java Thread can be started only once, so show(), which reaches init() through initFriends,
	 * must be called only once.
	 */
	private Thread timeTask = new Thread(this);

	public MainTab(HoldemApplication app, MainMenuActivity mainMenu) {
		this.app = app;
		this.mainMenu = mainMenu;
		// A daemon thread does not hold the process open when only daemon threads remain.
		this.timeTask.setDaemon(true);
	}

	public void show() {

		tabSelector = (ImageView) this.mainMenu.findViewById(R.id.TabSelector);
		tabWidget = (LinearLayout) this.mainMenu.findViewById(R.id.TabWidget);
		
		// The friends page is added first, so it is pager child 0, the same index as the first
		// tab's tag.
		onlineFriendView = LayoutInflater.from(this.mainMenu).inflate(R.layout.online_friends, null);
		tabHolder = (HorizontalPager) this.mainMenu.findViewById(R.id.TabHolder);
		tabHolder.addView(onlineFriendView);
		// Runs after the friends page exists, because it looks up that page's views and then
		// starts the background load.
		initFriends();

		leaderBoardView = LayoutInflater.from(this.mainMenu).inflate(R.layout.leader_board, null);
		tabHolder.addView(leaderBoardView);
		
		tabHolder.setOnScreenSwitchListener(this);

		// 设置标签的宽度空间
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		// A width of 0 with weight 1 gives each tab an equal share of the row.
		params.weight = 1;
		TextView textView = new TextView(tabWidget.getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText(R.string.online_friends);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setFocusable(true);
		textView.setOnClickListener(this);

		tabWidget.addView(textView, params);
		// The tag is the tab's child index, which onClick uses as the pager screen; the first tab
		// gets 0 when the row starts empty.
		Integer idx = tabWidget.getChildCount() - 1;
		textView.setTag(idx);
		// Only the first tab starts red, marking page 0 as current; the second tab turns white the
		// first time selectPage runs.
		textView.setTextColor(this.mainMenu.getResources().getColor(R.color.red));
		textView.getPaint().setFakeBoldText(true);
		
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		
		textView = new TextView(tabWidget.getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setText(R.string.leader_board);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setPadding(0, 0, 0, 5);
		textView.setFocusable(true);
		textView.setOnClickListener(this);
		
		tabWidget.addView(textView, params);
		idx = tabWidget.getChildCount() - 1;
		textView.setTag(idx);
		textView.getPaint().setFakeBoldText(true);
		
		initSelector();
	}

	@Override
	public void on(GameEvent ge) {
		// Only GETFRIENDS events are forwarded, and only once a handler exists; the event's status
		// and JSON go through the same parsing as the cache replay.
		if (ge.getType().equals("GETFRIENDS") && handle != null) {
			handle.onCompleted(ge.getStatus(), ge.getJson(), null);
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// process cache!
		CacheUtil.CacheVal val = CacheUtil.get("friends");
		// The cached reply is replayed as status 200 before the network request, so a stored list
		// shows at once and the fresh reply later replaces it.
		if (val != null) {
			handle.onCompleted(200, (String) val.getValue(), null);
		}
		// Passes this object as the listener, so the reply arrives through on().
		MessageCenter.getInst().askGetFriends(this);
	}
	
	private void init() {
		timeTask.start();
	}

	public void close() {
		timeTask.interrupt();
	}

	private void initFriends() {
		final ProgressBar pBar = (ProgressBar) onlineFriendView
				.findViewById(R.id.progressBar);
		final Button tryBtn = (Button) onlineFriendView
				.findViewById(R.id.try_btn);
		final ListView friendList = (ListView) onlineFriendView
				.findViewById(R.id.friend_list);
		// A transparent background and a cache color hint of 0 let the page backdrop show through,
		// including while the list scrolls.
		friendList.setBackgroundColor(0);
		friendList.setCacheColorHint(0);
		friendList.setFadingEdgeLength(0);

		// An ARGB color: white with alpha 0x22 out of 0xFF, which draws a faint 1-pixel line.
		friendList.setDivider(new ColorDrawable(0x22FFFFFF));
		friendList.setDividerHeight(1);

		final OnlineFriendAdapter adapter = new OnlineFriendAdapter(mainMenu,
				friendList);
		friendList.setAdapter(adapter);
		handle = new QAsyncStringHandler() {
			@Override
			public void onCompleted(int status, String json, Object id) {
				// Any status other than 200 goes to onThrowable with a null throwable, which shows
				// the retry button.
				if (status == 200) {
					try {
						JSONArray array = JSONObject.parseObject(json)
								.getJSONArray("data");
						// The whole reply is cached before filtering, so the next replay filters
						// all entries again.
						CacheUtil.put("friends", json);
						final List<JSONObject> friends = new ArrayList<JSONObject>();
						for (int i = 0; i < array.size(); ++i) {
							JSONObject obj = array.getJSONObject(i);
							
							// Only entries with status 1 are kept; for example, three entries with
							// statuses 1, 0 and 1 give a list of two.
							if (obj.getIntValue("status") == 1) {
								friends.add(obj);
							}
						}
						
						// The list is built on the calling thread, and the views are touched only
						// inside the posted runnable.
						Utils.post(new Runnable() {

							@Override
							public void run() {
								pBar.setVisibility(View.INVISIBLE);
								// An empty filtered list, including one where no friend has status
								// 1, hides the list and shows the invite frame with HTML-formatted
								// text.
								if (friends.size() == 0) {
									View v = onlineFriendView.findViewById(R.id.nofriends_frame);
									v.setVisibility(View.VISIBLE);
									TextView inviteTv = (TextView) onlineFriendView.findViewById(R.id.inviteDetailTv);
									inviteTv.setText(Html.fromHtml(Utils.getString(R.string.invite_detail)));
									
									friendList.setVisibility(View.INVISIBLE);
								} else {
									// A cached empty list may have shown the invite frame first.
									onlineFriendView.findViewById(R.id.nofriends_frame).setVisibility(View.GONE);
									friendList.setVisibility(View.VISIBLE);
									adapter.setFriendData(friends);
								}
							}

						});
					} catch (JSONException e) {
						// A parse failure is handled the same way as a network failure.
						onThrowable(e, id);
					}
				} else {
					onThrowable(null, id);
				}
			}

			@Override
			public void onThrowable(Throwable t, Object id) {
				// On failure, whatever list is already shown stays; only the spinner hides and the
				// retry button appears.
				Utils.post(new Runnable() {

					@Override
					public void run() {
						pBar.setVisibility(View.INVISIBLE);
						tryBtn.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		tryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pBar.setVisibility(View.VISIBLE);
				tryBtn.setVisibility(View.INVISIBLE);
				// A retry goes through HoldemServerApi rather than MessageCenter, and its reply
				// comes straight back to handle.
				HoldemServerApi.getInstance().findOnlineFriends(handle);
			}
		});
		init();
	}

	private void initLeaderBoard() {
		final ProgressBar pBar = (ProgressBar) leaderBoardView
				.findViewById(R.id.progressBar);
		// The spinner's tag marks the board as loaded, so revisiting page 1 does not fetch again; a
		// failed load clears it, so the next visit fetches again.
		if ("inited".equals(pBar.getTag())) {
			return;
		}
		pBar.setTag("inited");

		final ExpandableListView userList = (ExpandableListView) leaderBoardView
				.findViewById(R.id.leader_list);
		// A null group indicator removes the expand arrows from the group rows.
		userList.setGroupIndicator(null);
		userList.setDivider(null);
		userList.setBackgroundColor(0);
		userList.setCacheColorHint(0);
		userList.setFadingEdgeLength(0);

		userList.setDivider(new ColorDrawable(0x22FFFFFF));
		userList.setDividerHeight(1);
		final LeaderBoardAdapter adapter = new LeaderBoardAdapter(userList);
		userList.setAdapter(adapter);

		leadHandle = new QAsyncStringHandler() {
			@Override
			public void onCompleted(int status, String json, Object id) {
				if (status == 200) {
					try {
						JSONArray array = JSONObject.parseObject(json)
								.getJSONArray("data");
						// Every entry is kept, in the order received, with no status filter as the
						// friends list has.
						final List<JSONObject> rankList = new ArrayList<JSONObject>();
						for (int i = 0; i < array.size(); ++i) {
							rankList.add(array.getJSONObject(i));
						}
						userList.post(new Runnable() {

							@Override
							public void run() {
								pBar.setVisibility(View.INVISIBLE);
								// An empty ranking leaves the list as it was and the tag still
								// "inited", so it is not fetched again.
								if (rankList.size() != 0) {
									userList.setVisibility(View.VISIBLE);
									adapter.setUserData(rankList);
									Log.i("in_pk", rankList.size() + "list" + userList.getVisibility());
								}

							}
						});
					} catch (JSONException e) {
						onThrowable(e, id);
					}
				} else {
					onThrowable(null, id);
				}
			}

			@Override
			public void onThrowable(Throwable t, Object id) {
				onlineFriendView.post(new Runnable() {

					@Override
					public void run() {
						pBar.setVisibility(View.INVISIBLE);
						pBar.setTag(null);
					}
				});
			}
		};
		// The tag is set before this request, so switching to page 1 again before the reply
		// arrives sends no second request.
		HoldemServerApi.getInstance().getTopRank(leadHandle);
	}
	
	@Override
	public void onScreenSwitched(int screen) {
		// Only a real change re-highlights. curChild starts at 0, matching the first tab that
		// show() colors red, and is updated even when nothing changed.
		if (screen != curChild) {
			View targetView = tabWidget.getChildAt(screen);
			selectPage(targetView, screen);
			if (screen == 1) {
				initLeaderBoard();
			}
		}
		curChild = screen;
	}

	/**
	 * Paints every tab white and the target tab red, then animates the selector to the top-left
	 * corner of the target's hit rectangle.
	 */
	private void selectPage(View targetView, int screen) {
		// This is null the first time, because no animation has yet been started on the selector.
		MatrixAnimation animation = (MatrixAnimation) tabSelector.getAnimation();
		Rect rect=new Rect();
		Matrix toMatrix=new Matrix();
		//获取所选标签的坐标矩形
		targetView.getHitRect(rect);
		int childCount = tabWidget.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			TextView v = (TextView) tabWidget.getChildAt(i);
			v.setTextColor(targetView.getResources().getColor(android.R.color.white));
		}
		
		TextView tView = (TextView) targetView;
		tView.setTextColor(mainMenu.getResources().getColor(R.color.red));
		
		//获取点击位置
		toMatrix.postTranslate(rect.left, rect.top);
		Matrix fromMatrix=new Matrix();
		
		// The first animation starts from an identity matrix, which places the selector at the
		// origin before it slides to the target.
		if(animation == null){
			//定义动画
			animation=new MatrixAnimation(fromMatrix, toMatrix);
			animation.setDuration(300);
			animation.setFillAfter(true);
			tabSelector.startAnimation(animation);
		} else {
			// Later animations start from the values the previous animation reports; for example,
			// in a 720-pixel row the selector moves to x = 360 for tab 1.
			float[] toValues = new float[9];
			toMatrix.getValues(toValues);
			float[] fromValues = animation.getValues();
			animation = new MatrixAnimation(fromValues, toValues);
		}
		
		//执行动画
		animation.setDuration(300);
		animation.setFillAfter(true);
		tabSelector.startAnimation(animation);
	}
	
	/**
	 * requestLayout and then post, so that Adjusted runs after the row has been laid out and has a
	 * real size.
	 */
	private void initSelector() {
		if (!inited) {
			tabSelector.clearAnimation();
			tabWidget.requestLayout();
			tabWidget.post(new Adjusted());
			inited = true;
		}
	}
	
	// Sizes the selector to the width of one tab and the height of the tab bar.
	private class Adjusted implements Runnable {
		
		@Override
		public void run() {
			Rect rect = new Rect();
			tabWidget.getHitRect(rect);
			int width = rect.right - rect.left;
			int childCount = tabWidget.getChildCount();
			// Integer division; for example, a 721-pixel row with two tabs gives a 360-pixel
			// selector.
			int selectorWidth = width / childCount;
			int selectorHeight = rect.bottom - rect.top;
			tabSelector.setLayoutParams(new FrameLayout.LayoutParams(selectorWidth, selectorHeight));
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Reads back the index tag set in show(); clicking the tab that is already current does
		// nothing.
		int idx = (Integer) v.getTag();
		if (tabHolder.getCurrentScreen() != idx) {
			tabHolder.setCurrentScreen(idx, true);
			selectPage(v, idx);
		}
	}
}
