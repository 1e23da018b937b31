package com.syderio.test;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen layer over the table that holds one panel inflated from a layout; touches outside the
 * panel reach the table. Closing hides the layer. A layer closed while the player has to act
 * comes back after the player's action.
 */
abstract class TableOverlay extends FrameLayout implements CheckIfNeedTempOpenClose {
	protected Activity activity;
	private boolean tempClosed = false;

	TableOverlay(Activity activity, int layout) {
		super(activity);
		this.activity = activity;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(activity).inflate(layout, this);
	}

	public void setVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	protected void appear() {
		setVisible(true);
		bringToFront();
	}

	@Override
	public boolean isOpen() {
		return isVisible();
	}

	@Override
	public void close() {
		setVisible(false);
	}

	@Override
	public void checkIfNeedTempClose() {
		if (isOpen()) {
			close();
			tempClosed = true;
		}
	}

	@Override
	public void checkIfNeedTempOpen() {
		if (tempClosed) {
			tempClosed = false;
			setVisible(true);
		}
	}
}
