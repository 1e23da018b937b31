/*
 * Shows a gift shop: a category list beside a grid of gifts, with the user's chip count. init()
 * inflates the layout, shows the cached coin total, and requests both the gift list and a fresh
 * coin total. The gift-list reply arrives in onCompleted(), where fillCate() groups gifts by
 * category and posts the new data to both adapters. Tapping a category swaps the grid's list to
 * that category's gifts. Tapping a gift opens a purchase dialog that checks the price against the
 * cached coin and reports to the BuyGiftObserver before running closeFunc. isLoading and the
 * loading listener track the one gift-list request.
 */
package com.syderio.pokerking.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PKApplication;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物列表
 *
 */
public class GiftListView extends FrameLayout implements QAsyncHandler<JSONObject>, AdapterView.OnItemClickListener, Loadingable {

    private View upView;
    private GiftAdapter giftAdapter;
    private GiftCateAdapter cateAdapter;
    /**
     * True from the gift-list request until its reply or error.
     */
    private Boolean isLoading = false;
    private Loadingable.LoadingListener loadingListener;


    private long userId;
    private TextView yourChipsTv;

    /**
     * Run after either dialog outcome, so it must be set before a gift can be bought. The same
     * holds for observer.
     */
    private Runnable closeFunc;
    private BuyGiftObserver observer;

    public void setCloseFunc(Runnable closeFunc) {
        this.closeFunc = closeFunc;
    }

    public void setObserver(BuyGiftObserver observer) {
        this.observer = observer;
    }

