package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.syderio.host.Device;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;

import standin.StandinServer;

/** Issue 12, job 2: Play now quick-joins through the table screen; the server's "full" and "no coins" answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TableQuickGameTest {
	static StandinServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandinServer.start(0, 0, 0);
		server.pace = 0.05;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void disconnect() {
		TableListTest.leave();
	}

	private static Game2Activity playNow(Device d, String email, String pwd) {
		MainMenuActivity menu = TableListTest.login(d, server, email, pwd);
		Game2Activity game = TableListTest.open(d, menu, R.string.play_now, Game2Activity.class);
		assertEquals("quick", game.getIntent().getStringExtra("game_type"));
		return game;
	}

	private static boolean shows(Device d, String text) {
		return d.waitFor(20000, () -> d.dialog() != null && Device.texts(d.dialog().getWindow().getDecorView()).contains(text));
	}

	@Test
	public void playNowSeatsThePlayerAtATableWithAFreeSeat() {
		Device d = new Device();
		DataCenter.profile.seatID = -1;
		playNow(d, "bob@example.com", "bob123");
		assertTrue("seated", d.waitFor(20000, () -> DataCenter.profile.seatID >= 0));
	}

	@Test
	public void onlyFullTablesAffordableShowsJoinFailedAndItsDismissLeaves() {
		Device d = new Device();
		playNow(d, "erin@example.com", "erin123"); // 30 coins: only the full 20/100 table
		assertTrue(shows(d, "Join table failed!"));
		d.dialog().dismiss();
		assertTrue(d.waitForTop(10000, MainMenuActivity.class));
	}

	@Test
	public void noAffordableTableShowsNotEnoughChips() {
		Device d = new Device();
		playNow(d, "finn@example.com", "finn123"); // 10 coins
		assertTrue(shows(d, d.top().getString(R.string.chips_not_enough_content)));
	}
}
