/*
 * Builds a friends tab with three pages: a friend list with a detail panel, a search page and an
 * invite page. show() inflates the pages into tabHolder and creates FriendsHold, which wires the
 * list view, its loading footer and the click and scroll listeners. Scrolling to the end calls
 * findFriends with a ViewHolder kept as the list's tag; its callback caches the body, appends rows
 * and refreshes the adapter on the list's thread. The adapter's selected row drives fillDetails,
 * which fills the detail panel and card images. The invite page is built only when it is first
 * selected.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PkBitmapHolder;
import com.syderio.utils.PokerCard;
import com.syderio.common.ThreadUtil;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.api.CacheUtil;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class FriendTab extends BaseTab {
	private View friendList;
	private View nofriendsFrame,friendSearch,inviteFriend;
	private FriendsHold friendsHold;
	private Activity context;
	private InviteFriendsHold inviteHold;
	/**
	 * The Activity is kept for inflating rows and showing dialogs; the View goes to BaseTab.
	 */
	public FriendTab(Activity context, View activity) {
		super(activity);
		this.context = context;
	}

	/**
	 * friendList must be inflated before FriendsHold is created, because its constructor looks up
	 * friendListView inside it.
	 */
	public void show() {
		super.show();
		LayoutInflater li = LayoutInflater.from(activity.getContext());
		friendList = li.inflate(R.layout.friend_list, null);
		nofriendsFrame =friendList.findViewById(R.id.nofriends_frame);
		TextView tv = (TextView) friendList.findViewById(R.id.inviteDetailTv);
		tv.setText(Html.fromHtml(Utils.getString(R.string.invite_detail)));
		li = LayoutInflater.from(activity.getContext());
		friendSearch = li.inflate(R.layout.friend_search, null);
		li = LayoutInflater.from(activity.getContext());
		inviteFriend = li.inflate(R.layout.invite_friend, null);	
		tabHolder.addView(friendList);
		tabHolder.addView(friendSearch);
		tabHolder.addView(inviteFriend);

		// Bar buttons follow the order of the pages added above, so the third one matches
		// childIndex 2 in selectPage.
		addBarButton(true, R.string.friend_list);
		addBarButton(false, R.string.friend_search);
		addBarButton(false, R.string.invite_friends);
		friendsHold = new FriendsHold();
		friendList.scrollTo(0, 0);
		// SearchFriendHold is created only for its effects on friendSearch; no reference is kept.
		new SearchFriendHold(context,friendSearch);
		
	}

	@Override
	protected void selectPage(View view, int childIndex) {
		
		super.selectPage(view, childIndex);
		// A non-null inviteHold after the first visit stops init() from running again.
		if(childIndex==2&&inviteHold==null)
		{
		
			inviteHold=new InviteFriendsHold(context);
			inviteHold.init();
		}
		
		
	}

	public void onResume() {
		// The runnable re-selects curChild without animation; it is wrapped by Utils.postToUI
		// before being handed to ThreadUtil.backRun.
		ThreadUtil.backRun(Utils.postToUI(new Runnable() {

			@Override
			public void run() {
				tabHolder.setCurrentScreen(curChild, false);
			}
		}));
	}

	/**
	 * Paging state for the list, shared through the list view's tag: isLoading blocks a second
	 * request while one is in flight, and hasMore is cleared by the first 200 answer, so the list
	 * loads once.
	 */
	private class ViewHolder implements QAsyncStringHandler {
		private int pageNo = 0;
		private boolean hasMore = true;
		private boolean isLoading=false;

		@Override
		public void onThrowable(Throwable e, Object arg1) {
			// Only isLoading is cleared; hasMore stays true, so the next scroll to the end sends
			// the request again.
			isLoading = false;
			
		}

		@Override
		public void onCompleted(int statusCode, String Content, Object arg2) {
			if (statusCode == 200) {

				final JSONObject obj = JSONObject.parseObject(Content);
				
				// The raw body is cached under "friends" before the data array is checked.
				CacheUtil.put("friends", Content);
				JSONArray dataList;
				try {
					dataList = obj.getJSONArray("data");
				} catch (JSONException e) {
					// A failed answer carries no rows: it frees the next request, as onThrowable does.
					onThrowable(e, arg2);
					return;
				}
				int len = dataList.size();
				// hasMore is cleared whatever len is, so no further request follows a 200 answer.
				hasMore = false;
				// The rows, the footer, the empty-state frame and the refresh are posted to the list
				// view (a layout between an add and its notify throws).
				friendsHold.lv.post(new Runnable(){
					@Override
					public void run() {
						for (int i = 0; i < len; i++) {
							friendsHold.adapter.list.add(dataList.getJSONObject(i));
						}
						// The footer is removed once the rows arrive; an empty result shows the
						// no-friends frame instead.
						friendsHold.lv.removeFooterView(friendsHold.footerView);
						if(friendsHold.adapter.list.size()==0)
							nofriendsFrame.setVisibility(View.VISIBLE);
					
					}
				
				});
				// isLoading is cleared before the posted runnables run; hasMore is already false,
				// so no new request can start.
				isLoading = false;				
				
				// This runnable is queued after the one above on the same view, so the notify sees
				// the added rows.
				friendsHold.lv.post(new Runnable() {

						public void run() {
							friendsHold.adapter.notifyDataSetChanged();
						}
					});
			} else {
				// Any status other than 200 is handled like a thrown error.
				onThrowable(null, arg2);
			}
		}
	}

	/**
	 * Holds the list view and the detail-panel views; the panel views are looked up in the tab's
	 * root view, not in friendList.
	 */
	private class FriendsHold {
		private FriendAdapter adapter;
		private ListView lv;
		private View footerView;
		private Button removeFriendBtn,viewTableBtn;
		private TextView userCoinTv, sitNgosTv, handsPlayTv,userLocationTv;
		private LinearLayout frame;
		private ImageView cardView1, cardView2, cardView3, cardView4, cardView5;
		private ViewGroup detailFrame;
		public FriendsHold() {
			lv = (ListView) friendList.findViewById(R.id.friendListView);

			// A zero background and cache hint keep the list transparent while it scrolls.
			lv.setBackgroundColor(0);
			lv.setCacheColorHint(0);
			lv.setFadingEdgeLength(0);
			// The divider is a faint translucent white line, one pixel high.
			lv.setDivider(new ColorDrawable(0x22FFFFFF));
			lv.setDividerHeight(1);
			frame = (LinearLayout) activity.findViewById(R.id.card_frame);
			handsPlayTv = (TextView) activity.findViewById(R.id.hands_played);
			viewTableBtn = (Button)activity.findViewById(R.id.viewTableBtn);
			removeFriendBtn=(Button)activity.findViewById(R.id.removeFriendBtn);
			sitNgosTv = (TextView) activity.findViewById(R.id.sit_ngos_won);
			userCoinTv = (TextView) activity.findViewById(R.id.user_coins);
			userLocationTv = (TextView) activity.findViewById(R.id.user_location);
			detailFrame = (ViewGroup) activity.findViewById(R.id.detailFrame);
			cardView1 = (ImageView) frame.findViewById(R.id.user_card1);
			cardView2 = (ImageView) frame.findViewById(R.id.user_card2);
			cardView3 = (ImageView) frame.findViewById(R.id.user_card3);
			cardView4 = (ImageView) frame.findViewById(R.id.user_card4);
			cardView5 = (ImageView) frame.findViewById(R.id.user_card5);
			LayoutInflater inflater = LayoutInflater.from(context);
			footerView = inflater.inflate(R.layout.loading_footer, null, false);
			// The footer is added before setAdapter, since older ListView versions require that
			// order.
			lv.addFooterView(footerView);
			adapter = new FriendAdapter();
			lv.setAdapter(adapter);
			lv.setTag(new ViewHolder());
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Redrawing makes getView call fillDetails for the new selection.
					adapter.selecedIndex = position;
					adapter.notifyDataSetChanged();
				}
			});

			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					ViewHolder holder = (ViewHolder) view.getTag();
					// totalItemCount includes the footer: with no rows, first 0 + visible 1 ==
					// total 1, so the request fires on the first layout.
					if (!holder.isLoading && holder.hasMore
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						
						holder.isLoading=true;
					
						HoldemServerApi.getInstance().findFriends(1, holder);

					}
				}
			});
			removeFriendBtn.setOnClickListener(new View.OnClickListener(  ) {
				
				@Override
				public void onClick(View v) {
					// An out-of-range selection throws from list.get and is swallowed, so the
					// button does nothing on an empty list.
					try {
						final JSONObject obj = adapter.list
						.get(adapter.selecedIndex);
						// Removal happens only through the runnable passed here, which calls
						// removeSelectFriend.
						Utils.showUserInfoMessage(context, obj.getLongValue("uid"),Utils.getString(R.string.remove_friend_title), null,null,new Runnable(){

							@Override
							public void run() {
								removeSelectFriend();
							
								
							}
							
							
							
						} , Utils.nullRun);
						
					} catch (Exception e) {
					}
				
					
				}
			});
			viewTableBtn.setOnClickListener(new View.OnClickListener(  ) {
				
				@Override
				public void onClick(View v) {
					try {
						final JSONObject obj = adapter.list
							.get(adapter.selecedIndex);
						// Only a friend with a tid opens a game, using its server and tid values.
						if(obj!=null&&obj.getString("tid")!=null){
							String serverId = obj.getString("server");
							String tableId = obj.getString("tid");
						Utils.startGame(context, serverId, tableId);
						}
						
					} catch (Exception e) {
					}
				
					
				}
			});
		 
		}

		private void removeSelectFriend() {
			// The index is checked again because the list may have changed since the dialog
			// opened.
			if (adapter.selecedIndex >= 0
					&& adapter.selecedIndex <= adapter.list.size() - 1) {
				final JSONObject obj = adapter.list
						.get(adapter.selecedIndex);
				HoldemServerApi.getInstance().removeFriend(
						obj.getLongValue("uid"), new QAsyncStringHandler() {
					
							@Override
							public void onThrowable(Throwable arg0, Object obj) {
								
							}
					
							@Override
							public void onCompleted(int statusCode, String arg1,
									Object arg2) {
								if (statusCode == 200) {
									Utils.post(new Runnable() {
									
										@Override
										public void run() {
											// Removing by the object captured at request time
											// drops the right row even if positions have shifted.
											adapter.list.remove(obj);
											adapter.notifyDataSetChanged();
											
										}
									});
								}
							}
						});
			}
		}
	}

	/**
	 * Rows are raw JSON objects; selecedIndex starts at 0, so the first row is selected and its
	 * details are shown on the first draw.
	 */
	public class FriendAdapter extends BaseAdapter {
		private List<JSONObject> list = new ArrayList<JSONObject>();
		private int selecedIndex = 0;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int item) {
			return item;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			// Recycled rows keep their ItemHolder in the tag, so the findViewById calls run only
			// once per inflated row.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.friend_item, null);
				ItemHolder h = new ItemHolder();
				h.userNameTv = (TextView) v.findViewById(R.id.user_name);
				h.userHead = (AvatarWidget) v.findViewById(R.id.user_head);
				h.lvBar = (MyProgressBar) v.findViewById(R.id.level_progress);
				h.levelNum = (TextView) v.findViewById(R.id.level_num);
				h.selectedTag = (TextView) v.findViewById(R.id.selected_tag);
				v.setTag(h);
			}
			
			final JSONObject obj = list.get(position);
			ItemHolder h = (ItemHolder) v.getTag();
			h.userNameTv.setText(obj.getString("name").trim());
			h.userHead.setImageResource(R.drawable.person);
			h.userHead.setAvatarId(obj.getLong("uid"));
			double lv = obj.getDouble("level");
			// The fractional part of the level gives the bar in tenths: 12.37 gives progress 3 and
			// the label "Lv.12".
			h.lvBar.setProgress((int) ((lv - (int) lv) * 10));
			h.levelNum.setText("Lv." + (int) lv);
			if (selecedIndex == position) {
				h.selectedTag.setVisibility(View.VISIBLE);
				// Details are refilled each time the selected row is drawn, not only on a click.
				fillDetails(obj);
				
				int color = v.getResources().getColor(
						R.color.friend_select_bg);
				v.setBackgroundDrawable(new ColorDrawable(color));
			} else {
				h.selectedTag.setVisibility(View.INVISIBLE);
				// A recycled row may carry the selected background, so it is cleared here.
				v.setBackgroundDrawable(null);
			}
			return v;
		}
	}

	/**
	 * Fills the shared detail panel from one friend; the frame's tag holds that friend.
	 */
	private void fillDetails(JSONObject obj) {
		
		friendsHold.frame.setTag(obj);
		if(obj.getString("tid")!=null)
			friendsHold.viewTableBtn.setVisibility(View.VISIBLE);
		else
			friendsHold.viewTableBtn.setVisibility(View.GONE);
		friendsHold.handsPlayTv.setText(obj.getString("played"));
		friendsHold.userLocationTv.setText(obj.getString("location"));
		friendsHold.userCoinTv.setText(NumberFormat.getNumberInstance()
				.format(obj.getLong("coin")));
		DecimalFormat f = new DecimalFormat("#.##");
		// The rate is a fraction shown as a percentage with up to two decimals: 0.4567 gives
		// "45.67%", 0.5 gives "50%".
		friendsHold.sitNgosTv.setText(f.format(obj.getDouble("sitAGoRate")
				* 100)
				+ "%");
		String str = obj.getString("bestHand");
		if (!"None".equals(str)) {
			// Fields 2 to 6 of the '|'-separated string are the five card codes; fewer than seven
			// fields throw here.
			String[] bests = str.split("\\|");
			fillCardView(friendsHold.cardView1, bests[2]);
			fillCardView(friendsHold.cardView2, bests[3]);
			fillCardView(friendsHold.cardView3, bests[4]);
			fillCardView(friendsHold.cardView4, bests[5]);
			fillCardView(friendsHold.cardView5, bests[6]);
		} else {
			// "None" shows the PokerCard.NULL image in all five slots.
			fillCardView(friendsHold.cardView1, null);
			fillCardView(friendsHold.cardView2, null);
			fillCardView(friendsHold.cardView3, null);
			fillCardView(friendsHold.cardView4, null);
			fillCardView(friendsHold.cardView5, null);
		}
		friendsHold.detailFrame.setVisibility(View.VISIBLE);
	}

	private void fillCardView(ImageView view, String str) {
		// The tag holds the holder currently shown, so it is released before a new one is
		// requested; on the first call the tag is null and nothing is released.
		PkBitmapHolder holder = (PkBitmapHolder) view.getTag();
		if (holder != null)
			holder.released();
		if (str == null)
			holder = HoldemApplication.app.getPokerCard().getCard(
					PokerCard.NULL);
		else
			holder = HoldemApplication.app.getPokerCard().getCard(str);

		view.setTag(holder);
		holder.requested();
		view.setImageBitmap(holder.getBitmap());
	}

	/**
	 * Caches a row's subviews so getView can rebind a recycled row without looking them up again.
	 */
	private class ItemHolder {
		private TextView userNameTv, selectedTag, levelNum;
		private AvatarWidget userHead;
		private MyProgressBar lvBar;
	}

}
