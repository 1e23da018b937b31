package com.syderio.pokerking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.syderio.pokerking.widget.FriendTab;
import com.syderio.pokerkingprovip.R;

/**
 * Friends screen: friend list, search and invitations in FriendTab. The tables open it with
 * PKActivity.normalBack set, so Back returns to the table.
 */
public class InviteFriendActivity extends PKActivity {
	private FriendTab tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = LayoutInflater.from(this).inflate(R.layout.friend, null);
		setContentView(root);
		tab = new FriendTab(this, root);
		tab.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tab.onResume();
	}
}
