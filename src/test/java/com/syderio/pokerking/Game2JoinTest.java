/*
 * Tests joining a table from the list. The connecting overlay shows first and disappears once the
 * table state arrives. The player watches with seat id -1 and no stand-up item in the menu.
 * Tapping a free seat and confirming the buy-in seats the player and sets the profile's seat id.
 * Cancelling the buy-in frees the reserved seat again.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.LoadingView;
import com.syderio.ui.Player;

/** Joining a table from the list, watching it, sitting down with a buy-in. */
public class Game2JoinTest extends Game2TableTest {

	@Test
	public void aTableFromTheListIsWatchedThenATapOnAFreeSeatAndABuyInSeatThePlayer() throws Exception {
		fromList("alice@example.com", "alice123", 0, 0);
		LoadingView loading = game.loadingView;
		// Child 1 of the loading overlay holds its status text.
		assertEquals(game.getString(R.string.gametable_status_connecting), ((TextView) loading.getChildAt(1)).getText().toString());
		Player[] seats = seats();
		until("the overlay goes once the table is in", 5000, () -> loading.getVisibility() == View.GONE);
		assertEquals(5, seats.length);
		List<String> table = labels(stage());
		assertTrue(table.toString(), table.contains("Bot Ann") && table.contains("Bot Ben") && table.contains(game.getString(R.string.gametable_tips_pleaseselectaseat)));
		// Seat 0 is taken and seat 1 is free; a seat id of -1 in the profile means watching.
		assertTrue("watching", seats[0].isExist() && !seats[1].isExist() && DataCenter.profile.seatID == -1);
		assertFalse("no stand-up while watching", menu(0));
		draw("game2-table");

		// The labels below show the name and a $40 stack.
		Player me = sit(1, 0);
		assertEquals(1, DataCenter.profile.seatID);
		assertTrue(labels(me).toString(), labels(me).contains("Alice") && labels(me).contains("$40"));
	}

	@Test
	public void cancellingTheBuyInGivesTheSeatUp() {
		fromList("bob@example.com", "bob123", 0, 0);
		Player seat = seats()[freeSeat()];
		tap(seat);
		// The tap marks the seat as taken while the buy-in slider is up.
		until("buy-in slider", 10000, () -> bar().isShowBuyin() && barUp() && seat.isExist());
		tap(get(get(bar(), "sliderBar"), "mCancel"));
		// The seat is released and the bar goes back to the seat prompt.
		until("the seat is free again", 10000, () -> !seat.isExist() && labels(bar()).contains(game.getString(R.string.gametable_tips_pleaseselectaseat)));
		assertEquals(-1, DataCenter.profile.seatID);
	}
}
