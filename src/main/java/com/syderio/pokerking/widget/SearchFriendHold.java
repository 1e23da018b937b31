/*
 * Runs a friend search panel: a search field and button, a paged result list with a loading
 * footer, and a user id label that is visible only while the list is empty. Pressing the button
 * builds a fresh SearchFriendsCallback at page 1, clears the rows and stores the callback as the
 * list's tag. Scrolling to the bottom asks that tagged callback for the next page, but only while
 * it is not loading and still has more. Each reply updates the callback's page and flags, hides
 * the footer and appends rows on the UI thread. Appending fires the observer that toggles the id
 * label, and tapping a row opens a profile dialog built from that row's JSON.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.StringUtils;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendHold {

	private Activity context;
	
	private EditText searchKey;
	private Button searchBtn;
	private ListView searchList;
	private View footerView;
	private View friendSearch;
	private FriendAdapter adapter;
	private TextView idTv;
	public SearchFriendHold(final Activity context, final View friendSearch){
		this.context = context;
		this.friendSearch = friendSearch;
		searchKey = (EditText)friendSearch.findViewById(R.id.searchFriendKey);
		searchBtn = (Button)friendSearch.findViewById(R.id.searchBtn);
		searchList = (ListView)friendSearch.findViewById(R.id.friendListView);
		idTv = (TextView)friendSearch.findViewById(R.id.userId);
		// The label reads the your_id string followed by the user id from the server API.
		idTv.setText(Utils.getString(R.string.your_id)+""+HoldemServerApi.getInstance().getUserId());
		LayoutInflater inflater = LayoutInflater.from(friendSearch.getContext());
		footerView = inflater.inflate(R.layout.loading_footer, null, false);
		searchList.setBackgroundColor(Color.TRANSPARENT);
		searchList.setCacheColorHint(0);
		searchList.setFadingEdgeLength(0);
		searchList.setDivider(new ColorDrawable(0x22FFFFFF));
		searchList.setDividerHeight(1);
		// The footer is added before setAdapter below, which older platform versions required for
		// list footers.
		searchList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		
		// A placeholder callback with hasMore false gives onScroll a non-null tag to cast, and it
		// sends no request before the first search.
		SearchFriendsCallback hold = new SearchFriendsCallback();
		hold.hasMore = false;
		hold.isLoading = false;
		searchList.setTag(hold);
		adapter = new FriendAdapter();
		searchList.setAdapter(adapter);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(context);
				String key = searchKey.getText().toString().trim();
				if(!StringUtils.isBlank(key)){
					// Each search gets its own paging state, and storing it as the tag makes
					// scroll paging follow the newest key.
					SearchFriendsCallback hold = new SearchFriendsCallback();
					hold.hasMore = true;
					// With isLoading true, onScroll cannot start paging until the page 1 reply
					// arrives.
					hold.isLoading = true;
					hold.key = key;
					hold.pageNo = 1;
					adapter.list.clear();
					footerView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					HoldemServerApi.getInstance().searchFriends(1,key, hold);
					searchList.setTag(hold);
				}

			}
		});
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				SearchFriendsCallback holder = (SearchFriendsCallback) view.getTag();
				// totalItemCount counts the footer row, so with 10 rows and the footer,
				// firstVisibleItem 0 and visibleItemCount 11 reach 11 and a request is sent.
				if(!holder.isLoading && holder.hasMore && (firstVisibleItem+visibleItemCount) == totalItemCount){
					holder.isLoading = true;
					holder.pageNo++;
					footerView.setVisibility(View.VISIBLE);
					HoldemServerApi.getInstance().searchFriends(holder.pageNo,holder.key, holder);
				}
			}
		});
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if(adapter.list.size()==0){
					idTv.setVisibility(View.VISIBLE);
				}else{
					idTv.setVisibility(View.GONE);
				}
			}

		});
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer's position equals the row count, so with 10 rows a tap at position 10
				// is ignored.
				if(adapter.list.size()>position) {
					adapter.notifyDataSetChanged();
					final JSONObject obj = adapter.list.get(position);
					final PKWrapViewDialog dialog  = new PKWrapViewDialog(friendSearch.getContext());
					final UserProfileView msgView = new UserProfileView(friendSearch.getContext());

					// Adds userId and screenName, copied from uid and name, to the row's own
					// object before fillUserInfo receives it.
					obj.put("userId",obj.getLong("uid"));
					obj.put("screenName",obj.getString("name"));
					msgView.fillUserInfo(obj);
					msgView.setCloseFun(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
					dialog.setMessageView(msgView);
					dialog.show();
				}
			}
		});
	}

	public class FriendAdapter extends BaseAdapter {

		private List<JSONObject> list = new ArrayList<JSONObject>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(friendSearch.getContext());
				v = inflater.inflate(R.layout.friend_item, null);
				ItemHolder h = new ItemHolder();
				h.userNameTv = (TextView) v.findViewById(R.id.user_name);
				h.userHead = (AvatarWidget) v.findViewById(R.id.user_head);
				h.lvBar = (MyProgressBar) v.findViewById(R.id.level_progress);
				h.levelNum = (TextView) v.findViewById(R.id.level_num);
				h.selectedTag = (TextView) v.findViewById(R.id.selected_tag);
				v.setTag(h);
			}
			JSONObject obj = list.get(position);
			ItemHolder h = (ItemHolder) v.getTag();
			h.userNameTv.setText(obj.getString("name").trim());
			h.userHead.setImageResource(R.drawable.person);
			h.userHead.setAvatarId(obj.getLong("uid"));
			double lv = obj.getDouble("level");
			// The fractional part of the level drives the bar and the whole part the label: level
			// 3.5 gives progress 5 and "Lv.3".
			h.lvBar.setProgress((int) ((lv - (int) lv) * 10));
			h.levelNum.setText("Lv." + (int) lv);
			return v;
		}
	}
	private class ItemHolder {
		private TextView userNameTv;
		private MyProgressBar lvBar;
		private AvatarWidget userHead;
		private TextView levelNum;
	    private TextView selectedTag;
	}
	
	/**
	 * One object holds a search's paging state (page, more, loading, key) and also handles that
	 * search's HTTP replies.
	 */
	private class SearchFriendsCallback implements QAsyncStringHandler {

		private int pageNo = 0;
		private boolean hasMore = false;
		private boolean isLoading = false;
		private String key;
		
		@Override
		public void onCompleted(int statusCode, String Content, Object cookie) {
			if(statusCode==200){
				JSONObject obj = JSONObject.parseObject(Content);
				int replyPage = obj.getIntValue("pageNo");
				int ps = obj.getIntValue("pageSize");
				JSONArray dataList = obj.getJSONArray("data");
				int len = dataList.size();
				
				// A full page may have more after it.
				hasMore = len > 0 && len >= ps;
				isLoading = false;
				// The footer change is posted so that it runs on the UI thread.
				friendSearch.post(new Runnable() {
					@Override
					public void run() {
						footerView.setVisibility(View.GONE);
					}
				});
				// The page number the server reports replaces the local count.
				this.pageNo = replyPage;
				this.isLoading = false;
				if(len!=0){
					searchList.post(new Runnable() {
						@Override
						public void run() {
							// Rows join the list on the UI thread, with the refresh (a layout between
							// an add and its notify throws).
							for(int i=0;i<len;i++){
								adapter.list.add(dataList.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
					});
				}


			} else {
				// Any status other than 200 takes the same path as a thrown error.
				onThrowable(null, cookie);
			}
		}

		@Override
		public void onThrowable(Throwable t, Object cookie) {
			// Clearing isLoading lets a later scroll to the footer send another request, for the
			// page that failed.
			isLoading = false;
			// This undoes the increment from onScroll: if page 3 fails, pageNo returns to 2 and
			// the next scroll asks for 3 again.
			pageNo--;
			Utils.post(new Runnable() {
				@Override
				public void run() {
					footerView.setVisibility(View.GONE);
				}
			});
		}
		
	}
	
}
