/*
 * Walks the Holdem table list reached by logging in and tapping the table button on the main menu.
 * The first test checks the tab titles and the rows of the first page, opens a row into
 * Game2Activity, then leaves the game and lands on a new list. The second test checks that the
 * hide-full checkbox and the last chosen tab are still set when the list is opened again, and that
 * rows on the last tab open VIP games. page and rows reach into the HorizontalPager child for a
 * tab and flatten its ListView into text.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;

/** The table list reached from the main menu's Tables button, and back from a table. */
public class TableListTest extends ServerTest {

	/**
	 * The pager's i-th child is the page for tab i; each page holds its own ListView with id
	 * holdem_tables.
	 */
	private static ListView page(Activity a, int i) {
		return (ListView) ((ViewGroup) ((HorizontalPager) a.findViewById(R.id.TabHolder)).getChildAt(i)).findViewById(R.id.holdem_tables);
	}

	/** The texts of a page's rows, one row a line, columns split by '|'. */
	private String rows(Activity a, int i) {
		ListView l = page(a, i);
		// Rows come from the server, so this waits up to 10 s until the adapter has data and the
		// ListView has laid out child views, because only laid-out children are read below.
		assertTrue("rows of page " + i, device.waitFor(10000, () -> l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getChildCount() > 0));
		StringBuilder sb = new StringBuilder();
		// Only the visible children are read, not every adapter item, so a row off screen would be
		// missing from the text.
		for (int r = 0; r < l.getChildCount(); r++)
			sb.append(Device.texts(l.getChildAt(r)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	@Test
	public void listShowsTheRoomsAndARowOpensItsTableUntilLeft() throws Exception {
		HoldemTableActivity list = open(login("alice@example.com", "alice123"), R.string.holdem_table, HoldemTableActivity.class);
		assertEquals("Tiny\nSmall\nMedium\nBig\nVIP\n", Device.texts(list.findViewById(R.id.TabWidget)));
		String rows = rows(list, 0);
		assertTrue(rows, rows.contains("1|1/2|40/200|2/5|Normal|"));
		assertTrue(rows, rows.contains("2|1/2|40/200|4/9|Fast|"));
		// Row 3 shows 0/5 in its seats column and row 12 shows 5/5; the second test relies on 5/5
		// to tell whether the full row is hidden.
		assertTrue("empty as coded", rows.contains("3|2/4|80/400|0/5|Normal|"));
		assertTrue("full as coded", rows.contains("12|1/2|20/100|5/5|Normal|"));
		device.shoot(list.getWindow(), "table-list");

		// Position 1 is the second row, "2|1/2|40/200|4/9|Fast|", so the game is expected to get
		// tableID 2 and seat_max 9.
		page(list, 0).performItemClick(null, 1, 0);
		assertTrue(device.waitForTop(20000, Game2Activity.class));
		Intent game = device.top().getIntent();
		assertEquals("normal", game.getStringExtra("game_type"));
		assertEquals(2, game.getIntExtra("tableID", 0));
		assertEquals(9, game.getIntExtra("seat_max", 0));
		assertFalse(game.getBooleanExtra("vip", true));
		// The flag must be set when entering from the list, so that leaving the game goes back to
		// the list and not to the menu.
		assertTrue(HoldemServerApi.getInstance().isGameBackShowTable());

		device.top().finish(); // asks first
		assertTrue(device.waitFor(5000, () -> device.dialog() != null));
		// Confirming the leave dialog with msg_yes is what lets the game finish.
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue("back to the list", device.waitForTop(20000, HoldemTableActivity.class));
		// The list shown after leaving is a new activity instance, not the one opened at the
		// start.
		assertTrue(device.top() != list);
	}

	@Test
	public void hideFullAndTheLastTabAreRememberedAndVipRowsOpenVipTables() {
		MainMenuActivity menu = login("alice@example.com", "alice123");
		HoldemTableActivity list = open(menu, R.string.holdem_table, HoldemTableActivity.class);
		// Before the checkbox is ticked, the first page shows at least one full 5/5 row.
		assertTrue(rows(list, 0).contains("|5/5|"));
		((CheckBox) list.findViewById(R.id.cb_hidefull)).setChecked(true);
		assertFalse("full rows hidden", rows(list, 0).contains("|5/5|"));
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.TabWidget);
		// Tab 4 is the fifth tab, VIP.
		tabs.getChildAt(4).performClick();
		assertTrue(rows(list, 4).contains("10|500/1K|20K/100K|2/5|Normal|"));
		// red is the colour of the selected tab; vipcolor is the VIP tab's colour when another tab
		// is selected, as checked on the second visit.
		int red = list.getResources().getColor(R.color.red), vip = list.getResources().getColor(R.color.vipcolor);
		assertEquals(red, ((TextView) tabs.getChildAt(4)).getCurrentTextColor());
		list.onBackPressed();

		assertTrue(device.waitForTop(10000, MainMenuActivity.class));
		// Opening the list again from the new main menu is what shows whether the checkbox and the
		// tab were kept.
		HoldemTableActivity again = open(device.top(), R.string.holdem_table, HoldemTableActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_hidefull)).isChecked());
		HorizontalPager pager = (HorizontalPager) again.findViewById(R.id.TabHolder);
		// The pager moves back to screen 4 without a click; this polls up to 10 s for it.
		assertTrue("the VIP tab again", device.waitFor(10000, () -> pager.getCurrentScreen() == 4));
		rows(again, 4);
		LinearLayout tabs2 = (LinearLayout) again.findViewById(R.id.TabWidget);
		assertEquals(red, ((TextView) tabs2.getChildAt(4)).getCurrentTextColor());
		tabs2.getChildAt(0).performClick();
		assertEquals("VIP keeps its colour", vip, ((TextView) tabs2.getChildAt(4)).getCurrentTextColor());
		tabs2.getChildAt(4).performClick();
		// Position 0 on the VIP page is the row "10|500/1K|20K/100K|2/5|Normal|" seen earlier, so
		// the game should get vip true.
		page(again, 4).performItemClick(null, 0, 0);
		assertTrue(device.waitForTop(20000, Game2Activity.class));
		assertTrue(device.top().getIntent().getBooleanExtra("vip", false));
	}
}
