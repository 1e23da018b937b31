package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.syderio.pokerking.util.DataCenter;
import com.syderio.ui.PkCheckbox;
import com.syderio.ui.PkSprite;
import com.syderio.ui.Player;
import com.syderio.ui.utils.I18NUtil;

/** Hands against the stand-in's bots, each action through the command bar. */
public class Game2HandTest extends Game2TableTest {

	private boolean anyKind() {
		for (int k = 0; k < 10; k++)
			if (seen.contains(I18NUtil.pokerKind(k)))
				return true;
		return false;
	}

	@Test
	public void handsArePlayedFromTheBlindsToTheShowdownAndTheNextHand() throws Exception {
		fromList("alice@example.com", "alice123", 0, 0);
		Player me = sit(1, 2000);
		assertTrue(labels(me).toString(), labels(me).contains("$200"));
		PkSprite board = get(ui, "communityCards");

		// hand 1: Alice is the small blind and acts after the bot on seat 0
		assertEquals(Arrays.asList(I18NUtil.cmd_fold(), I18NUtil.cmd_raise(), I18NUtil.cmd_call(2)), myTurn());
		assertTrue(seen.contains("1:" + I18NUtil.smallBlind()) && seen.contains("2:" + I18NUtil.bigBlind()));
		assertEquals(2, cards(me).size());
		tap(button(I18NUtil.cmd_call(2)));
		until("call shown", 5000, () -> seen.contains("1:" + I18NUtil.cmd_call()));

		assertEquals(Arrays.asList(I18NUtil.cmd_fold(), I18NUtil.cmd_bet(), I18NUtil.cmd_check()), myTurn());
		assertEquals(3, cards(board).size());
		assertEquals(Arrays.asList("$6"), labels(get(ui, "communityPot")));
		device.waitFor(800, () -> false); // the flop's deal animation ends
		draw("game2-mid-hand");
		amount(I18NUtil.cmd_bet(), 60);
		until("bet shown", 5000, () -> seen.contains("1:" + I18NUtil.cmd_bet()));

		myTurn();
		assertEquals(4, cards(board).size());
		server.pace = 1; // the bots think for a while: time to pre-select the river's check
		tap(button(I18NUtil.cmd_check()));
		until("pre-select bar", 5000, () -> ((PkSprite) get(bar(), "preCmd")).isVisible && barUp());
		for (PkCheckbox c : find(get(bar(), "preCmd"), PkCheckbox.class))
			if (labels(c).equals(Arrays.asList(I18NUtil.cmd_check())))
				tap(c);
		boolean[] asked = new boolean[1];
		until("the river", 10000, () -> (asked[0] |= bar().isRequestCMD()) && false || cards(board).size() == 5);
		server.pace = 0.05;
		until("the showdown", 10000, () -> (asked[0] |= bar().isRequestCMD()) && false || seen.contains(I18NUtil.winner()) && anyKind());
		assertFalse("the pre-selected check answered the river", asked[0]);

		// hand 2: the dealer button moves to Alice, new cards
		List<String> hole = cards(me);
		until("next hand", 15000, () -> !cards(me).isEmpty() && !cards(me).equals(hole) && cards(board).isEmpty());
		myTurn();
		amount(I18NUtil.cmd_raise(), 30);
		until("raise shown", 5000, () -> seen.contains("1:" + I18NUtil.cmd_raise()));
		myTurn();
		tap(button(I18NUtil.cmd_fold()));
		until("fold shown", 5000, () -> seen.contains("1:Fold"));

		// hand 3: Alice is the big blind; everyone called, so she may check or raise: all her chips
		assertEquals(Arrays.asList(I18NUtil.cmd_fold(), I18NUtil.cmd_raise(), I18NUtil.cmd_check()), myTurn());
		amount(I18NUtil.cmd_raise(), 2000);
		until("all-in shown", 5000, () -> seen.contains("1:" + I18NUtil.cmd_allin()));
	}

	/** The server's menu type (GAME 103 "cmd") picks the buttons; raise and bet open the slider on the given bounds. */
	@Test
	public void eachMenuTypeOffersItsButtonsAndRaiseOrBetTheSliderBetweenTheBounds() throws Exception {
		fromList("bob@example.com", "bob123", 1, 1); // table 5: nine seats, one bot
		int seat = freeSeat();
		sit(seat, 0);
		myTurn(); // the table waits for Bob: the server offers each menu in turn
		draw("game2-nine-seats");
		String f = I18NUtil.cmd_fold(), r = I18NUtil.cmd_raise(), a = I18NUtil.cmd_allin(), c = I18NUtil.cmd_call(ui.getTableData().lastBetChips),
				k = I18NUtil.cmd_check(), b = I18NUtil.cmd_bet();
		List<List<String>> menus = Arrays.asList(Arrays.asList(f, r, c), Arrays.asList(f, a, c), Arrays.asList(f, a), Arrays.asList(f, b, k),
				Arrays.asList(f, r, k), Arrays.asList(f, a, k), Arrays.asList(f, c));
		for (int type = 1; type <= 7; type++) {
			push("bob@example.com", 103, "seat", seat, "uid", DataCenter.profile.userID, "cmd", type, "min", 10 * type, "max", 30);
			int t = type;
			until("menu " + type, 5000, () -> myTurn().equals(menus.get(t - 1)));
			if (type == 1 || type == 4 || type == 5) {
				tap(button(menus.get(type - 1).get(1)));
				PkSprite slider = get(get(bar(), "betCmd"), "sliderBar");
				until("slider", 3000, () -> slider.isVisible);
				assertEquals(Math.min(10 * type, 30), ((Number) get(slider, "min")).intValue());
				assertEquals(30, ((Number) get(slider, "max")).intValue());
				tap(get(slider, "mCancel"));
				until("buttons again", 3000, () -> myTurn().equals(menus.get(t - 1)));
			}
		}
		tap(button(f));
		until("the fold reached the table", 5000, () -> seen.contains(seat + ":Fold"));
	}
}
