package com.syderio.pokerking;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSONObject;
import com.syderio.host.Device;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;

/**
 * Drives GameActivityOld as a person on an 854x480 landscape phone (PkResouceMng's LARGE tier) would: the
 * launcher's auto-login with stored credentials, the lobby, then the table, read through GameUi's sprite tree.
 */
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public abstract class GameOldTableTest extends ServerTest {
	GameActivityOld game;

	/** What leaving a table does (closeGame: LEAVE, the table's socket callbacks dropped), then the base's reset. */
	@After
	public void leave() {
		TXSocketManager.getInstance().userLeaveTable();
	}

	/** The stored login of a seeded account ("bob" is bob@example.com, bob123), then the launcher's auto-login. */
	MainMenuActivity login(String who) {
		return login(who + "@example.com", who + "123");
	}

	/** Logs in, opens the table list (Tiny tab) and taps the row of the table. */
	GameActivityOld fromList(String who, int tableId) {
		return fromList(who, 0, tableId);
	}

	/** Logs in, opens the table list on this tab and taps the row of the table. */
	GameActivityOld fromList(String who, int tab, int tableId) {
		HoldemTableActivity list = open(login(who), R.string.holdem_table, HoldemTableActivity.class);
		((ViewGroup) list.findViewById(R.id.TabWidget)).getChildAt(tab).performClick();
		ListView l = (ListView) ((ViewGroup) ((HorizontalPager) list.findViewById(R.id.TabHolder)).getChildAt(tab)).findViewById(R.id.holdem_tables);
		assertTrue(device.waitFor(20000, () -> row(l, tableId) >= 0));
		l.performItemClick(null, row(l, tableId), 0);
		return table();
	}

	private static int row(ListView l, int tableId) {
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (((JSONObject) l.getAdapter().getItem(i)).getIntValue("tableId") == tableId)
				return i;
		return -1;
	}

	/** Waits for the table screen, then gives it the surface. */
	GameActivityOld table() {
		until("table screen", 30000, () -> device.top() instanceof GameActivityOld);
		game = (GameActivityOld) device.top();
		surface(game);
		return game;
	}

	/** Taps the first free seat, then the buy-in slider's OK: seated with chips. Returns the seat. */
	int sit() {
		String select = game.getString(R.string.gametable_tips_pleaseselectaseat);
		until("seats drawn", 20000, () -> free() != null && labels().contains(select));
		Player p = free();
		tap(p);
		PkSprite slider = get(get(ui, "commandBar"), "sliderBar");
		until("buy-in slider", 20000, () -> slider.isVisible);
		device.waitFor(500, () -> false); // the bar slides in
		tap(get(slider, "mOk"));
		int seat = get(p, "seatId");
		until("chips", 20000, () -> p.getProfileData() != null && p.getProfileData().chips > 0);
		return seat;
	}

	/** When the table asks this player to act: taps the bet bar's third button (check, call or all-in). */
	boolean act() {
		Object bar = get(ui, "commandBar");
		PkSprite bet = get(bar, "betCmd");
		if ((Boolean) get(bar, "isHidden") || !bet.isVisible)
			return false;
		tap(get(bet, "mUiBtn3"));
		return true;
	}

	Player free() {
		Player[] ps = get(ui, "players");
		for (Player p : ps == null ? new Player[0] : ps)
			if (p != null && !p.isExist())
				return p;
		return null;
	}

	/** The seated player with this name. */
	Player player(String name) {
		Player[] ps = get(ui, "players");
		for (Player p : ps == null ? new Player[0] : ps)
			if (p != null && p.isExist() && name.equals(p.getProfileData().userName))
				return p;
		return null;
	}

	boolean menu(int order) {
		return menu(game, order);
	}

	/** The first view of exactly this class placed straight on the table screen (chat: ImageButton, back: Button). */
	<T extends View> T onScreen(Class<T> cls) {
		ViewGroup cv = get(game, "__svg");
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i).getClass() == cls)
				return cls.cast(cv.getChildAt(i));
		return null;
	}

	String screen() {
		return Device.texts(game.getWindow().getDecorView());
	}

	/** Texts of the visible labels on the table. */
	List<String> labels() {
		return labels(stage());
	}
}
