/*
 * Shows the signed-in player's avatar, level progress, screen name, chip count and level in a
 * bottom bar, reading each value from the HoldemServerApi singleton. When the API reports stale
 * info, the bar asks the API to refresh and passes itself as the callback. Both callbacks redraw
 * through updateInfo, which runs fillInfo at once on the UI thread and posts it there otherwise.
 * Restoring saved state also redraws, so values read from the API replace any restored view text.
 */
package com.syderio.pokerking.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

public class MainBottomBar extends FrameLayout implements QAsyncStringHandler {

	/**
	 * Holds the inflated main_bottom_bar layout; fillInfo's findViewById calls reach its children
	 * through this frame.
	 */
	private View contentView;

	public MainBottomBar(Context context) {
		super(context);
		init();
	}
	public MainBottomBar(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		fillInfo();
	}
	
	/**
	 * Both constructors call this; fillInfo must run after addView, because its lookups only
	 * search views already added to this frame.
	 */
	private void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With a null parent, the layout's root parameters are not applied, and addView gives it
		// default frame parameters.
		contentView = inflater.inflate(R.layout.main_bottom_bar, null);
		addView(contentView);
		
		fillInfo();
		// When the API reports stale info, the chips show a loading text until onCompleted (or
		// onThrowable) redraws every field from the API's values.
		if (HoldemServerApi.getInstance().isNeedUpdateInfo()) {
			TextView chipsNum = (TextView) findViewById(R.id.user_chip_num);
			chipsNum.setText(Utils.getString(R.string.loading_d));
			HoldemServerApi.getInstance().updateUserInfo(this);
		}
	}
	
	/**
	 * Reads every field from the API on each call and keeps nothing between calls, so running it
	 * again just redraws with current values.
	 */
	private void fillInfo() {
		AvatarWidget avatar = (AvatarWidget) findViewById(R.id.my_user_head);
		avatar.setAvatarId(HoldemServerApi.getInstance().getUserId());
		MyProgressBar progress = (MyProgressBar) findViewById(R.id.level_progress);
		progress.setProgress(HoldemServerApi.getInstance().getUpLevel());
		TextView userName = (TextView) findViewById(R.id.user_name);
		userName.setText(HoldemServerApi.getInstance().getScreenName());
		TextView chipsNum = (TextView) findViewById(R.id.user_chip_num);
		chipsNum.setText("$"
				+ Utils.formatCoinAll(HoldemServerApi.getInstance().getCoin()));
		TextView levelTv = (TextView) findViewById(R.id.level_num);
		levelTv.setText("Lv." + (int) HoldemServerApi.getInstance().getLevel());
	}
	
	/**
	 * Network callbacks may arrive off the UI thread, and views may only be touched on it, so the
	 * redraw is posted there in that case.
	 */
	public void updateInfo() {
		if (Utils.isUIThread()) {
			fillInfo();
		} else {
			Utils.post(new Runnable() {

				@Override
				public void run() {
					fillInfo();
				}
			});
		}
	}

	@Override
	public void onCompleted(int status, String json, Object id) {
		updateInfo();
	}

	@Override
	public void onThrowable(Throwable t, Object id) {
		// The chips leave the loading text for the known values.
		updateInfo();
	}
}
