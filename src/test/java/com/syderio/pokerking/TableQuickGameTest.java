/*
 * Checks Play now from the main menu, which opens Game2Activity with game_type "quick" and lets
 * the server seat the player. Three accounts give the three answers: bob is seated, erin can
 * afford only a full table and gets the join-failed dialog, and finn can afford none and gets the
 * not-enough-chips dialog. playNow is the shared start; dialog and device come from the base test
 * class.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;

/** Play now quick-joins through the table screen; the server's "full" and "no coins" answers. */
public class TableQuickGameTest extends ServerTest {

	/**
	 * Logs in, taps Play now and checks that the game screen was opened in quick mode.
	 */
	private void playNow(String email, String pwd) {
		Game2Activity game = open(login(email, pwd), R.string.play_now, Game2Activity.class);
		assertEquals("quick", game.getIntent().getStringExtra("game_type"));
	}

	@Test
	public void playNowSeatsThePlayerAtATableWithAFreeSeat() {
		// Reset first, so the seated check below cannot pass on a seat left from an earlier test.
		DataCenter.profile.seatID = -1;
		playNow("bob@example.com", "bob123");
		// Seating arrives from the server, so this polls up to 20 s for a seat id of 0 or more.
		assertTrue("seated", device.waitFor(20000, () -> DataCenter.profile.seatID >= 0));
	}

	@Test
	public void onlyFullTablesAffordableShowsJoinFailedAndItsDismissLeaves() {
		playNow("erin@example.com", "erin123"); // 30 coins: only the full 20/100 table
		dialog("Join table failed!");
		device.dialog().dismiss();
		// After the failed join, dismissing the dialog leaves the game and brings back the main
		// menu.
		assertTrue(device.waitForTop(10000, MainMenuActivity.class));
	}

	@Test
	public void noAffordableTableShowsNotEnoughChips() {
		playNow("finn@example.com", "finn123"); // 10 coins
		dialog(device.top().getString(R.string.chips_not_enough_content));
	}
}
