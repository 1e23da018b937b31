/*
 * Loads a user's profile in the background and shows it in a view. doInBackground fetches the JSON
 * text for the ID passed to execute from HoldemServerApi and parses it with fastjson.
 * onPostExecute, run by AsyncTask on the UI thread, fills the name, avatar, level bar and level
 * label found inside the view.
 */
package com.syderio.pokerking.api;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syderio.pokerking.widget.AvatarWidget;
import com.syderio.pokerking.widget.MyProgressBar;

public class GetUserInfoTask extends AsyncTask<Long, Void, JSONObject> {
    private View view;

    public GetUserInfoTask(View view){
        this.view = view;
    }

    @Override
    protected JSONObject doInBackground(Long... params) {
        // Null is returned when the server call yields no text or the text fails to parse; the
        // parse error is swallowed.
        JSONObject object = null;
        String content = HoldemServerApi.getInstance().getUserInfo(params[0].longValue());
        if (content != null) {
            try {
                object = JSONObject.parseObject(content);
            } catch (Exception e) {

            }
        }
        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null result leaves the view unchanged.
        if (result != null) {
            TextView userNameTv = (TextView) view.findViewById(com.syderio.pokerkingprovip.R.id.user_name);
            AvatarWidget userHead = (AvatarWidget) view.findViewById(com.syderio.pokerkingprovip.R.id.user_head);
            MyProgressBar lvBar = (MyProgressBar) view.findViewById(com.syderio.pokerkingprovip.R.id.level_progress);
            TextView levelNum = (TextView) view.findViewById(com.syderio.pokerkingprovip.R.id.level_num);
            userNameTv.setText(result.getString("screenName").trim());
            userHead.setImageResource(com.syderio.pokerkingprovip.R.drawable.person);
            userHead.setAvatarId(result.getLong("userId"));
            double lv = result.getDouble("level");
            // The bar shows the first decimal of the level and the label its whole part: level 2.5
            // gives progress 5 and "Lv.2".
            lvBar.setProgress((int) (lv * 10) % 10);
            levelNum.setText("Lv." + (int)lv);
        }
    }
}
