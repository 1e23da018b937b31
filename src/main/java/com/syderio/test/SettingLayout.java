/*
 * Shows four on/off switches over the table that flip static flags in DataCenter. After every
 * click, each switch image is redrawn from those flags, so the images always follow the shared
 * state rather than a local copy. appearSettingLayout has to refresh the images before showing the
 * layer.
 */
package com.syderio.test;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.syderio.pokerking.util.DataCenter;

/**
 * Settings layer of the table: switches for sound, vibration, the snapshot button and blocking
 * all chat. The game copies the switches back to the player's settings when it ends.
 */
public class SettingLayout extends TableOverlay implements View.OnClickListener {
	private ImageView sound;
	private ImageView vibration;
	private ImageView snapshot;
	private ImageView blockChat;

	public SettingLayout(Activity activity) {
		super(activity, R.layout.gametable_setting);
		sound = toggle(R.id.setting_image_btn1);
		vibration = toggle(R.id.setting_image_btn2);
		snapshot = toggle(R.id.setting_image_btn3);
		blockChat = toggle(R.id.setting_image_btn4);
		findViewById(R.id.setting_button_close).setOnClickListener(this);
	}

	/**
	 * Looks up a switch image by id and makes this layer its click listener, so onClick receives
	 * every switch.
	 */
	private ImageView toggle(int id) {
		ImageView v = (ImageView) findViewById(id);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * A true value shows the on image and false shows the off image.
	 */
	static void showToggle(ImageView v, boolean on) {
		v.setImageResource(on ? R.drawable.btn_toggle_on : R.drawable.btn_toggle_off);
	}

	private void showSettings() {
		showToggle(sound, DataCenter.playingSound);
		showToggle(vibration, DataCenter.verbit);
		showToggle(snapshot, DataCenter.show_snap_button);
		showToggle(blockChat, DataCenter.blockAllChat);
	}

	/**
	 * The flags may have changed elsewhere while the layer was hidden, so the images are redrawn
	 * before it appears.
	 */
	public void appearSettingLayout() {
		showSettings();
		appear();
	}

	@Override
	public void onClick(View v) {
		if (v == sound) {
			DataCenter.playingSound = !DataCenter.playingSound;
		} else if (v == vibration) {
			DataCenter.verbit = !DataCenter.verbit;
		} else if (v == snapshot) {
			DataCenter.show_snap_button = !DataCenter.show_snap_button;
		} else if (v == blockChat) {
			DataCenter.blockAllChat = !DataCenter.blockAllChat;
		} else {
			// The only other view this layer listens to is the close button, so any unmatched
			// click closes the layer.
			close();
		}
		// Redrawing runs after close too, which keeps the images in step for the next time the
		// layer appears.
		showSettings();
	}
}
