package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.syderio.host.Device;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;

import standin.StandinServer;

/** The dialogs the API raises over whatever screen is in front when the game server notifies or goes away. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GlobalDialogTest {
	private static StandinServer server;
	private final Device device = new Device();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandinServer.start(0, 0, 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void noTableOpen() {
		if (TXSocketManager.getInstance() != null) // as leaving a table does: no table of an earlier test gets socket events
			TXSocketManager.getInstance().closeSystem();
	}

	@After
	public void tearDown() throws Exception {
		Device.allowExit();
		System.clearProperty("pokerking.config.url");
		HoldemSocketApi.getInst().clearSession();
		HoldemSocketApi.getInst().getGameSocket().disconnect();
		// a new process starts with no "logged in elsewhere" mark
		java.lang.reflect.Field f = HoldemSocketApi.class.getDeclaredField("mloginAnotherDevice");
		f.setAccessible(true);
		f.set(null, false);
	}

	/** Starts the app with a stored login and waits for the main menu. */
	private Activity loggedIn(String email, String pwd) {
		System.setProperty("pokerking.config.url", server.configUrl());
		HoldemServerApi.getInstance().setEmail(email);
		HoldemServerApi.getInstance().setPasswd(pwd);
		device.start(PokerKingActivity.class);
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		return device.top();
	}

	private String waitForDialog(int textId, Object... args) {
		String want = RuntimeEnvironment.getApplication().getString(textId, args);
		assertTrue(want, device.waitFor(15000, () -> device.dialog() != null && text(device.dialog()).contains(want)));
		return text(device.dialog());
	}

	private static String text(Dialog d) {
		return Device.texts(d.getWindow().getDecorView());
	}

	private void click(int id) {
		device.dialog().findViewById(id).performClick();
	}

	private void okExits(String email, String pwd, String notify, int titleId, int contentId) throws Exception {
		Activity menu = loggedIn(email, pwd);
		assertTrue(server.push(email, notify, new JSONObject()));
		String text = waitForDialog(contentId);
		assertTrue(text, text.contains(menu.getString(titleId)));
		device.shoot(device.dialog().getWindow().getDecorView(), notify);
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
		loggedIn("dave@example.com", "dave123");
		assertTrue(server.push("dave@example.com", null, null));
		String text = waitForDialog(R.string.lost_connection);
		assertTrue(text, text.contains(device.top().getString(R.string.reconnect_server)) && text.contains(device.top().getString(R.string.exit)));
		device.shoot(device.dialog().getWindow().getDecorView(), "lost-connection");
		click(R.id.msg_yes);
		assertTrue("reconnected", device.waitFor(15000, () -> HoldemSocketApi.getInst().isConnected() && device.dialog() == null));
		// the server knows the player on the new connection (logged in again by session), and drops it again
		assertTrue("relogged", device.waitFor(15000, () -> server.push("dave@example.com", null, null)));
		waitForDialog(R.string.lost_connection);
		device.blockExit();
		click(R.id.msg_no);
		assertTrue("exits", device.waitFor(5000, () -> device.exited != null));
	}

	@Test
	public void starterBonusMessageShowsOverAnyScreen() throws Exception {
		loggedIn("alice@example.com", "alice123");
		Activity settings = device.launch(new Intent(RuntimeEnvironment.getApplication(), MainPreferenceActivity.class));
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
		waitForDialog(R.string.recv_content, "1000", "2", "3");
		assertEquals("only type 1 is shown", shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("over the screen in front", settings, ((android.view.ContextThemeWrapper) device.dialog().getContext()).getBaseContext());
		device.shoot(device.dialog().getWindow().getDecorView(), "starter-bonus");
	}

	@Test
	public void lostConnectionInsideATableLeavesItToTheTable() throws Exception {
		((MainMenuActivity) loggedIn("bob@example.com", "bob123")).startGame(1, 5, false); // watching, not seated
		assertTrue("table", device.waitForTop(30000, Game2Activity.class));
		Activity game = device.top();
		device.waitFor(2000, () -> false);
		assertTrue(server.push("bob@example.com", null, null));
		waitForDialog(R.string.lost_connection);
		assertFalse("the table's own message", text(device.dialog()).contains(game.getString(R.string.reconnect_server)));
		click(R.id.msg_yes);
		assertTrue("leaves the table", device.waitFor(10000, game::isFinishing));
		for (ActivityController<? extends Activity> c : device.controllers)
			if (c.get() == game)
				c.pause().stop().destroy();
	}
}
