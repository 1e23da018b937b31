package com.syderio.test;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerking.util.PositionUtil;

/**
 * Block-chat layer of the table: one row per seat with the player's picture, name and a lock that
 * mutes or unmutes that player, plus switches that block all chat and spectators' chat. It is
 * built for the size of the current table (5 or 9 seats).
 */
public class BlockChatLayout extends TableOverlay implements View.OnClickListener {
	private static final int[] THUMBS = { R.id.block_image_thumb1, R.id.block_image_thumb2,
			R.id.block_image_thumb3, R.id.block_image_thumb4, R.id.block_image_thumb5,
			R.id.block_image_thumb6, R.id.block_image_thumb7, R.id.block_image_thumb8,
			R.id.block_image_thumb9 };
	private static final int[] NAMES = { R.id.block_text_name1, R.id.block_text_name2,
			R.id.block_text_name3, R.id.block_text_name4, R.id.block_text_name5,
			R.id.block_text_name6, R.id.block_text_name7, R.id.block_text_name8,
			R.id.block_text_name9 };
	private static final int[] LOCKS = { R.id.block_image_lock1, R.id.block_image_lock2,
			R.id.block_image_lock3, R.id.block_image_lock4, R.id.block_image_lock5,
			R.id.block_image_lock6, R.id.block_image_lock7, R.id.block_image_lock8,
			R.id.block_image_lock9 };

	/**
	 * User id shown in each seat's row, or null for an empty seat.
	 */
	private Integer[] users;
	private ImageView blockAll;
	private ImageView blockSpectator;

	public BlockChatLayout(Activity activity) {
		super(activity, PositionUtil.getTableMaxPlayer() > 5 ? R.layout.blockchat9 : R.layout.blockchat);
		users = new Integer[PositionUtil.getTableMaxPlayer() > 5 ? 9 : 5];
		for (int i = 0; i < users.length; i++) {
			View lock = findViewById(LOCKS[i]);
			lock.setTag(i);
			lock.setOnClickListener(this);
		}
		blockAll = (ImageView) findViewById(R.id.block_image_btn1);
		blockAll.setOnClickListener(this);
		blockSpectator = (ImageView) findViewById(R.id.block_image_btn2);
		blockSpectator.setOnClickListener(this);
		findViewById(R.id.block_button_close).setOnClickListener(this);
		removeAllUser();
	}

	public void removeAllUser() {
		for (int i = 0; i < users.length; i++) {
			users[i] = null;
			showRow(i, View.INVISIBLE);
		}
	}

	/**
	 * Spectators (seat -1) have no row.
	 */
	public void addUser(int seatID, String userName, int userID) {
		if (seatID < 0 || seatID >= users.length) {
			return;
		}
		users[seatID] = userID;
		ImageView thumb = (ImageView) findViewById(THUMBS[seatID]);
		thumb.setImageResource(R.drawable.person);
		HoldemServerApi.getInstance().loadUserHeadImage(userID, thumb);
		((TextView) findViewById(NAMES[seatID])).setText(userName);
		showRow(seatID, View.VISIBLE);
	}

	private void showRow(int i, int visibility) {
		findViewById(THUMBS[i]).setVisibility(visibility);
		findViewById(NAMES[i]).setVisibility(visibility);
		findViewById(LOCKS[i]).setVisibility(visibility);
	}

	private void showBlocks() {
		for (int i = 0; i < users.length; i++) {
			boolean blocked = users[i] != null && DataCenter.blockList.contains(users[i]);
			((ImageView) findViewById(LOCKS[i])).setImageResource(blocked ? R.drawable.lock : R.drawable.unlock);
		}
		SettingLayout.showToggle(blockAll, DataCenter.blockAllChat);
		SettingLayout.showToggle(blockSpectator, DataCenter.blockSpecator);
	}

	public void appearBlockChatTextLayout() {
		showBlocks();
		appear();
	}

	public void disappearBlockChatTextLayout() {
		close();
	}

	@Override
	public void onClick(View v) {
		if (v == blockAll) {
			DataCenter.blockAllChat = !DataCenter.blockAllChat;
		} else if (v == blockSpectator) {
			DataCenter.blockSpecator = !DataCenter.blockSpecator;
		} else if (v.getTag() != null) {
			Integer user = users[(Integer) v.getTag()];
			if (user != null && !DataCenter.blockList.remove(user)) {
				DataCenter.blockList.add(user);
			}
		} else {
			close();
		}
		showBlocks();
	}
}
