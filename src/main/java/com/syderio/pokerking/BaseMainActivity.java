package com.syderio.pokerking;

import android.os.Bundle;
import android.view.View;

import com.syderio.pokerking.api.HoldemServerApi;

/**
 * Base of the lobby screens, which need a logged-in player. Without a login it sends the user
 * back to the start screen and finishes, so subclasses check isFinishing() after
 * super.onCreate.
 */
public class BaseMainActivity extends PKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!HoldemServerApi.getInstance().isLogin()) {
			HoldemServerApi.getInstance().gotoStart(this);
			finish();
		}
	}

	public void onUserFrameClick(View view) {
	}

	public void onBackClick(View view) {
		onBackPressed();
	}
}
