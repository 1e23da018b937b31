/*
 * Feeds a ListView of online friends, one row per fastjson JSONObject in the list passed to
 * setFriendData. Each row shows the friend's name, avatar, level number and the fraction of the
 * current level, plus a view-table button when the entry has a "tid". Tapping that button passes
 * the entry's "server" and "tid" strings to Utils.startGame, together with the activity given to
 * the constructor. Until setFriendData is called, the adapter reports zero rows and reports itself
 * empty.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.List;

public class OnlineFriendAdapter extends BaseAdapter implements View.OnClickListener{

    private List<JSONObject> friendData;
    private ListView onlineFriendView;
    private Activity context;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * only after another call here or another notifyDataSetChanged.
     */
    public void setFriendData(List<JSONObject> friendData) {
        this.friendData = friendData;
        notifyDataSetChanged();
    }

    public OnlineFriendAdapter(Activity context , ListView v) {
        this.onlineFriendView = v;
        this.context = context;
    }

    @Override
    public int getCount() {
        return friendData==null?0:friendData.size();
    }

    @Override
    public Object getItem(int position) {
        return friendData==null?null:friendData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(onlineFriendView.getContext());
            v = inflater.inflate(R.layout.online_friend_item, null);
        }
        TextView userNameTv = (TextView) v.findViewById(R.id.user_name);
        AvatarWidget avatarWidget = (AvatarWidget) v.findViewById(R.id.user_head);
        
        JSONObject obj = friendData.get(position);
        // If a JSONException is thrown, the remaining fields keep what the recycled view last
        // showed, and the row is still returned, but without the view-table button.
        try {
            userNameTv.setText(obj.getString("name").trim());
            
            avatarWidget.setImageResource(R.drawable.person);
            avatarWidget.setAvatarId(obj.getLong("uid"));

            double lv = obj.getDouble("level");
            {
                MyProgressBar level = (MyProgressBar) v.findViewById(R.id.level_progress);
                // The fractional part of the level becomes the bar value in tenths: a level of 3.5
                // gives (3.5 - 3) * 10 = 5, and the label below then shows "Lv.3".
                level.setProgress((int)((lv - (int) lv) * 10));

                TextView levelNum = (TextView) v.findViewById(R.id.level_num);
                levelNum.setText("Lv."+(int)lv);
            }

            Button viewTableBtn = (Button)v.findViewById(R.id.viewTableBtn);
            // A missing "tid" reads as null, and the button is then hidden with INVISIBLE, so it
            // keeps its space in the row layout.
            if(obj.getString("tid")!=null){
                // The whole entry travels as the button's tag, so the one shared onClick can find
                // the server and table of whichever row was tapped.
                viewTableBtn.setTag(obj);
                viewTableBtn.setOnClickListener(this);
                viewTableBtn.setVisibility(View.VISIBLE);
            }else{
                viewTableBtn.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            v.findViewById(R.id.viewTableBtn).setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public boolean isEmpty() {
        return friendData==null?true:friendData.isEmpty();
    }

    @Override
    public void onClick(View v) {
        JSONObject obj = (JSONObject)v.getTag();
        if(obj!=null && obj.getString("tid")!=null){
            String serverId = obj.getString("server");
            String tableId = obj.getString("tid");
            Utils.startGame(context,serverId,tableId);
        }
    }
}
