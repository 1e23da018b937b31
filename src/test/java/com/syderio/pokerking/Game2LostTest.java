/*
 * Tests losing the game socket at a table. Pushing a null message drops the player's connection. A
 * spectator only gets a lost-connection dialog and goes back to the table list. A seated player,
 * while the device is offline, sees a wait-for-network overlay and no reconnect is tried. When the
 * network returns the player reconnects and play continues. Once the server is stopped, a number
 * of failed tries end in a dialog and the main menu. Leaving during the wait cancels any later
 * reconnect. The shared socket singleton and the shadowed ConnectivityManager hold the state these
 * steps check.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;

import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.LoadingView;

import standin.StandinServer;

/** Losing the game connection at the table. */
public class Game2LostTest extends Game2TableTest {

	@Test
	public void aSpectatorWhoLosesTheConnectionCanOnlyLeave() {
		fromList("bob@example.com", "bob123", 0, 0);
		seats();
		// True means the drop was delivered to this player's connection.
		assertTrue(server.push("bob@example.com", null, null)); // the connection drops
		assertTrue(dialog("").contains(game.getString(R.string.lost_connection)));
		answer("OK");
		until("back at the table list", 10000, () -> device.top() instanceof HoldemTableActivity);
	}

	@Test
	public void aSeatedPlayerWaitsForTheNetworkReconnectsAndGivesUpAfterFourTries() throws Exception {
		// A separate server is used so the shared one keeps running when this one is stopped.
		pointedAt = StandinServer.start(0, 0, 0); // a server of its own, to be shut down
		pointedAt.pace = 0.05;
		try {
			fromList("alice@example.com", "alice123", 0, 0);
			sit(freeSeat(), 0);
			ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Kept so the same network info can be restored later.
			NetworkInfo net = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null); // the device goes offline and the connection drops
			assertTrue(pointedAt.push("alice@example.com", null, null));
			LoadingView loading = game.loadingView;
			until("waiting for the network", 5000, () -> loading.getVisibility() == View.VISIBLE
					&& android.text.TextUtils.equals(((android.widget.TextView) loading.getChildAt(1)).getText(), game.getString(R.string.wait_network)));
			// During 2.5 s offline the socket must not connect.
			device.waitFor(2500, () -> false);
			assertFalse("no try while offline", HoldemSocketApi.getInst().isConnected());

			shadowOf(cm).setActiveNetworkInfo(net);
			until("reconnected", 10000, () -> HoldemSocketApi.getInst().isConnected());
			// Play has resumed once the bar asks this player for an action again.
			until("the table goes on", 30000, () -> bar().isRequestCMD() && barUp());
			until("the overlay is gone", 5000, () -> loading.getVisibility() != View.VISIBLE);
			assertFalse(device.dialog() != null);

			pointedAt.stop(); // now the server is gone: four tries, then the player is told and sent to the main menu
			assertTrue(dialog("").contains(game.getString(R.string.lost_connection)));
			answer("OK");
			until("main menu", 10000, () -> device.top() instanceof MainMenuActivity);
			device.waitFor(2500, () -> false); // the last tries end
		} finally {
			// Runs on every exit, including a failed assertion, so the server never outlives the
			// test.
			pointedAt.stop();
		}
	}

	@Test
	public void leavingWhileWaitingForTheNetworkEndsTheWait() {
		fromList("alice@example.com", "alice123", 0, 0);
		sit(freeSeat(), 0);
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network goes offline before the drop, so the table waits for the network instead of
		// retrying.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(server.push("alice@example.com", null, null));
		until("waiting for the network", 5000, () -> game.loadingView.getVisibility() == View.VISIBLE);
		game.onBackPressed();
		dialog(game.getString(R.string.areYouSureLeaveTable));
		device.dialog().findViewById(R.id.msg_yes).performClick();
		until("back at the table list", 10000, () -> device.top() instanceof HoldemTableActivity);
		// Restoring the network gives a reconnect its chance; the 4 s wait shows that none happens
		// after leaving.
		shadowOf(cm).setActiveNetworkInfo(net); // the network returns after the player has left
		device.waitFor(4000, () -> false);
		assertFalse("no reconnect for the table left", HoldemSocketApi.getInst().isConnected());
	}
}
