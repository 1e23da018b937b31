/*
 * Feeds a ListView with one row per poker table, each row a JSON object. setData keeps an
 * unfiltered list in orgdata, first narrowed to five-seat tables when PositionUtil reports a
 * five-player maximum. filterData then builds the shown list in data, dropping full tables while
 * hidefull is set. getCount, getItem and getView all read data. setData notifies the view itself,
 * but setHidefull only rebuilds the list.
 */
package com.syderio.pokerking.widget;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.pokerking.util.PositionUtil;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class HoldemTableAdapter extends BaseAdapter {
    /**
     * The rows actually shown. filterData derives this from orgdata, and it stays null until the
     * first setData.
     */
    private List<JSONObject> data;
    /**
     * The source list after any five-seat narrowing, before hiding full tables.
     */
    private List<JSONObject> orgdata;
    private boolean hidefull;
    private ListView listView;

    public void setHidefull(boolean hidefull) {
        this.hidefull = hidefull;
        filterData();
    }

    public List<JSONObject> getData() {
        return data;
    }

    public void setData(List<JSONObject> data) {
        // With a five-player maximum, a table whose seatMax is 9 is dropped here and stays dropped
        // whatever hidefull is.
        if (PositionUtil.getMaxSupportPlayer() == 5) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject obj : data) {
                int seatMax = obj.getIntValue("seatMax");
                if(seatMax==5){
                    list.add(obj);
                }
            }
            this.orgdata = list;
        } else {
            this.orgdata = data;
        }
        // The list is rebuilt before the notify, so the view reads the new rows.
        filterData();
        this.notifyDataSetChanged();
    }

    private void filterData() {
        if (orgdata != null) {
            if (hidefull) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject obj : orgdata) {
                    int seatMax = obj.getIntValue("seatMax");
                    int seating = obj.getIntValue("seating");
                    // With seating 6 and seatMax 6 the table is skipped, while 5 of 6 is kept. A
                    // record missing both fields reads 0 and 0 through getIntValue, so it counts
                    // as full.
                    if (hidefull && seating == seatMax) {
                    } else {
                        list.add(obj);
                    }
                }
                data = list;
            } else {
                // Without hiding, data is the same list object as orgdata, not a copy.
                data = orgdata;
            }
        }
    }

    public HoldemTableAdapter(ListView v) {
        this.listView = v;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(this.listView.getContext());
            v = inflater.inflate(R.layout.table_list_item, null);
        }

        TextView idTv = (TextView) v.findViewById(R.id.table_id);
        TextView blindTv = (TextView) v.findViewById(R.id.table_blind);
        TextView buyinTv = (TextView) v.findViewById(R.id.table_buyin);
        TextView playersTv = (TextView) v.findViewById(R.id.table_players);
        TextView speedTv = (TextView) v.findViewById(R.id.table_speed);

        JSONObject obj = data.get(position);
        try {
            int seatMax = obj.getIntValue("seatMax");
            int seating = obj.getIntValue("seating");
            // One of three string resources is picked: full when every seat is taken, free when at
            // least one player sits, empty otherwise. Only the full and empty texts go through
            // Html.fromHtml.
            if (seating == seatMax) {
                playersTv.setText(Html.fromHtml(Utils.getString(R.string.table_full, seating, seatMax)));

            } else if (seating > 0) {
                playersTv.setText(Utils.getString(R.string.table_free, seating, seatMax));
            } else {
                playersTv.setText(Html.fromHtml(Utils.getString(R.string.table_empty, seating, seatMax)));
            }

            idTv.setText(obj.getString("tableId"));
            speedTv.setText(obj.getString("speed"));

            // Blinds show as "small/big" and buy-ins as "min/max", with each side formatted by
            // formatTableCoin.
            blindTv.setText(Utils.formatTableCoin(obj.getIntValue("smallBlind")) + "/" + Utils.formatTableCoin(obj.getIntValue("bigBlind")));
            buyinTv.setText(Utils.formatTableCoin(obj.getIntValue("minBuyin")) + "/" + Utils.formatTableCoin(obj.getIntValue("maxBuyin")));
        } catch (JSONException e) {

        }
        return v;
    }

    public boolean isEmpty() {
        return data == null ? true : data.isEmpty();
    }
}