    /**
     * The id becomes the gift recipient passed to onBuyGift. Setting it also refreshes the coin
     * label.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        getMyCoin();
    }

    public GiftListView(Context context) {
        super(context);
        init();
    }

    public GiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        upView = LayoutInflater.from(getContext()).inflate(R.layout.gift_list, null);
        addView(upView);
        ListView gftCateList = (ListView) upView.findViewById(R.id.giftListView);
        cateAdapter = new GiftCateAdapter();
        gftCateList.setAdapter(cateAdapter);
        gftCateList.setOnItemClickListener(this);
        final GridView giftList = (GridView) upView.findViewById(R.id.gridview);
        giftAdapter = new GiftAdapter();
        giftList.setAdapter(giftAdapter);
        yourChipsTv = (TextView) upView.findViewById(R.id.yourChips);
        // Shows the cached coin total at once. getMyCoin() later replaces it with the server's
        // value.
        yourChipsTv.setText(Utils.getString(R.string.your_chips) + "$"
                + Utils.formatCoinAll(HoldemServerApi.getInstance().getCoin()));
        isLoading = true;
        // init() runs from a constructor, so no listener can be set yet and this check finds null.
        if (loadingListener != null) {
            loadingListener.onLoadStart();
        }
        // This view is the handler, so the reply arrives in onCompleted() or onThrowable().
        HoldemServerApi.getInstance().getGiftList(this);
        getMyCoin();
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                Context dialogContext = dialog.getContext();
                LinearLayout mContent = new LinearLayout(dialogContext);
                mContent.setOrientation(LinearLayout.VERTICAL);

                Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                final float scale = getContext().getResources().getDisplayMetrics().density;
                float[] dimensions = {40, 80};
                // The dialog fills the display minus 40dp across and 80dp down, rounded to pixels.
                // At density 2 with a 720px-wide display: 40*2+0.5 = 80.5, giving 80 and a width
                // of 640.
                int width = display.getWidth() - (int) (dimensions[0] * scale + 0.5f);
                int height = display.getHeight() - (int) (dimensions[1] * scale + 0.5f);


                dialog.addContentView(mContent, new LinearLayout.LayoutParams(width, height));

                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.gift_item_buy, null);
                itemView.setLayoutParams(PKDialog.FILL);
                mContent.addView(itemView);
                ImageView giftIv = (ImageView) itemView.findViewById(R.id.giftImage);
                giftIv.setImageResource(R.drawable.loading);
                // position indexes the gift list of the category currently shown in the grid.
                final JSONObject data = giftAdapter.list.get(position);
                final String pid = data.getString("id");
                giftIv.setTag(pid);
                ((AnimationDrawable) giftIv.getDrawable()).start();
                PKApplication.app.getImageManager().loadImage(giftIv,
                        HoldemServerApi.getInstance().getGiftImageServer() + pid + ".png", pid, true);
                TextView giftTv = (TextView) itemView.findViewById(R.id.giftName);
                giftTv.setText(data.getString("name"));

                Button buyBtn = (Button) itemView.findViewById(R.id.buyBtn);

                // Price is read as an int, while the grid shows the raw price string.
                final int price = data.getIntValue("price");
                buyBtn.setText(Utils.getString(R.string.buy_) + "$" + price);
                dialog.show();
                buyBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Compares against HoldemServerApi's cached coin, not the value fetched
                        // into yourChipsTv. Price 500 with 300 coins reports coinNotEnough.
                        if (price > HoldemServerApi.getInstance().getCoin()) {
                            observer.coinNotEnough();
                        } else {
                            // The gift id string must parse as an int.
                            observer.onBuyGift(userId, Integer.parseInt(pid));
                        }
                        // Both outcomes close the dialog and then run closeFunc.
                        dialog.dismiss();
                        closeFunc.run();
                    }

                });
                Button closeBtn = (Button) itemView.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
            }

        });

    }

    /**
     * Asks the server for the coin total. Errors are ignored, so the label keeps its last text. A
     * reply is applied on the UI thread through Utils.post.
     */
    private void getMyCoin() {
        HoldemServerApi.getInstance().getMyCoin(new QAsyncHandler<Long>() {

            @Override
            public void onThrowable(Throwable t, Object callbackObj) {
            }

            @Override
            public void onCompleted(int arg0, final Long content, Object arg2) {
                Utils.post(new Runnable() {

                    @Override
                    public void run() {
                        yourChipsTv.setText(Utils.getString(R.string.your_chips) + "$"
                                + Utils.formatCoinAll(content.longValue()));
                    }

                });
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row for highlighting and points the grid at that category's bucket, found by
        // category id.
        cateAdapter.selectIndex = position;
        giftAdapter.list = cateAdapter.cateMap.get(cateAdapter.list.get(position).getString("id"));
        giftAdapter.notifyDataSetChanged();
        cateAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCompleted(int arg0, JSONObject content, Object arg2) {
        // The data swap is posted to the UI thread before isLoading clears.
        fillCate(content);
        isLoading = false;
        if (loadingListener != null) {
            loadingListener.onLoadComplete();
        }
    }

    @Override
    public void onThrowable(Throwable arg0, Object arg1) {
        // On failure the adapters are left as they were: empty on the first load, or earlier data.
        isLoading = false;
        if (loadingListener != null) {
            loadingListener.onLoadComplete();
        }
    }

    @Override
    public boolean isInLoading() {
        return isLoading;
    }

    @Override
    public void setLoadingListener(LoadingListener callback) {
        loadingListener = callback;
    }

    /**
     * Makes three passes. The first keeps the categories in server order and creates one empty
     * bucket per id; a repeated id stays twice in the list but shares one bucket. The second
     * appends each gift to the bucket of its classifyId, so every classifyId must be a category
     * id, or get() returns null and add() throws. The third stores the first gift's id as each
     * category's "pid" for its icon.
     */
    private void fillCate(JSONObject obj) {
        List<JSONObject> catelist = new ArrayList<JSONObject>();
        Map<String, List<JSONObject>> cateMap = new HashMap<String, List<JSONObject>>();
        JSONArray cateArray = obj.getJSONArray("categorys");
        int len = cateArray.size();
        for (int i = 0; i < len; i++) {
            JSONObject cate = cateArray.getJSONObject(i);
            catelist.add(cate);
            String id = cate.getString("id");
            if (!cateMap.containsKey(id)) {
                cateMap.put(id, new ArrayList<JSONObject>());
            }
        }
        JSONArray giftArray = obj.getJSONArray("gifts");
        int gsize = giftArray.size();
        for (int i = 0; i < gsize; i++) {
            JSONObject gift = giftArray.getJSONObject(i);
            cateMap.get(gift.getString("classifyId")).add(gift);
        }
        for (int i = 0; i < len; i++) {
            JSONObject cate = catelist.get(i);
            String id = cate.getString("id");
            // A category with no gifts has no icon key (null).
            String pid = cateMap.get(id).isEmpty() ? null : cateMap.get(id).get(0).getString("id");

            cate.put("pid", pid);
        }
        // The adapters take the new data on the UI thread, with the refresh (a layout between the
        // swap and its notify throws). With no categories nothing changes, so the views keep what
        // they showed.
        if (catelist.size() != 0) {
            Utils.post(new Runnable() {

                @Override
                public void run() {
                    cateAdapter.list = catelist;
                    cateAdapter.cateMap = cateMap;
                    // After a reload the grid shows the first category.
                    giftAdapter.list = cateAdapter.cateMap.get(cateAdapter.list.get(0).getString("id"));
                    cateAdapter.notifyDataSetChanged();
                    giftAdapter.notifyDataSetChanged();

                }

            });
        }

    }

    /**
     * 分类列表适配器
     *
     */
    private class GiftCateAdapter extends BaseAdapter {

        /**
         * Categories in server order. Each entry carries the "pid" added by fillCate().
         */
        private List<JSONObject> list = new ArrayList<JSONObject>();
        /**
         * Row drawn highlighted. It is not reset when fillCate() replaces the data.
         */
        private int selectIndex = 0;
        /**
         * Category id to gifts. It stays null until the first fill; with an empty list no row can
         * be tapped before then.
         */
        Map<String, List<JSONObject>> cateMap;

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
        public View getView(int position, View view, ViewGroup arg2) {
            View v = view;
            // Rows are recycled through the holder stored as the view tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.gift_cate_item, null);
                GftCateHold gh = new GftCateHold();
                gh.imageView = (ImageView) v.findViewById(R.id.imageView1);
                gh.textView = (TextView) v.findViewById(R.id.textView1);
                gh.tagView = (TextView) v.findViewById(R.id.selected_tag);
                v.setTag(gh);
            }
            JSONObject data = list.get(position);
            GftCateHold gh = (GftCateHold) v.getTag();
            // The loading image is reset first so a recycled row doesn't show the previous
            // category's icon.
            gh.imageView.setImageResource(R.drawable.loading);
            String pid = data.getString("pid");
            gh.imageView.setTag(pid);
            PKApplication.app.getImageManager().loadImage(gh.imageView,
                    HoldemServerApi.getInstance().getGiftImageServer() + pid + ".png", pid, true);
            gh.textView.setText(data.getString("name"));
            // Every row sets its background, because a recycled row may have been highlighted.
            if (selectIndex == position) {
                int color = v.getResources().getColor(R.color.friend_select_bg);
                v.setBackgroundDrawable(new ColorDrawable(color));
            } else {
                v.setBackgroundDrawable(null);
            }
            return v;
        }

    }

    private class GftCateHold {
        ImageView imageView;
        TextView textView;
        TextView tagView;
    }

    /**
     * 礼物列表适配器
     *
     */
    private class GiftAdapter extends BaseAdapter {

        private List<JSONObject> list = new ArrayList<JSONObject>();

        @Override
        public int getCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns null. The purchase click handler reads the list directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            View v = view;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.gift_item, null);
                GftHold gh = new GftHold();
                gh.imageView = (ImageView) v.findViewById(R.id.giftImage);
                gh.giftName = (TextView) v.findViewById(R.id.giftName);
                gh.giftPrice = (TextView) v.findViewById(R.id.giftPrice);
                v.setTag(gh);
            }

            JSONObject data = list.get(position);
            GftHold gh = (GftHold) v.getTag();
            String pid = data.getString("id");
            // The tag and the loading image are set before the load, the same steps as the
            // category rows.
            gh.imageView.setTag(pid);
            gh.imageView.setImageResource(R.drawable.loading);
            PKApplication.app.getImageManager().loadImage(gh.imageView,
                    HoldemServerApi.getInstance().getGiftImageServer() + pid + ".png", pid, true);
            gh.giftPrice.setText("$" + data.getString("price"));
            gh.giftName.setText(data.getString("name"));
            return v;
        }

    }

    private class GftHold {
        ImageView imageView;
        TextView giftName;
        TextView giftPrice;
    }

    /**
     * Receives the outcome of a purchase dialog: a buy request for the recipient and gift id, or a
     * notice that the cached coin is below the price.
     */
    public interface BuyGiftObserver {
        public void onBuyGift(long toUid, int giftId);

        public void coinNotEnough();
    }
}
