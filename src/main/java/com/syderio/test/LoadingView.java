package com.syderio.test;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syderio.common.PKUtils;

/**
 * Spinner with a status line, centred over the table while it connects or waits for the network.
 * Both setters may be called from the socket's thread.
 */
public class LoadingView extends LinearLayout {
	private TextView label;

	public LoadingView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(new ProgressBar(context));
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		addView(label);
	}

	public void setString(final String text) {
		PKUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
			}
		});
	}

	public void setVisible(final boolean visible) {
		PKUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				setVisibility(visible ? VISIBLE : GONE);
			}
		});
	}
}
