/*
 * Tests the gift shop that a seat's gift slot opens. A seated player opens it on another seat,
 * buys an affordable gift and sees it on the receiver's profile. A gift costing more than the
 * player's chips leads to the chips panel and leaves the earlier gift in place. A failed gift-list
 * request leaves the list empty, and a fresh request is made at the next table. A spectator gets a
 * dialog and no shop object is created at all.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.widget.CheckIfNeedTempOpenCloseAdapter;
import com.syderio.pokerking.widget.GiftListView;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.Player;

/** Gifts from the gift slot of a seat. */
public class Game2GiftTest extends Game2TableTest {

	@Test
	public void aSeatedPlayerBuysAGiftInTheShopAndTheReceiversSeatShowsIt() {
		// The same setting is used in the reload test below, which also needs the shop to stay
		// open.
		server.pace = 100; // no hand starts meanwhile: the player's turn would put the shop away until the action
		fromList("alice@example.com", "alice123", 0, 0);
		Player[] seats = seats();
		// The buyer must be seated; the last test shows a spectator is refused.
		sit(freeSeat(), 0);
		tap(get(seats[2], "mUiGift")); // Bot Ben's gift slot
		CheckIfNeedTempOpenCloseAdapter shop = get(game, "giftView");
		AbsListView grid = (AbsListView) shop.findViewById(R.id.gridview);
		// The shop is ready only when it is open and the grid holds three gifts, not just when it
		// opens.
		until("the gifts", 10000, () -> shop.isOpen() && grid.getChildCount() == 3);
		String texts = Device.texts(shop);
		assertTrue(texts, texts.contains("Drinks") && texts.contains("Luxury") && texts.contains("Coffee") && texts.contains("$20")
				&& texts.contains(game.getString(R.string.your_chips) + "$"));
		// The first grid item is the $20 coffee that the next dialog names.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(dialog("").contains("Coffee"));
		answer(game.getString(R.string.buy_) + "$20");
		// giftID 1 on the receiver's profile is how the bought coffee shows up.
		until("Ben's seat shows the coffee", 10000, () -> seats[2].getProfileData().giftID == 1);
		until("the shop closes", 3000, () -> !shop.isOpen());

		tap(get(seats[2], "mUiGift"));
		until("the shop again", 5000, () -> shop.isOpen());
		AbsListView cats = (AbsListView) shop.findViewById(R.id.giftListView);
		// Item positions and ids are given the same index in the category list.
		cats.performItemClick(cats.getChildAt(3), 3, 3); // Seasonal, a category with no gifts now
		until("no gifts", 5000, () -> grid.getChildCount() == 0);
		cats.performItemClick(cats.getChildAt(2), 2, 2); // Luxury: the car costs more than Alice has
		until("luxury", 5000, () -> Device.texts(grid).contains("Car"));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Waits for the purchase question before answering it.
		dialog("");
		answer(game.getString(R.string.buy_) + "$50000");
		assertTrue(dialog("").contains(game.getString(R.string.chips_not_enough_title)));
		answer(game.getString(R.string.chips_not_enough_ok));
		until("the chips panel", 5000, () -> get(game, "getChipsView") != null && ((CheckIfNeedTempOpenCloseAdapter) get(game, "getChipsView")).isOpen());
		// The refused purchase keeps the earlier gift on the seat.
		assertEquals(1, seats[2].getProfileData().giftID);
	}

	@Test
	public void aGiftListThatFailedToLoadIsAskedForAgainAtTheNextTable() {
		server.pace = 100;
		// With no cached list, opening the shop has to request it from the server.
		HoldemServerApi.getInstance().setGiftData(null); // none loaded yet, as in a new process
		// Only the first GETGIFTLIST request fails; the next one at the new table succeeds.
		server.failOnce.add("GETGIFTLIST");
		fromList("carol@example.com", "carol123", 0, 0);
		sit(freeSeat(), 0);
		tap(get(seats()[2], "mUiGift"));
		CheckIfNeedTempOpenCloseAdapter failed = get(game, "giftView");
		// Loading has ended with the shop open; the failure is the only outcome the server allows
		// here.
		until("the failed load", 10000, () -> failed.isOpen() && !((GiftListView) failed.getWrapView()).isInLoading());
		// The table asks before leaving, so the confirmation is answered next.
		game.finish(); // the table's exit, after its question
		dialog("");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		until("the table list", 10000, () -> device.top() instanceof HoldemTableActivity);
		((ListView) device.top().findViewById(R.id.holdem_tables)).performItemClick(null, 0, 0);
		table();
		sit(freeSeat(), 0);
		tap(get(seats()[2], "mUiGift"));
		CheckIfNeedTempOpenCloseAdapter shop = get(game, "giftView");
		AbsListView grid = (AbsListView) shop.findViewById(R.id.gridview);
		// Three gifts here prove that the list was requested again, not kept empty.
		until("the gifts", 10000, () -> shop.isOpen() && grid.getChildCount() == 3);
	}

	@Test
	public void aSpectatorIsToldToSitToBuyGifts() {
		fromList("bob@example.com", "bob123", 0, 0);
		tap(get(seats()[0], "mUiGift"));
		assertTrue(dialog("").contains(game.getString(R.string.buy_gift_not_at_seat)));
		// The refusal happens before the shop is created, so the field is still null.
		assertEquals(null, get(game, "giftView"));
	}
}
