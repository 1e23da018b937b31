/*
 * Shows an unread-mail count button and a mail button while the count is above 0, and hides the
 * whole widget otherwise. On creation it asks the API for the new-message count once. Tapping the
 * widget or the mail button asks the API to show the last message while a spinner shows, and a
 * successful reply replaces the shown count. Every view change made from a callback is posted
 * through Utils.post.
 */
package com.syderio.pokerking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

public class MessageTip extends LinearLayout {

	private Button tip;
	private Button mailBtn;
	private ProgressBar progressBar;

	public MessageTip(Context context) {
		super(context);
		init();
	}

	public MessageTip(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.message_tip, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(v, lp);

		tip = (Button) findViewById(R.id.tip_btn);
		tip.setText("0");
		tip.setVisibility(View.INVISIBLE);

		mailBtn = (Button) findViewById(R.id.mail_btn);
		mailBtn.setVisibility(View.INVISIBLE);

		// A count of 0 hides the whole widget with GONE until a positive count arrives.
		setMessageCount(0);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		// The same handler fills both callback slots of showLastMessage.
		final QAsyncStringHandler back = new QAsyncStringHandler() {
			@Override
			public void onThrowable(Throwable t, Object id) {
				Utils.post(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onCompleted(int status, String json, Object id) {
				JSONObject jObj;
				try {
					jObj = status == 200 ? JSONObject.parseObject(json) : null;
				} catch (JSONException e) {
					jObj = null;
				}
				// A failed reply (non-200 status, empty or unreadable body, result other than 1)
				// keeps the shown count and only hides the progress bar.
				if (jObj == null || jObj.getIntValue("result") != 1) {
					onThrowable(null, id);
					return;
				}
				// The reply's count replaces the shown one; for example, a count of 0 hides the
				// whole widget.
				final int count = jObj.getIntValue("count");
				Utils.post(new Runnable() {

					@Override
					public void run() {
						setMessageCount(count);
						progressBar.setVisibility(View.GONE);	
					}
				});
			}
		};
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A request starts when the tip is showing or when no spinner is visible; while
				// the spinner shows and the tip is hidden, taps are ignored.
				if (tip.getVisibility() == View.VISIBLE
						|| progressBar.getVisibility() == View.GONE) {
					HoldemServerApi.getInstance().showLastMessage(getContext(),
							back, back);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		};
		mailBtn.setOnClickListener(listener);
		// The whole widget responds to taps, not just the mail button.
		setClickable(true);
		setOnClickListener(listener);
		getNewMessageCount();
	}

	/**
	 * A failed or non-200 reply sets the count to 0, which hides the widget; a result other than
	 * 1, or a count of 0, leaves the state set in init.
	 */
	private void getNewMessageCount() {
		HoldemServerApi.getInstance().getNewMessageCount(
				new QAsyncStringHandler() {
					// 邮件数量！
					@Override
					public void onThrowable(Throwable t, Object id) {
						Utils.post(new Runnable() {

							@Override
							public void run() {
								setMessageCount(0);
							}
						});
					}

					@Override
					public void onCompleted(int status, String json, Object id) {
						if (status != 200) {
							onThrowable(null, id);
						} else {
							// Unlike the click handler, this parse is not wrapped in a
							// JSONException catch.
							JSONObject data = JSONObject.parseObject(json);
							int result = data.getIntValue("result");
							if (result == 1) {
								final int count = data.getIntValue("count");
								if (count > 0) {
									Utils.post(new Runnable() {

										@Override
										public void run() {
											setMessageCount(count);
										}
									});
								}
							}
						}
					}
				});
	}

	/**
	 * The tip text is set even when the count hides the widget, so it always matches the last
	 * count passed in.
	 */
	public void setMessageCount(int count) {
		tip.setText("" + count);
		if (count > 0) {
			setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
			mailBtn.setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
			tip.setVisibility(View.INVISIBLE);
			mailBtn.setVisibility(View.INVISIBLE);
		}
	}
}
