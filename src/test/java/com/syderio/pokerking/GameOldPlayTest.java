/*
 * Plays through sitting, a hand to the showdown, standing up and leaving on the phone table
 * screen. Seat state is read from GameActivityOld's userInfo array and the sprite tree. The tests
 * use GameOldTableTest's sit and act helpers. Menu item 0 stands the player up; the first test
 * checks that it fails before sitting and again after standing.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;

import com.syderio.host.Device;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.UserInfo;
import com.syderio.ui.Card;
import com.syderio.ui.CommunityCards;
import com.syderio.ui.PkSprite;

/** Joining, sitting, a hand, standing up and leaving on the smaller screens' table (GameActivityOld). */
public class GameOldPlayTest extends GameOldTableTest {
	/**
	 * userInfo is indexed by the seat number that sit() returns.
	 */
	private UserInfo at(int seat) {
		return ((UserInfo[]) get(game, "userInfo"))[seat];
	}

	@Test
	public void aSeatTapSitsAndBuysInAndTheMenuStandsUp() {
		fromList("bob", 1);
		View loading = get(game, "loadingView");
		assertTrue("the table, its chat and back buttons", device.waitFor(20000, () -> loading.getVisibility() != View.VISIBLE
				&& onScreen(ImageButton.class) != null && onScreen(Button.class) != null));
		assertFalse("no stand up while watching", menu(0));
		int seat = sit();
		assertTrue(device.waitFor(5000, () -> at(seat).getUserID() == DataCenter.profile.userID));
		assertTrue(menu(0));
		// Standing up must empty the seat and remove the player's name, after which menu(0) fails
		// again.
		assertTrue("stood up", device.waitFor(20000, () -> !at(seat).hasPlayer() && player("Bob") == null));
		assertFalse(menu(0));
	}

	@Test
	public void aHandGoesToTheShowdownWithTheOpenChatClosedForEachOwnTurn() {
		fromList("carol", 2);
		sit();
		onScreen(ImageButton.class).performClick();
		View chat = get(game, "chatTextLayout");
		assertEquals(View.VISIBLE, chat.getVisibility());
		Object bar = get(ui, "commandBar");
		// When the bet bar shows for this player's turn, the open chat must already be closed.
		assertTrue("my turn", device.waitFor(60000, () -> !(Boolean) get(bar, "isHidden") && ((PkSprite) get(bar, "betCmd")).isVisible));
		assertTrue("closed for the turn", chat.getVisibility() != View.VISIBLE);
		assertTrue(act());
		// After act taps the third button, the chat reopens without another click.
		assertTrue("back after acting", device.waitFor(10000, () -> chat.getVisibility() == View.VISIBLE));
		CommunityCards board = get(ui, "communityCards");
		String winner = game.getString(R.string.gametable_cmd_winner);
		// A one-element array holds the flag because the lambda below cannot assign a local
		// variable.
		boolean[] drawn = {false};
		// Each poll acts on this player's turn, counts the dealt board cards and stops when the
		// winner label shows, within 90 seconds.
		assertTrue("showdown", device.waitFor(90000, () -> {
			act();
			int dealt = 0;
			for (Card c : board.getCards())
				dealt += c.getCardId() == com.syderio.utils.PokerCard.NULL ? 0 : 1;
			if (dealt >= 3 && !drawn[0]) { // the flop is on the table: a picture once it is dealt out
				device.waitFor(1500, () -> false);
				draw("old-mid-hand");
				drawn[0] = true;
			}
			return labels().contains(winner);
		}));
	}

	@Test
	public void backClosesTheChatFirstThenAsksAndYesLeavesTheTable() {
		fromList("dave", 3);
		sit();
		onScreen(ImageButton.class).performClick();
		View chat = get(game, "chatTextLayout");
		String ask = game.getString(R.string.areYouSureLeaveTable);
		// The first Back only closes the open chat: no leave dialog may be up and the activity
		// keeps running.
		onScreen(Button.class).performClick();
		device.step();
		assertTrue("the chat closes first", chat.getVisibility() != View.VISIBLE && !game.isFinishing());
		assertFalse(device.dialog() != null && Device.texts(device.dialog()).contains(ask));
		// The second Back raises the leave question, and Yes returns to the table list.
		onScreen(Button.class).performClick();
		dialog(ask);
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue("back to the list", device.waitFor(30000, () -> device.top() instanceof HoldemTableActivity));
		ListView l = (ListView) ((ViewGroup) ((HorizontalPager) device.top().findViewById(R.id.TabHolder)).getChildAt(0)).findViewById(R.id.holdem_tables);
		// The list row for table 3 must come back to this exact text, ending in 0/5, once the
		// leave is recorded.
		assertTrue("the seat is free again", device.waitFor(20000, () -> Device.texts(l).contains("3\n2/4\n80/400\n0/5\n")));
	}
}
