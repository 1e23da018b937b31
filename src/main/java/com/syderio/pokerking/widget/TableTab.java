/*
 * Builds the table lobby: five table lists in a HorizontalPager, five matching tab labels, an
 * animated selector under the current tab and a hide-full checkbox. Tab clicks and pager switches
 * both lead to selectPage. That method loads the page's list once, saves the page index through
 * the server API, recolors the labels and slides the selector. Each list first shows cached rows
 * stored under "room" plus the page tag, then is refreshed by a TableHandler request whose reply
 * is cached and applied only if its room matches. Every created adapter is kept in adapterList so
 * the checkbox can update all of them.
 */
package com.syderio.pokerking.widget;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.syderio.pokerking.HoldemTableActivity;
import com.syderio.pokerking.api.CacheUtil;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TableTab implements HorizontalPager.OnScreenSwitchListener,View.OnClickListener {

	private LinearLayout tabWidget;
	private HorizontalPager tabHolder;
	private HoldemApplication app;
	private HoldemTableActivity activity;
	/**
	 * Index of the page last reported by the pager; it starts at 0, matching the first tab, which
	 * is created selected.
	 */
	private int curChild;
	
	private ImageView tabSelector;
	/**
	 * Lets the hide-full checkbox reach every page loaded so far; the listener iterates it under
	 * synchronized.
	 */
	private Set<HoldemTableAdapter> adapterList = new HashSet<HoldemTableAdapter>();
	public TableTab(HoldemApplication app, HoldemTableActivity activity) {
		super();
		this.app = app;
		this.activity = activity;
	}

	private View tinyTable;
	private View smallTable;
	private View mediumTable;
	private View bigTable;
	private View vipTable;
	
	/**
	 * Needs the activity's layout to already contain TabSelector, TabWidget, TabHolder and
	 * cb_hidefull.
	 */
	public void show(){
		
		HoldemTableActivity activity = this.activity;
		tabSelector  = (ImageView)activity.findViewById(R.id.TabSelector);
		tabWidget = (LinearLayout)activity.findViewById(R.id.TabWidget);
		LayoutInflater inflater  = LayoutInflater.from(activity);
		tinyTable = inflater.inflate(R.layout.table_list, null);
		// Tags "1" to "5" serve as the room id for requests and as the cache key suffix, so
		// smallTable uses "room2".
		tinyTable.setTag("1");
		smallTable = inflater.inflate(R.layout.table_list, null);
		smallTable.setTag("2");
		mediumTable = inflater.inflate(R.layout.table_list, null);
		mediumTable.setTag("3");
		bigTable = inflater.inflate(R.layout.table_list, null);
		bigTable.setTag("4");
		vipTable = inflater.inflate(R.layout.table_list, null);
		vipTable.setTag("5");
		tabHolder =  (HorizontalPager)activity.findViewById(R.id.TabHolder);
		tabHolder.setOnScreenSwitchListener(this);
		
		 tabHolder.addView(tinyTable);
		 tabHolder.addView(smallTable);
		 tabHolder.addView(mediumTable);
		 tabHolder.addView(bigTable);
		 tabHolder.addView(vipTable);
		 
		 // Labels are added in the same order as the pages, because each label's child index
		 // doubles as its page number.
		 addBarButton(true, R.string.table_tiny);
		 addBarButton(false, R.string.table_small);
		 addBarButton(false, R.string.table_medium);
		 addBarButton(false, R.string.table_big);
		 addBarButton(false, R.string.table_vip);
		 
		 // Child 4 is the VIP label, and selectPage also keeps that color on it when it is not
		 // selected.
		 TextView tp = (TextView) tabWidget.getChildAt(4);
		 tp.setTextColor(tp.getResources().getColor(R.color.vipcolor));
		 initSelector();
		 startSelect();
		 CheckBox hidefull = (CheckBox) activity.findViewById(R.id.cb_hidefull);
		 hidefull.setChecked(HoldemServerApi.getInstance().isHideFull());
		 hidefull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				HoldemServerApi.getInstance().setHideFull(isChecked);
				synchronized(adapterList){
					for(HoldemTableAdapter adapter: adapterList){
						adapter.setHidefull(isChecked);
						adapter.notifyDataSetChanged();
					}
				}
			}
		 });
	}
	private void startSelect(){
		// The saved value is a page index written by selectPage; 0 loads the first page here, and
		// any other index is passed to setCurrentScreen from a task given to the pager's
		// setOnceLayoutTask.
		final int selectId = HoldemServerApi.getInstance().getSelectTableType();
		if(selectId == 0){
			loadTable(tabHolder.getChildAt(0));
		}else {
			tabHolder.setOnceLayoutTask(new Runnable() {
				@Override
				public void run() {
					tabHolder.setCurrentScreen(selectId, true);
				}
			});
		}
	}
	private void addBarButton(boolean selected, int textTitle){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT );
		 params.weight = 1;
		 TextView textView = new TextView(tabWidget.getContext());
		 textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		 textView.setText(textTitle);
		 textView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		 textView.setFocusable(true);
		 textView.setOnClickListener(this);
		 tabWidget.addView(textView, params);
		 // The index is read after addView, so the first label gets 0 and the fifth gets 4.
		 Integer item = tabWidget.getChildCount()-1;
		 textView.setTag(item);
		 textView.getPaint().setFakeBoldText(true);
		 if(selected){
			 int redColor = activity.getResources().getColor(R.color.red);
			 textView.setTextColor(redColor);
		 }
	}
	
	private void initSelector(){
		tabSelector.clearAnimation();
		tabWidget.requestLayout();
		// Posted so the measurement runs after the requested layout has given the widget its size.
		this.tabWidget.post(new Adjusted());
	}
	
	private class Adjusted implements Runnable{
		@Override
		public void run() {
			Rect rect = new Rect();
			tabWidget.getHitRect(rect);
			int width = rect.right-rect.left;
			int size = tabWidget.getChildCount();
			// For example, a widget 500 pixels wide with 5 labels gives a selector 100 pixels
			// wide.
			int itemWidth = width/size;
			int height = rect.bottom - rect.top;
			tabSelector.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, height));
		}
	}
	
	public void onScreenSwitched(int screen) {
		// Only a real change of page reselects; curChild is updated either way.
		if(screen!=curChild){
			View child = tabWidget.getChildAt(screen);
			selectPage(child, screen);
		}
		curChild = screen;
	}

	private void selectPage(View view, int page){
		loadTable(tabHolder.getChildAt(page));
		HoldemServerApi.getInstance().setSelectTableType(page);
		// The running animation's values become the new start, so the selector slides on from
		// where it last stopped.
		MatrixAnimation currentAnim = (MatrixAnimation) tabSelector.getAnimation();
		Rect rect = new Rect();
		Matrix targetMatrix = new Matrix();
		view.getHitRect(rect);
		int count = tabWidget.getChildCount();
		for(int i=0;i<count;i++){
			TextView tp = (TextView) tabWidget.getChildAt(i);
			// The VIP label, at index 4, returns to its own color, the others turn white, and the
			// chosen label is then set to red.
			if(i==4){
				tp.setTextColor(view.getResources().getColor(R.color.vipcolor));
			}else{
				tp.setTextColor(view.getResources().getColor(android.R.color.white));
			}
		}
		 ((TextView)view).setTextColor(activity.getResources().getColor(R.color.red));
		// The target moves the selector to the chosen label's left and top edges within the tab
		// widget.
		targetMatrix.postTranslate(rect.left, rect.top);
		Matrix startMatrix = new Matrix();
		MatrixAnimation animation = null;
		if (currentAnim == null) {
			animation = new MatrixAnimation(startMatrix, targetMatrix);
			animation.setDuration(300);
			animation.setFillAfter(true);
			tabSelector.startAnimation(animation);
		} else {
			// for next start
			float[] targetValues = new float[9];
			targetMatrix.getValues(targetValues);
			float[] startValues = currentAnim.getValues();
			animation = new MatrixAnimation(startValues, targetValues);
		}
		animation.setDuration(300);
		animation.setFillAfter(true);
		tabSelector.startAnimation(animation);
	}
	public void onClick(View v) {
		// The tag is the Integer child index set in addBarButton.
		int i = (Integer) v.getTag();
		if(tabHolder.getCurrentScreen()!=i){
			tabHolder.setCurrentScreen(i, true);
			selectPage(v, i);
		}
	}

	private void loadTable(final View tableView) {
		final ProgressBar pBar = (ProgressBar)tableView.findViewById(R.id.progressBar);
		// A progress bar tagged "inited" marks a page that is already set up, so revisiting it
		// creates no second adapter or request.
		if(!"inited".equals(pBar.getTag())){
			pBar.setTag("inited");
		
		ListView tableList = (ListView) tableView.findViewById(R.id.holdem_tables);
		tableList.setBackgroundColor(Color.TRANSPARENT);
		tableList.setCacheColorHint(0);
		tableList.setFadingEdgeLength(0);
		tableList.setDivider(new ColorDrawable(0x22FFFFFF));
		tableList.setDividerHeight(1);
		final HoldemTableAdapter adapter = new HoldemTableAdapter(tableList);
		synchronized(adapterList){
			adapterList.add(adapter);
		}
		tableList.setAdapter(adapter);
		adapterList.add(adapter);
		adapter.setHidefull(HoldemServerApi.getInstance().isHideFull());
		tableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = adapter.getData().get(position);
				int tableId = obj.getIntValue("tableId");
				int seatMax = obj.getIntValue("seatMax");
				// The last argument is true only for the VIP page.
				activity.startGame(tableId, seatMax, tableView == vipTable);
				HoldemServerApi.getInstance().setGameBackShowTable(true);
			}
		});
		
		// Cached rows are shown at once with the spinner hidden, and the request below is still
		// sent to refresh them.
		CacheUtil.CacheVal val = CacheUtil.get("room"+tableView.getTag());
		if(val!=null){
			pBar.setVisibility(View.INVISIBLE);
			List<JSONObject> list = (List<JSONObject>)val.getValue();
			fillTableList(tableList, list);
		}
		HoldemServerApi.getInstance().getTableList(""+tableView.getTag(), new TableHandler(""+tableView.getTag(), tableList, pBar));
		}
	}
	
	/**
	 * setData is posted to the list's view, so handlers can call this from any thread.
	 */
	private void fillTableList(final ListView tableList, final List<JSONObject> list){
		tableList.post(new Runnable() {
			public void run() {
				((HoldemTableAdapter)tableList.getAdapter()).setData(list);
			}
		});
	}
	
	final class TableHandler implements QAsyncStringHandler {

		final ListView tableList;
		final ProgressBar pBar;
		final String roomId;
		public TableHandler(String roomId,ListView listView, ProgressBar progressBar){
			this.tableList = listView;
			this.pBar = progressBar;
			this.roomId = roomId;
		}
		
		public void onCompleted(int statusCode, String Content, Object cookie) {
			if(statusCode==200){

				try {
					JSONObject obj = JSONObject.parseObject(Content);
					JSONArray dataArray = obj.getJSONArray("data");
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < dataArray.size(); i++) {
						list.add(dataArray.getJSONObject(i));
					}
					// A reply is cached under the room it names even when that differs from this
					// page's room, and it then returns without filling the list. With no room
					// field, nothing is cached and the list is filled.
					String room = obj.getString("room");
					if(room!=null){
						CacheUtil.putNoOver("room"+room, list);
						if(!room.equals(roomId)){
							return;
						}
					}
					fillTableList(tableList, list);
					Utils.post(new Runnable() {
						@Override
						public void run() {
							pBar.setVisibility(View.INVISIBLE);
						}
					});
				}catch(JSONException e){
					onThrowable(e, cookie);
				}
			} else {
				onThrowable(null, cookie);
			}
		}

		/**
		 * A failure only hides the spinner, and any cached rows already shown stay in the list.
		 */
		public void onThrowable(Throwable t, Object cookie) {
			tableList.post(new Runnable() {
				public void run() {
					pBar.setVisibility(View.INVISIBLE);
				}
			});
		}

	}
	
}
