package com.syderio.pokerking;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;

import com.alibaba.fastjson.JSONObject;
import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.Card;
import com.syderio.ui.CommandBar;
import com.syderio.ui.LabelButton;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;
import com.syderio.ui.animations.Animation;
import com.syderio.utils.PokerCard;

/**
 * Base of the table tests: drives Game2Activity as a person with a 1280x800 landscape tablet
 * (XX_LARGE, so Utils.getGameClass() opens Game2Activity): the launcher's auto-login with stored
 * credentials, the lobby, then the table, against the stand-in server and its bots. The table is read
 * through GameUi's sprite tree and drawn with onDraw.
 */
public abstract class Game2TableTest extends ServerTest {
	/** Every label seen on the table so far, and as "seat:label" on each seat (taken at each step, so short-lived ones count). */
	final Set<String> seen = new HashSet<String>();
	Game2Activity game;

	@Override
	void stepped() {
		ui = game != null && game.isDestroyed() ? null : ui;
		Player[] ps = ui == null ? null : get(ui, "players");
		for (int i = 0; ps != null && i < ps.length; i++)
			for (String l : labels(ps[i]))
				seen.add(i + ":" + l);
		if (ps != null)
			seen.addAll(labels(stage()));
	}

	/** Leaves as the table's exit does: LEAVE and the table's callbacks dropped (then the base's reset). */
	@After
	public void leave() {
		if (game != null && !game.isFinishing()) {
			TXSocketManager.getInstance().userLeaveTable();
			device.waitFor(300, () -> false);
		}
	}

	/** The launcher's auto-login; the day's bonus and the rating prompt: the player closes them. */
	@Override
	MainMenuActivity login(String email, String pwd) {
		MainMenuActivity menu = super.login(email, pwd);
		for (int i = 0; i < 5 && device.waitFor(1000, () -> device.dialog() != null); i++)
			device.dialog().cancel();
		return menu;
	}

	/** Logs in, opens the table list on a tab and taps a row: the table screen comes up with its surface. */
	Game2Activity fromList(String email, String pwd, int tab, int row) {
		login(email, pwd);
		return list(tab, row);
	}

	/** From the main menu: Tables, a tab and a row. */
	Game2Activity list(int tab, int row) {
		HoldemTableActivity tables = open(device.top(), R.string.holdem_table, HoldemTableActivity.class);
		HorizontalPager pager = (HorizontalPager) tables.findViewById(R.id.TabHolder);
		((ViewGroup) tables.findViewById(R.id.TabWidget)).getChildAt(tab).performClick();
		ListView l = (ListView) ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.holdem_tables);
		until("rows", 10000, () -> l.getAdapter() != null && l.getAdapter().getCount() > row);
		l.performItemClick(null, row, 0);
		return table();
	}

	/** Waits for the table screen, then gives it the surface. */
	Game2Activity table() {
		until("table screen", 20000, () -> device.top() instanceof Game2Activity);
		game = (Game2Activity) device.top();
		surface(game);
		return game;
	}

	/** Waits for the table to be drawn from the server's snapshot. */
	Player[] seats() {
		until("table drawn", 15000, () -> get(ui, "players") != null);
		return get(ui, "players");
	}

	CommandBar bar() {
		return get(ui, "commandBar");
	}

	/** The command bar is up and still (its slide of 200 ms is over). */
	boolean barUp() {
		return !bar().isHidden() && !((Animation) get(bar(), "moveAnimation")).isRunning();
	}

	int freeSeat() {
		Player[] ps = seats();
		for (int i = 0; i < ps.length; i++)
			if (!ps[i].isExist())
				return i;
		throw new AssertionError("no free seat");
	}

	/** Taps a free seat, drags the buy-in slider by dx and presses OK; returns the own seat once its chips show. */
	Player sit(int seat, float dx) {
		Player p = seats()[seat];
		tap(p);
		until("buy-in slider", 10000, () -> bar().isShowBuyin() && barUp());
		PkSprite slider = get(get(bar(), "sliderBar"), "slider");
		if (dx != 0)
			drag(get(slider, "btn"), dx);
		tap(get(get(bar(), "sliderBar"), "mOk"));
		until("chips", 10000, () -> p.getProfileData() != null && p.getProfileData().chips > 0);
		return p;
	}

	/** The command bar's buttons for the own turn, by label. */
	LabelButton button(String label) {
		for (LabelButton b : find(get(bar(), "betCmd"), LabelButton.class))
			if (labels(b).contains(label))
				return b;
		throw new AssertionError(label + " not in " + labels(get(bar(), "betCmd")));
	}

	/** Waits for the own turn with the command bar up, and returns its buttons' labels. */
	List<String> myTurn() {
		until("my turn", 20000, () -> bar().isRequestCMD() && barUp());
		List<String> out = new ArrayList<String>();
		for (LabelButton b : find(get(bar(), "betCmd"), LabelButton.class))
			out.addAll(labels(b));
		return out;
	}

	/** Presses Raise or Bet, slides the amount by dx and confirms it. */
	void amount(String button, float dx) {
		tap(button(button));
		PkSprite slider = get(get(bar(), "betCmd"), "sliderBar");
		until("slider", 3000, () -> slider.isVisible && barUp());
		drag(get(get(slider, "slider"), "btn"), dx);
		tap(get(slider, "mOk"));
	}

	/** The faces of the visible cards under a sprite, e.g. "14S". */
	static List<String> cards(PkSprite root) {
		List<String> out = new ArrayList<String>();
		for (Card c : find(root, Card.class))
			if (c.getCardId() != PokerCard.NULL)
				out.add(c.getCardId().toCode());
		return out;
	}

	/** The stand-in sends a GAME notification of the table on screen to the player, as its table would. */
	void push(String email, int code, Object... kv) {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("tid", get(TXSocketManager.getInstance(), "tableId"));
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		assertTrue(pointedAt.push(email, "GAME", o));
	}

	boolean menu(int order) {
		return menu(game, order);
	}

	void answer(String button) {
		click(device.dialog().getWindow().getDecorView(), button);
		device.step();
	}
}
