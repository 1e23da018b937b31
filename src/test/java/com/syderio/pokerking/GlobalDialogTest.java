/*
 * Makes the server push notices or drop the connection for a logged-in player, and checks the
 * dialog the app raises over whatever screen is in front. okExits is the shared path for notices
 * whose only answer is to leave: it checks the dialog's title and content, clicks yes, and expects
 * exit code 0, a finishing menu, no login and no socket connection. device.blockExit() is called
 * before the exit click so the exit is recorded in device.exited instead of ending the process.
 * The lost-connection tests cover reconnecting, exiting, and a table that handles the drop with
 * its own dialog.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;

/** The dialogs the API raises over whatever screen is in front when the game server notifies or goes away. */
public class GlobalDialogTest extends ServerTest {

	/**
	 * Clicks a view inside the dialog in front; device.dialog() gives null when none shows, so
	 * this would throw.
	 */
	private void click(int id) {
		device.dialog().findViewById(id).performClick();
	}

	private void okExits(String email, String pwd, String notify, int titleId, int contentId) throws Exception {
		Activity menu = login(email, pwd);
		assertTrue(server.push(email, notify, new JSONObject()));
		// The returned text of the content dialog must also hold the title string.
		String text = dialog(contentId);
		assertTrue(text, text.contains(menu.getString(titleId)));
		device.shoot(device.dialog().getWindow(), notify);
		device.blockExit();
		click(R.id.msg_yes);
		assertTrue("exits", device.waitFor(5000, () -> device.exited != null));
		assertEquals(0, (int) device.exited);
		assertTrue(menu.isFinishing());
		assertFalse(HoldemServerApi.getInstance().isLogin());
		assertFalse(HoldemSocketApi.getInst().isConnected());
	}

	@Test
	public void serverStopOkExits() throws Exception {
		okExits("bob@example.com", "bob123", "SERVERSTOP", R.string.game_server_stop_title, R.string.game_server_stop_content);
	}

	@Test
	public void loginInAnotherOkExits() throws Exception {
		okExits("carol@example.com", "carol123", "LOGININANOTHER", R.string.login_another_device_title, R.string.login_another_device_content);
	}

	@Test
	public void lostConnectionReconnectsOrExits() throws Exception {
		login("dave@example.com", "dave123");
		// Pushing with a null type and null body is what brings up the lost-connection dialog
		// awaited next.
		assertTrue(server.push("dave@example.com", null, null));
		String text = dialog(R.string.lost_connection);
		assertTrue(text, text.contains(device.top().getString(R.string.reconnect_server)) && text.contains(device.top().getString(R.string.exit)));
		device.shoot(device.dialog().getWindow(), "lost-connection");
		click(R.id.msg_yes);
		String lost = device.top().getString(R.string.lost_connection);
		// Both must hold together, so a reconnect while the dialog is still up does not pass.
		assertTrue("reconnected", device.waitFor(15000, () -> HoldemSocketApi.getInst().isConnected() && showing(lost) == null));
		// the server knows the player on the new connection (logged in again by session), and drops it again
		assertTrue("relogged", device.waitFor(15000, () -> server.push("dave@example.com", null, null)));
		dialog(R.string.lost_connection);
		device.blockExit();
		// msg_no is the exit choice here; only that an exit happened is checked, not its code.
		click(R.id.msg_no);
		assertTrue("exits", device.waitFor(5000, () -> device.exited != null));
	}

	@Test
	public void starterBonusMessageShowsOverAnyScreen() throws Exception {
		login("alice@example.com", "alice123");
		Activity settings = device.launch(new Intent(RuntimeEnvironment.getApplication(), MainPreferenceActivity.class));
		// The dialogs shown so far are counted first, so the check below counts only those raised
		// by these pushes.
		int shown = ShadowDialog.getShownDialogs().size();
		JSONObject other = new JSONObject();
		other.put("title", "News");
		other.put("text", "Not a bonus");
		other.put("type", 2);
		assertTrue(server.push("alice@example.com", "MESSAGE", other));
		JSONObject bonus = new JSONObject();
		bonus.put("title", "Starter bonus");
		bonus.put("text", "Starter bonus 2 of 3: 1000 chips.");
		bonus.put("type", 1);
		bonus.put("chip", 1000);
		assertTrue(server.push("alice@example.com", "MESSAGE", bonus));
		dialog(R.string.recv_content, "1000", "2", "3");
		assertEquals("only type 1 is shown", shown + 1, ShadowDialog.getShownDialogs().size());
		// The dialog's context wraps the settings activity, proving it was built over the screen
		// in front and not over the menu.
		assertEquals("over the screen in front", settings, ((android.view.ContextThemeWrapper) device.dialog().getContext()).getBaseContext());
		device.shoot(device.dialog().getWindow(), "starter-bonus");
	}

	@Test
	public void lostConnectionInsideATableLeavesItToTheTable() throws Exception {
		((MainMenuActivity) login("bob@example.com", "bob123")).startGame(1, 5, false); // watching, not seated
		assertTrue("table", device.waitForTop(30000, Game2Activity.class));
		Activity game = device.top();
		// A two-second wait that always times out, giving the table time before the drop; its
		// result is ignored.
		device.waitFor(2000, () -> false);
		assertTrue(server.push("bob@example.com", null, null));
		dialog(R.string.lost_connection);
		assertFalse("the table's own message", Device.texts(device.dialog()).contains(game.getString(R.string.reconnect_server)));
		click(R.id.msg_yes);
		assertTrue("leaves the table", device.waitFor(10000, game::isFinishing));
	}
}
