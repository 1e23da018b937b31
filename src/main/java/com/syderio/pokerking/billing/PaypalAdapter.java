/*
 * Shows chip packs as grid cells. Each JSON item in list becomes a view whose buy button carries
 * the item as its tag and sends clicks to the listener given to setBuyListener. The owner fills
 * list directly and must notify the adapter afterwards.
 */
package com.syderio.pokerking.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PKApplication;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class PaypalAdapter extends BaseAdapter {

	protected List<JSONObject> list = new ArrayList<JSONObject>();
	private View.OnClickListener buyListener;
	
	public void setBuyListener(View.OnClickListener buyListener){
		this.buyListener = buyListener;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled cell is reused as is; all of its fields are rewritten below.
		if(view == null ){
			view = LayoutInflater.from(PKApplication.app).inflate(R.layout.paypal_item, null);
		}
		JSONObject data = list.get(position);
		
		TextView chipsTv = (TextView)view.findViewById(R.id.chipsTv);
		TextView bonusTv = (TextView)view.findViewById(R.id.bonusTv);
		Button buyBtn = (Button)view.findViewById(R.id.buyBtn);
		// The tag lets one shared listener know which pack was clicked.
		buyBtn.setTag(data);
		buyBtn.setText(Utils.getString(R.string.pay_buy,data.getString("money")));
		buyBtn.setText("Buy $" + data.getString("money"));
		
		int bonus = data.getIntValue("bonus");
		if(bonus == 0){
			// INVISIBLE keeps the label's space, so cells with and without a bonus keep the same
			// layout.
			bonusTv.setVisibility(View.INVISIBLE);
		}else{
			bonusTv.setVisibility(View.VISIBLE);
		}
		int coin = data.getIntValue("coin");
		// coin includes the bonus, e.g. coin 1200 with bonus 200 shows 1000 chips plus 200 bonus.
		chipsTv.setText(Utils.getString(R.string.pay_chips, Utils.formatCoinAll(coin - bonus)));
		bonusTv.setText(Utils.getString(R.string.pay_bonus, Utils.formatCoin(bonus)));
		buyBtn.setOnClickListener(buyListener);
		return view;
	}	
}
