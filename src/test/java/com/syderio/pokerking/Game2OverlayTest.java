/*
 * Checks the tablet table's overlays: the settings panel, player profiles, the chips panel and the
 * invite screen. Each test logs in through Game2TableTest, reaches a table and waits for it to be
 * drawn, then drives the overlays through the menu or seat taps. It asserts on widget state,
 * toasts, DataCenter's static flags and which activity is on top. The settings test also plays
 * hands through the command bar until the snapshot bar appears, then checks after leaving that
 * HoldemServerApi holds the toggled values.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerking.widget.CheckIfNeedTempOpenCloseAdapter;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.SettingLayout;
import com.syderio.ui.CameraTipsBar;
import com.syderio.ui.Player;
import com.syderio.ui.utils.I18NUtil;

/** The table's settings, a player's profile, the chips panel and inviting friends. */
public class Game2OverlayTest extends Game2TableTest {

	/**
	 * Reads which drawable resource a toggle's ImageView was created from, through Robolectric's
	 * shadow of its drawable; comparing it with the on and off images gives each switch's state.
	 */
	private static int shown(SettingLayout s, int id) {
		return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsAreKeptForTheTableAndSavedOnLeavingAndTheSnapshotBarSavesThePicture() throws Exception {
		// External storage is mounted first because the snapshot step later counts files under
		// CameraTipsBar.ROOT_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with a memory card
		fromList("alice@example.com", "alice123", 0, 0);
		seats();
		// Menu item 4 opens the settings panel; the asserted images show sound on and chat
		// blocking off before the clicks invert them.
		assertTrue(menu(4));
		SettingLayout settings = get(game, "settingLayout");
		assertTrue(settings.isOpen());
		assertEquals(R.drawable.btn_toggle_on, shown(settings, R.id.setting_image_btn1));
		assertEquals(R.drawable.btn_toggle_off, shown(settings, R.id.setting_image_btn4));
		settings.findViewById(R.id.setting_image_btn1).performClick(); // sound
		settings.findViewById(R.id.setting_image_btn2).performClick(); // vibration
		settings.findViewById(R.id.setting_image_btn4).performClick(); // block chat
		// The clicks write straight to DataCenter's static flags; show_snap_button is not clicked
		// and must already be true.
		assertTrue(!DataCenter.playingSound && !DataCenter.verbit && DataCenter.blockAllChat && DataCenter.show_snap_button);
		assertEquals(R.drawable.btn_toggle_off, shown(settings, R.id.setting_image_btn1));
		click(settings, game.getString(R.string.close));
		assertFalse(settings.isOpen());

		sit(freeSeat(), 0);
		CameraTipsBar camera = get(ui, "cameraTipsBar");
		// Each poll acts only when the bar asks for a command and has stopped sliding: check if
		// offered, else the third label from myTurn, so hands keep moving until the camera bar
		// shows, within 40 seconds.
		until("the showdown's snapshot bar", 40000, () -> {
			if (bar().isRequestCMD() && barUp())
				tap(button(myTurn().contains(I18NUtil.cmd_check()) ? I18NUtil.cmd_check() : myTurn().get(2)));
			return camera.isShowing();
		});
		File dir = new File(CameraTipsBar.ROOT_PATH);
		// The count is taken first because the directory may already hold pictures or not exist
		// yet; the tap must add exactly one file.
		int before = dir.exists() ? dir.list().length : 0;
		tap(camera);
		assertEquals(before + 1, dir.list().length);
		assertEquals("Screenshot has saved in " + CameraTipsBar.ROOT_PATH, ShadowToast.getTextOfLatestToast());

		// Back raises the leave dialog, which is confirmed with its Yes button.
		game.onBackPressed();
		dialog("");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		until("left", 10000, () -> game.isDestroyed());
		// Once the table screen is destroyed, all four settings read from HoldemServerApi must
		// equal the values set at the table.
		HoldemServerApi api = HoldemServerApi.getInstance();
		assertTrue("copied back", !api.getPlayingSound() && !api.getVerbit() && api.getBlockAllChat() && api.getShowSnapButton());
	}

	@Test
	public void aTapOnAPlayerShowsTheProfileWithRemoveFriendForAFriendAndAddFriendOtherwise() {
		fromList("alice@example.com", "alice123", 0, 0);
		Player[] seats = seats();
		// mUiImage is the seat's picture sprite; for a friend the profile hides Add Friend and
		// offers Remove Friend.
		tap(get(seats[0], "mUiImage")); // Bot Ann, Alice's friend
		CheckIfNeedTempOpenCloseAdapter panel = get(game, "userProfile");
		View profile = panel.getWrapView();
		// The panel can be open before its data arrives, so the name field is polled until it
		// shows the tapped player.
		until("the profile", 10000, () -> "Bot Ann".contentEquals(((TextView) profile.findViewById(R.id.user_name)).getText()));
		String stats = Device.texts(profile);
		assertTrue(stats, panel.isOpen() && stats.contains("Lv.1"));
		assertEquals(View.GONE, panel.findViewById(R.id.addFriend).getVisibility());
		panel.findViewById(R.id.removeFriend).performClick();
		// Remove Friend closes the panel first; the success toast follows.
		until("closed", 3000, () -> !panel.isOpen());
		until("removed", 5000, () -> game.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

		// The second bot is not a friend, and the same panel view is refilled with Remove Friend
		// hidden.
		tap(get(seats[2], "mUiImage")); // Bot Ben
		until("the other profile", 10000, () -> "Bot Ben".contentEquals(((TextView) profile.findViewById(R.id.user_name)).getText()));
		assertTrue(panel.isOpen());
		assertEquals(View.GONE, panel.findViewById(R.id.removeFriend).getVisibility());
		// Resetting the toasts makes sure the success text seen next comes from the add request,
		// not the earlier removal.
		ShadowToast.reset();
		panel.findViewById(R.id.addFriend).performClick();
		until("requested", 5000, () -> game.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMenuOpensTheChipsPanelAndInvitingFriendsComesBackToTheTableWhereBuyStillWorks() {
		fromList("alice@example.com", "alice123", 0, 0);
		seats();
		// Menu item 2 opens the chips panel, whose tab texts must include PayPal and VIP.
		assertTrue(menu(2));
		CheckIfNeedTempOpenCloseAdapter chips = get(game, "getChipsView");
		String tabs = Device.texts(chips);
		assertTrue(tabs, chips.isOpen() && tabs.contains(game.getString(R.string.pay_paypal)) && tabs.contains(game.getString(R.string.vip)));
		game.onBackPressed();
		// Back on an open panel only closes it; the table screen must not be finishing.
		until("back closes the panel first", 3000, () -> !chips.isOpen());
		assertFalse(game.isFinishing());

		// Menu item 3 starts InviteFriendActivity; going back must bring the same Game2Activity
		// instance to the top.
		assertTrue(menu(3));
		until("friends", 10000, () -> device.top() instanceof InviteFriendActivity);
		device.top().onBackPressed();
		until("back at the table", 10000, () -> device.top() == game);
		assertFalse(game.isFinishing());
		assertTrue(menu(2)); // the table is the current screen again: its panel's Buy opens the PayPal page
		GridView packs = (GridView) chips.findViewById(R.id.gridview);
		// The pack grid fills after the panel opens, so its children are awaited before Buy on the
		// first pack must bring up PaypalActivity.
		until("the packs", 10000, () -> packs.getChildCount() > 0);
		packs.getChildAt(0).findViewById(R.id.buyBtn).performClick();
		assertTrue(device.waitForTop(5000, PaypalActivity.class));
	}
}
