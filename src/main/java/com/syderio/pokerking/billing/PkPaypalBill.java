/*
 * Drives the purchase screen. init wires an adapter to the grid, registers itself as the click
 * handler for chip and VIP buttons, and requests the offer list. onCompleted hides the progress
 * bar, sorts the returned items into chip packs and VIP offers, and posts UI work that refreshes
 * the grid and labels the VIP buttons. Any click passes the button's JSON tag to buyChips. The
 * views must be set through the setters before init.
 */
package com.syderio.pokerking.billing;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.StringUtils;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class PkPaypalBill implements QAsyncStringHandler ,View.OnClickListener{
	protected GridView listView;
	protected PaypalAdapter adapter;
	protected List<JSONObject> vipList = new ArrayList<JSONObject>();
	protected Button buyVip,buyVip2,buyVip3;
	protected ProgressBar paypalBar;
	public void setListView(GridView listView){
		this.listView = listView;
	}
	
	public void setBuyVip(Button buyVip){
		this.buyVip = buyVip;
	}
	
	public void setBuyVip2(Button buyVip){
		this.buyVip2 = buyVip;
	}
	
	public void setBuyVip3(Button buyVip){
		this.buyVip3 = buyVip;
	}
	
	public void setPaypalBar(ProgressBar paypalBar){
		this.paypalBar = paypalBar;
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			Button btn = (Button)v;
			// The tag holds the offer JSON, set by the adapter for chip packs or by onCompleted
			// for VIP buttons.
			JSONObject data = (JSONObject)btn.getTag();
			buyChips(data);
		}
	}
	
	protected void buyChips(JSONObject data){
		if(Utils.isCurContextActive()){
			HoldemServerApi.getInstance().buyChips(Utils.getCurrentActivity(),data);
		}
	}
	
	public void init(){
		adapter = new PaypalAdapter();
		adapter.setBuyListener(this);
		listView.setAdapter(adapter);
		// buyVip2 and buyVip3 must be set whenever buyVip is, since only buyVip is checked.
		if(buyVip != null){
			buyVip.setOnClickListener(this);
			buyVip2.setOnClickListener(this);
			buyVip3.setOnClickListener(this);
		}	
		HoldemServerApi.getInstance().getPaypalList(this);
	}
	

	@Override
	public void onCompleted(int responseCode, String data, Object cookie) {
		
		// The bar is hidden on the UI thread whatever the response code.
		Utils.post(new Runnable(){

			@Override
			public void run() {
				paypalBar.setVisibility(View.GONE);
			}
			
		});
		
		if(responseCode == 200){
			JSONArray list = JSONObject.parseObject(data).getJSONArray("data");
			adapter.list.clear();
			int len = list.size();
			// items with coins are chip packs, items with a code are VIP offers
			for(int i=0;i<len;i++){
				JSONObject lineData = list.getJSONObject(i);
				int coin = lineData.getIntValue("coin");
				String code = lineData.getString("code");
				// coin is tested first, so an item with both coins and a code counts as a chip
				// pack; items with neither are dropped.
				if(coin > 0){
					adapter.list.add(list.getJSONObject(i));
				}else if(StringUtils.isNotBlank(code)){
					vipList.add(list.getJSONObject(i));
				}
			}
			if(buyVip != null){
				Utils.post(new Runnable(){

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						JSONObject lineData;
						for(int i=0,len=vipList.size();i<len;i++){
							lineData= vipList.get(i);
							// Codes are matched exactly; the label combines the day count with the
							// item's money field, and any other code leaves the buttons unchanged.
							if("30dayvip".equals(lineData.getString("code"))){
								buyVip.setText(Utils.getString(R.string.nDaysvip, 30,lineData.getString("money")));
								buyVip.setVisibility(View.VISIBLE);
								buyVip.setTag(lineData);
								
							}else if("60dayvip".equals(lineData.getString("code"))){
								buyVip2.setText(Utils.getString(R.string.nDaysvip, 60,lineData.getString("money")));
								buyVip2.setVisibility(View.VISIBLE);
								buyVip2.setTag(lineData);
							}
							else if("180dayvip".equals(lineData.getString("code"))){
								buyVip3.setText(Utils.getString(R.string.nDaysvip, 180,lineData.getString("money")));								
								buyVip3.setVisibility(View.VISIBLE);
								buyVip3.setTag(lineData);
							}
						}
					}
					
				});
			}
		}
	}

	@Override
	public void onThrowable(Throwable t, Object cookie) {
		// On failure only the bar is hidden; the grid and buttons keep their previous state.
		Utils.post(new Runnable(){

			@Override
			public void run() {
				paypalBar.setVisibility(View.GONE);
			}
			
		});
	}

}
