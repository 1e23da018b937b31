/*
 * Shows a leader board in an ExpandableListView. Each group row is one user's JSON record from
 * setUserData, and each group has a single child row with that user's detailed stats. Child rows
 * first look in the userInfos cache, keyed by user id. On a miss, the row is blanked, a spinner
 * shown and getUserInfo requested. GetUserInfoCallback stores the reply in the cache and fills the
 * row on the UI thread, but only if the row still shows the same user. fillUserInfoView writes the
 * stats and, when a best hand exists, five card images.
 */
package com.syderio.pokerking.widget;

import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PkBitmapHolder;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardAdapter extends BaseExpandableListAdapter {

    /**
     * The leader board records, one group each. While it is null there are no groups.
     */
    private List<JSONObject> userData;
    /**
     * Used only for its Context when inflating rows.
     */
    private View lbView;

    public LeaderBoardAdapter(View v){
        this.lbView=v;
    }

    public void setUserData(List<JSONObject> userData) {
        this.userData = userData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return userData==null ? 0 : userData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every user has exactly one child, the details row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    /**
     * A view holder stored as the tag of each group row, so findViewById runs only when a row is
     * inflated.
     */
    private static class LeaderHold{
        TextView userNameTv;
        TextView coinsTv;
        AvatarWidget avatarWidget;
        TextView userStatus;
        MyProgressBar level;
        TextView levelNum;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if(v==null){
            LayoutInflater inflater=LayoutInflater.from(lbView.getContext());
            v=inflater.inflate(R.layout.leader_board_item,null);
            LeaderHold hold=new LeaderHold();
            hold.userNameTv = (TextView)v.findViewById(R.id.user_name);
            hold.coinsTv = (TextView)v.findViewById(R.id.user_coins);
            hold.userStatus = (TextView) v.findViewById(R.id.user_status);
            hold.avatarWidget=(AvatarWidget)v.findViewById(R.id.user_head);
            hold.level=(MyProgressBar)v.findViewById(R.id.level_progress);
            hold.levelNum=(TextView) v.findViewById(R.id.level_num);
            v.setTag(hold);
        }
        // Any exception while filling is logged, leaving that row partly filled instead of ending
        // the list.
        try{
            LeaderHold hold=(LeaderHold)v.getTag();
            JSONObject obj=userData.get(groupPosition);
            try {
                hold.userNameTv.setText(obj.getString("name").trim());
                String coin= Utils.formatLeaderBoardCoin(obj.getLong("coin"));
                int status=obj.getIntValue("status");
                hold.coinsTv.setText(coin);
                hold.avatarWidget.setAvatarId(obj.getLong("uid"));
                // The whole part becomes the label and the tenths the progress. For example, level
                // 2.5 shows "Lv.2" with progress 5.
                double lv = obj.getDouble("level");
                hold.level.setProgress((int)((lv-(int)lv)* 10));
                hold.levelNum.setText("Lv." + (int) lv);
                // Status 1 means online. Any other value, including a missing field read as 0,
                // shows offline.
                if(status == 1){
                    hold.userStatus.setText(Utils.getString(R.string.online));
                }else{
                    hold.userStatus.setText(Utils.getString(R.string.offline));
                }
            } catch (JSONException e) {
            }
        }catch (Exception e) {
            Log.i("error_pk",String.valueOf(e.getLocalizedMessage()));
        }
        Log.i("in_pk","ok");
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(lbView.getContext());
            v = inflater.inflate(R.layout.online_friend_item_detail, null);
        }
        final LinearLayout frame=(LinearLayout)v.findViewById(R.id.card_frame);
        // A recycled row may still hold the previous user's card images, so the frame is cleared
        // on every bind.
        frame.removeAllViews();

        final ProgressBar pbar=(ProgressBar) v.findViewById(R.id.progressBar);


        final JSONObject object=userData.get(groupPosition);
        try {
            String userId=object.getString("uid");
            // The view keeps whose details it shows, so a late reply for an earlier user is dropped.
            v.setTag(userId);
            // A cache hit fills the row at once without a request. Cache keys come from the
            // reply's userId, so they must equal this uid string for a hit.
            if(userInfos.containsKey(userId)){
                pbar.setVisibility(View.GONE);
                fillUserInfoView(v, userInfos.get(userId));
            }else{
                TextView handsPlayTv=(TextView)v.findViewById(R.id.hands_played);
                TextView handsWonTv=(TextView)v.findViewById(R.id.hands_won);
                TextView biggestPwTv=(TextView)v.findViewById(R.id.biggest_pot_won);
                TextView sitNgosTv=(TextView)v.findViewById(R.id.sit_ngos_won);
                TextView userCoinTv=(TextView)v.findViewById(R.id.user_coins);
                TextView userLocationTv=(TextView)v.findViewById(R.id.user_location);

                // The stat fields are blanked so a recycled row does not show another user's
                // numbers while the request is pending.
                handsPlayTv.setText("");
                handsWonTv.setText("");
                biggestPwTv.setText("");
                userLocationTv.setText("");
                userCoinTv.setText("");
                sitNgosTv.setText("");
                Utils.fillEmptyCards(frame);
                pbar.setVisibility(View.VISIBLE);
                // The callback captures this view and its new tag, which lets it check the tag
                // when the reply arrives.
                HoldemServerApi.getInstance().getUserInfo(new Long(userId), new GetUserInfoCallback(v));

            }
        } catch (JSONException e) {
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return false;
    }

    /**
     * Details per user id, filled by replies and read when binding child rows. Nothing in this
     * class removes entries, and setUserData keeps them.
     */
    private Map<String,JSONObject> userInfos=new HashMap<String, JSONObject>();

    /**
     * Holds the child view the request was made for and fills that view when the reply comes, if
     * the view still shows that user.
     */
    private class GetUserInfoCallback implements QAsyncStringHandler{

        private View v;
        private Object uid;

        public GetUserInfoCallback(View v) {

            this.v=v;
            // Captures the tag that getChildView set just before, which is the user id this
            // request is for.
            this.uid=v.getTag();
        }

        @Override
        public void onCompleted(int statusCode, final String Content, Object cookie) {
            // Only a 200 reply for a user is used. Other codes, failed answers (no userId), parse
            // failures and errors leave the spinner showing.
            if(statusCode==200){
                try {
                    final JSONObject obj=JSONObject.parseObject(Content);
                    String userId=obj.getString("userId");
                    if(userId==null){
                        return;
                    }
                    // The reply is cached before the post, so later binds of this user hit the
                    // cache even if this view has moved on.
                    userInfos.put(userId, obj);
                    v.post(new Runnable() {

                        @Override
                        public void run() {
                            // The view may show another user's row by now.
                            if (uid.equals(v.getTag())) {
                                ((ProgressBar) v.findViewById(R.id.progressBar)).setVisibility(View.GONE);
                                fillUserInfoView(v, obj);
                            }
                        }
                    });
                } catch (Exception e) {
                }

            }
        }

        /**
         * A failed request leaves the spinner and blank fields; the next bind of that row requests
         * again.
         */
        @Override
        public void onThrowable(Throwable t, Object cookie) {

        }
    }
    private void fillUserInfoView(View v, JSONObject userInfo) {

        ViewGroup frame=(ViewGroup)v.findViewById(R.id.card_frame);
        try {

            TextView handsPlayTv=(TextView)v.findViewById(R.id.hands_played);
            TextView handsWonTv=(TextView)v.findViewById(R.id.hands_won);
            TextView biggestPwTv=(TextView)v.findViewById(R.id.biggest_pot_won);
            TextView sitNgosTv=(TextView)v.findViewById(R.id.sit_ngos_won);
            TextView userCoinTv=(TextView)v.findViewById(R.id.user_coins);
            TextView userLocationTv=(TextView)v.findViewById(R.id.user_location);


            handsPlayTv.setText(userInfo.getString("played"));
            handsWonTv.setText(userInfo.getString("wined"));
            // The best pot is read as an int and formatted by formatCoin, while the coin total
            // below uses locale digit grouping.
            biggestPwTv.setText(Utils.formatCoin(userInfo.getIntValue("bestPotWin")));

            userLocationTv.setText(userInfo.getString("location"));
            userCoinTv.setText(NumberFormat.getNumberInstance().format(userInfo.getLong("coin")));

            DecimalFormat f=new DecimalFormat("#.##");
            // The rate is a fraction shown as a percent with at most two decimals. For example,
            // 0.5 gives "50%" and 0.1234 gives "12.34%".
            sitNgosTv.setText(f.format(userInfo.getDouble("sitAGoRate")*100)+"%");

            String bestHand=userInfo.getString("bestHand");
            // "None" leaves the frame as getChildView set it; any other value replaces it with
            // card images.
            if(!"None".equals(bestHand)){
                frame.removeAllViews();

                // Split on '|'. Parts 2 to 6 are taken as five card names, so the string needs at
                // least seven parts.
                String[] hands=bestHand.split("\\|");
                // 30 dp converted to pixels sets each card's width. On a display density of 2.0
                // that is 60 px.
                float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, frame.getResources().getDisplayMetrics());
                int iPx=Math.round(fPx);
                for(int i=2;i <7 ;i++){
                    ImageView iv=new ImageView(v.getContext());
                    PkBitmapHolder pb=HoldemApplication.app.getPokerCard().getCard(hands[i]);
                    iv.setTag(pb);
                    pb.requested();
                    iv.setImageBitmap(pb.getBitmap());
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(iPx,LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 5 left margin is in raw pixels, not dp.
                    params.setMargins(5, 0, 0, 0);
                    frame.addView(iv,params);

                }
            }


        } catch (JSONException e) {

        }
    }

}
