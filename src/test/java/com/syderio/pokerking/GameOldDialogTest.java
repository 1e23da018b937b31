/*
 * Checks the dialogs the phone-sized table screen (GameActivityOld) raises and where each answer
 * leads. They cover failed joins, too few coins, VIP limits, sit-and-go results, lost connections
 * and tables with too many seats. Each test logs in as an account through GameOldTableTest and
 * reaches a table. It waits for a dialog by its text, answers or dismisses it, then waits for the
 * next activity on top. The reconnect test starts a server of its own and stops it in a finally
 * block, so every later connection try is refused.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;

import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.host.Device;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.PkSprite;

import standin.StandinServer;

/** The dialogs of the smaller screens' table, from the server's answers and the network. */
public class GameOldDialogTest extends GameOldTableTest {
	/**
	 * Presses a button by id in the dialog now on top; callers first wait for that dialog with
	 * dialog(...).
	 */
	private void tap(int button) {
		device.dialog().findViewById(button).performClick();
	}

	@Test
	public void playNowWithOnlyFullTablesSaysJoinFailedAndItsDismissLeaves() {
		// With the 30 coins noted, Play Now can only pick the full table, so the join fails.
		click(login("erin"), R.string.play_now); // 30 coins: only the full 20/100 table
		assertTrue(device.waitFor(30000, () -> device.top() instanceof GameActivityOld));
		game = (GameActivityOld) device.top();
		dialog("Join table failed!");
		// Dismissing the failure dialog, without pressing a button, is what returns to the main
		// menu.
		device.dialog().dismiss();
		assertTrue(device.waitFor(20000, () -> device.top() instanceof MainMenuActivity));
	}

	@Test
	public void aSeatWithoutEnoughCoinsOffersTheChipsPanel() {
		// The balance is below the buy-in, so a seat tap raises the chips-not-enough dialog; its
		// Yes shows the TabHolder chips panel.
		fromList("finn", 1); // 10 coins, buy-in from 40
		assertTrue(device.waitFor(20000, () -> free() != null && labels().contains(game.getString(R.string.gametable_tips_pleaseselectaseat))));
		tap(free());
		dialog(game.getString(R.string.chips_not_enough_content));
		tap(R.id.msg_yes);
		assertTrue("chips panel", device.waitFor(20000, () -> game.findViewById(R.id.TabHolder) != null && game.findViewById(R.id.TabHolder).isShown()));
	}

	@Test
	public void aVipTableRefusesAndGetChipsOpensTheShop() {
		// Table 10 on tab 4 refuses this account with the VIP dialog; its Yes starts
		// GetChipsActivity and finishes the table screen.
		fromList("bob", 4, 10);
		dialog(game.getString(R.string.vip_limit));
		tap(R.id.msg_yes);
		assertTrue(device.waitFor(30000, () -> device.top() instanceof GetChipsActivity));
		assertTrue(game.isFinishing());
	}

	@Test
	public void aSitAndGoEndsWithItsResultAndBackLeaves() {
		// Tournament, then Yes on the selection screen, joins a sit-and-go; table() then attaches
		// the drawing surface.
		click(login("bob"), R.string.tournament);
		assertTrue(device.waitFor(30000, () -> device.top() instanceof TournamentSelectActivity));
		device.top().findViewById(R.id.msg_yes).performClick();
		table();
		String first = game.getString(R.string.sitngo_result_first_title), other = game.getString(R.string.sitngo_result_other_title);
		// Each poll goes all in when it is this player's turn, so the sit-and-go ends within two
		// minutes with either the first-place or the other-place result.
		assertTrue("result", device.waitFor(120000, () -> {
			allIn();
			return device.dialog() != null && (Device.texts(device.dialog()).contains(first) || Device.texts(device.dialog()).contains(other));
		}));
		String shown = Device.texts(device.dialog());
		// A win must show the first-place text with 300, which the note gives as three fees; any
		// other place must offer Watch.
		assertTrue(shown, shown.contains(first) ? shown.contains(game.getString(R.string.sitngo_result_1st_content, "300")) // three fees
				: shown.contains(game.getString(R.string.sitngo_result_button_watch)));
		tap(R.id.msg_no);
		assertTrue(device.waitFor(20000, () -> device.top() instanceof MainMenuActivity));
	}

