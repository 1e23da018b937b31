package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;

import standin.StandinServer;

/** Issue 12, job 1: the table list reached from the main menu's Tables button, and back from a table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TableListTest {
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
		leave();
	}

	/** What the launcher itself does before a new login: drop the game socket's session. */
	static void leave() {
		HoldemSocketApi.getInst().clearSession();
		HoldemSocketApi.getInst().getGameSocket().disconnect();
		System.clearProperty("pokerking.config.url");
	}

	/** Stored credentials of a seeded account, then the launcher's auto-login up to the main menu. */
	static MainMenuActivity login(Device d, StandinServer s, String email, String pwd) {
		System.setProperty("pokerking.config.url", s.configUrl());
		HoldemServerApi.getInstance().setEmail(email);
		HoldemServerApi.getInstance().setPasswd(pwd);
		d.start(PokerKingActivity.class);
		assertTrue("main menu", d.waitForTop(20000, MainMenuActivity.class));
		return (MainMenuActivity) d.top();
	}

	/** Clicks the button with this text, as a finger would. */
	static void click(Activity a, int text) {
		Button b = find(a.getWindow().getDecorView(), a.getString(text));
		assertNotNull(a.getString(text), b);
		b.performClick();
	}

	private static Button find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	static <T extends Activity> T open(Device d, Activity from, int button, Class<T> cls) {
		click(from, button);
		assertTrue(cls.getSimpleName(), d.waitForTop(20000, cls));
		return cls.cast(d.top());
	}

	private static ListView page(Activity a, int i) {
		return (ListView) ((ViewGroup) ((HorizontalPager) a.findViewById(R.id.TabHolder)).getChildAt(i)).findViewById(R.id.holdem_tables);
	}

	/** The texts of a page's rows, one row a line, columns split by '|'. */
	private static String rows(Device d, Activity a, int i) {
		ListView l = page(a, i);
		assertTrue("rows of page " + i, d.waitFor(10000, () -> l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getChildCount() > 0));
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < l.getChildCount(); r++)
			sb.append(Device.texts(l.getChildAt(r)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	@Test
	public void listShowsTheRoomsAndARowOpensItsTableUntilLeft() throws Exception {
		Device d = new Device();
		HoldemTableActivity list = open(d, login(d, server, "alice@example.com", "alice123"), R.string.holdem_table, HoldemTableActivity.class);
		assertEquals("Tiny\nSmall\nMedium\nBig\nVIP\n", Device.texts(list.findViewById(R.id.TabWidget)));
		String rows = rows(d, list, 0);
		assertTrue(rows, rows.contains("1|1/2|40/200|2/5|Normal|"));
		assertTrue(rows, rows.contains("2|1/2|40/200|4/9|Fast|"));
		assertTrue("empty as coded", rows.contains("3|2/4|80/400|0/5|Normal|"));
		assertTrue("full as coded", rows.contains("12|1/2|20/100|5/5|Normal|"));
		d.shoot(list.getWindow().getDecorView(), "table-list");

		page(list, 0).performItemClick(null, 1, 0);
		assertTrue(d.waitForTop(20000, Game2Activity.class));
		Intent game = d.top().getIntent();
		assertEquals("normal", game.getStringExtra("game_type"));
		assertEquals(2, game.getIntExtra("tableID", 0));
		assertEquals(9, game.getIntExtra("seat_max", 0));
		assertFalse(game.getBooleanExtra("vip", true));
		assertTrue(HoldemServerApi.getInstance().isGameBackShowTable());

		d.top().finish(); // asks first
		assertTrue(d.waitFor(5000, () -> d.dialog() != null));
		d.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue("back to the list", d.waitForTop(20000, HoldemTableActivity.class));
		assertTrue(d.top() != list);
	}

	@Test
	public void hideFullAndTheLastTabAreRememberedAndVipRowsOpenVipTables() {
		Device d = new Device();
		MainMenuActivity menu = login(d, server, "alice@example.com", "alice123");
		HoldemTableActivity list = open(d, menu, R.string.holdem_table, HoldemTableActivity.class);
		assertTrue(rows(d, list, 0).contains("|5/5|"));
		((CheckBox) list.findViewById(R.id.cb_hidefull)).setChecked(true);
		assertFalse("full rows hidden", rows(d, list, 0).contains("|5/5|"));
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.TabWidget);
		tabs.getChildAt(4).performClick();
		assertTrue(rows(d, list, 4).contains("10|500/1K|20K/100K|2/5|Normal|"));
		int red = list.getResources().getColor(R.color.red), vip = list.getResources().getColor(R.color.vipcolor);
		assertEquals(red, ((TextView) tabs.getChildAt(4)).getCurrentTextColor());
		list.onBackPressed();

		assertTrue(d.waitForTop(10000, MainMenuActivity.class));
		HoldemTableActivity again = open(d, d.top(), R.string.holdem_table, HoldemTableActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_hidefull)).isChecked());
		HorizontalPager pager = (HorizontalPager) again.findViewById(R.id.TabHolder);
		assertTrue("the VIP tab again", d.waitFor(10000, () -> pager.getCurrentScreen() == 4));
		rows(d, again, 4);
		LinearLayout tabs2 = (LinearLayout) again.findViewById(R.id.TabWidget);
		assertEquals(red, ((TextView) tabs2.getChildAt(4)).getCurrentTextColor());
		tabs2.getChildAt(0).performClick();
		assertEquals("VIP keeps its colour", vip, ((TextView) tabs2.getChildAt(4)).getCurrentTextColor());
		tabs2.getChildAt(4).performClick();
		page(again, 4).performItemClick(null, 0, 0);
		assertTrue(d.waitForTop(20000, Game2Activity.class));
		assertTrue(d.top().getIntent().getBooleanExtra("vip", false));
	}
}
