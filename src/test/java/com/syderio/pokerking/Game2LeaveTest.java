/*
 * Tests leaving a table. A seated player stands up from the menu and goes back to watching.
 * Opening settings closes the chat. The back button closes any open overlays without asking
 * anything. The back key opens a leave question: No keeps the table and Yes goes to the table
 * list. A player seated by a quick game leaves to the main menu instead.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;

import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.ChatTextLayout;
import com.syderio.test.SettingLayout;
import com.syderio.ui.Player;

/** Standing up from the menu, and leaving with the back button or the back key. */
public class Game2LeaveTest extends Game2TableTest {

	/**
	 * Sends the down and up halves of one back press, then steps the device so the dialog that
	 * follows is in place.
	 */
	private void backKey() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		device.step();
	}

	@Test
	public void standUpFromTheMenuThenBackClosesTheOverlaysFirstAndLeavesForTheTableList() {
		fromList("alice@example.com", "alice123", 0, 0);
		int seat = freeSeat();
		Player me = sit(seat, 0);
		assertTrue("stand up", menu(0));
		// Standing up frees the seat and shows the bar with the seat prompt again.
		until("the seat is free", 10000, () -> !me.isExist() && bar().isHidden() == false && labels(bar()).contains(game.getString(R.string.gametable_tips_pleaseselectaseat)));
		assertTrue(DataCenter.profile.seatID == -1);
		assertFalse("standing: no stand-up", menu(0));

		ChatTextLayout chat = game.chatTextLayout;
		SettingLayout settings = get(game, "settingLayout");
		game.clickChat();
		assertTrue(chat.isOpen());
		// Menu item 4 opens settings, and the open chat closes to make room.
		menu(4); // settings: the chat makes way
		assertTrue(settings.isOpen() && !chat.isOpen());
		// The chat is opened over the settings, so the back button below has two overlays to
		// close.
		game.clickChat();
		((Button) get(game, "backBtn")).performClick(); // the back button closes both at once
		assertTrue(!chat.isOpen() && !settings.isOpen());
		// Closing overlays with the back button asks no question.
		assertNull("no question yet", device.dialog());

		backKey();
		assertTrue(dialog("").contains(game.getString(R.string.areYouSureLeaveTable)));
		// No keeps the player at the table, which the isFinishing check confirms.
		device.dialog().findViewById(R.id.msg_no).performClick();
		device.step();
		assertFalse(game.isFinishing());
		backKey();
		dialog("");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		until("back at the table list", 10000, () -> device.top() instanceof HoldemTableActivity);
		assertTrue(game.isFinishing());
	}

	@Test
	public void aQuickGameSeatsThePlayerAndLeavingReturnsToTheMainMenu() {
		click(login("bob@example.com", "bob123"), R.string.play_now);
		table();
		until("seated by the quick game", 15000, () -> DataCenter.profile.seatID >= 0 && ui.getMyPlayerOnTable() != null);
		// The menu offers stand-up, which proves the quick game seated the player.
		assertTrue(menu(0));
		game.onBackPressed();
		dialog("");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		until("the main menu", 10000, () -> device.top() instanceof MainMenuActivity);
	}
}