	/** On this player's turn: all in, with the all-in button or a raise with the slider pushed to its end. */
	private void allIn() {
		// Between turns any link of the bar, bet panel and command data can be missing or hidden,
		// so a gap makes this call return without acting.
		Object bar = get(ui, "commandBar");
		PkSprite bet = bar == null ? null : get(bar, "betCmd");
		if (bet == null || (Boolean) get(bar, "isHidden") || !bet.isVisible || get(bet, "cmdData") == null)
			return;
		// The command type picks the button: 3 or 7 press the third alone; any other presses the
		// second, and for 1, 4 or 5 its slider is then set to its maximum and confirmed.
		int type = ((Number) get(get(bet, "cmdData"), "cmdType")).intValue();
		if (type == 3 || type == 7) {
			tap((PkSprite) get(bet, "mUiBtn3"));
			return;
		}
		tap((PkSprite) get(bet, "mUiBtn2"));
		if (type == 1 || type == 4 || type == 5) {
			com.syderio.ui.SliderBar slider = get(bet, "sliderBar");
			// The slider's max field comes back as a boxed Double and is narrowed to long for
			// setValue.
			slider.setValue((long) (double) (Double) get(slider, "max"));
			tap((PkSprite) get(slider, "mOk"));
		}
	}

	@Test
	public void aLostConnectionWhileWatchingLeavesAfterItsDialog() {
		fromList("carol", 1);
		assertTrue(device.waitFor(20000, () -> player("Bot Ann") != null));
		// A push with no type and no body drops the player's connection; while only watching,
		// dismissing the lost-connection dialog goes back to the table list.
		assertTrue(server.push("carol@example.com", null, null));
		dialog(game.getString(R.string.lost_connection));
		device.dialog().dismiss();
		assertTrue(device.waitFor(20000, () -> device.top() instanceof HoldemTableActivity));
	}

	@Test
	public void seatedTheTableWaitsForTheNetworkReconnectsAndGivesUpAfterItsTries() throws Exception {
		// A server of this test's own is started, with pace 0.05, so that it can be stopped
		// partway through without touching the shared server.
		pointedAt = StandinServer.start(0, 0, 0);
		pointedAt.pace = 0.05;
		try {
			fromList("dave", 1);
			sit();
			ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// With no active network and the connection dropped, the table waits for the network,
			// showing the loading view with the wait text.
			shadowOf(cm).setActiveNetworkInfo(null); // the device loses its network, the server the connection
			assertTrue(pointedAt.push("dave@example.com", null, null));
			View loading = get(game, "loadingView");
			assertTrue(device.waitFor(20000, () -> loading.isShown() && screen().contains(game.getString(R.string.wait_network))));
			// Restoring the same NetworkInfo lets the socket reconnect, after which the loading
			// view hides and the bet bar returns.
			shadowOf(cm).setActiveNetworkInfo(net);
			assertTrue("reconnected", device.waitFor(20000, () -> HoldemSocketApi.getInst().isConnected()));
			Object bar = get(ui, "commandBar");
			assertTrue("the table goes on", device.waitFor(30000, () -> !loading.isShown() && !(Boolean) get(bar, "isHidden") && ((PkSprite) get(bar, "betCmd")).isVisible));
		} finally {
			pointedAt.stop(); // from now on every try is refused
		}
		// With the server stopped, every retry fails until the table gives up with this dialog;
		// its Yes leads to the main menu.
		dialog("You have lost connection!");
		tap(R.id.msg_yes);
		assertTrue(device.waitFor(20000, () -> device.top() instanceof MainMenuActivity));
		device.waitFor(2000, () -> false); // the last tries still under way end
	}

	@Test
	public void leavingWhileWaitingForTheNetworkEndsTheWait() {
		fromList("dave", 1);
		sit();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The same drop as in the previous test, but this time the player leaves while the table
		// is still waiting.
		assertTrue(server.push("dave@example.com", null, null));
		View loading = get(game, "loadingView");
		assertTrue(device.waitFor(20000, () -> loading.isShown()));
		game.onBackPressed();
		dialog(game.getString(R.string.areYouSureLeaveTable));
		tap(R.id.msg_yes);
		assertTrue(device.waitFor(20000, () -> device.top() instanceof HoldemTableActivity));
		shadowOf(cm).setActiveNetworkInfo(net); // the network returns after the player has left
		device.waitFor(4000, () -> false);
		// Four seconds after the network returns there must be no connection, so leaving ended the
		// pending reconnect.
		assertFalse("no reconnect for the table left", HoldemSocketApi.getInst().isConnected());
	}

	@Test
	public void aTableWithMoreSeatsThanTheScreenLaysOutIsLeft() {
		// The added table is opened through its returned id; the dismissed not-supported dialog
		// returns to the list, and the intent still carries seat_max 10.
		int id = server.addTable(1, 10);
		fromList("alice", id);
		dialog(game.getString(R.string.not_support_talbe));
		device.dialog().dismiss();
		assertTrue(device.waitFor(20000, () -> device.top() instanceof HoldemTableActivity));
		assertEquals(10, game.getIntent().getIntExtra("seat_max", 0));
	}
}
