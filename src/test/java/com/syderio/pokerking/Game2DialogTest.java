package com.syderio.pokerking;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.syderio.pokerking.widget.CheckIfNeedTempOpenCloseAdapter;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.utils.I18NUtil;

/** The dialogs that join results and sit-and-go results open on the table. */
public class Game2DialogTest extends Game2TableTest {

	private Game2Activity quick(String email, String pwd) {
		click(login(email, pwd), R.string.play_now);
		return table();
	}

	@Test
	public void aQuickGameWithOnlyFullTablesSaysSoAndLeavesForTheMainMenu() {
		quick("erin@example.com", "erin123"); // 30 coins: only the full table is affordable
		assertTrue(dialog("").contains("Join table failed!"));
		answer("Ok");
		until("the main menu", 10000, () -> device.top() instanceof MainMenuActivity);
	}

	@Test
	public void notEnoughChipsForAnyTableLeadsToGetChips() {
		quick("finn@example.com", "finn123"); // 10 coins
		assertTrue(dialog("").contains(game.getString(R.string.chips_not_enough_content)));
		answer(game.getString(R.string.chips_not_enough_ok)); // the seat's answer: the chips panel at the table
		assertTrue(dialog("").contains(game.getString(R.string.chips_not_enough_content)));
		answer(game.getString(R.string.chips_not_enough_ok)); // the quick game's: leave for Get chips
		until("get chips", 10000, () -> device.top() instanceof GetChipsActivity);
		assertTrue(game.isFinishing());
	}

	@Test
	public void notEnoughChipsForASeatOpensTheChipsPanelAtTheTable() {
		fromList("bob@example.com", "bob123", 3, 0); // Big: buy-in from 4,000, Bob has less
		tap(seats()[freeSeat()]);
		assertTrue(dialog("").contains(game.getString(R.string.chips_not_enough_title)));
		answer(game.getString(R.string.chips_not_enough_ok));
		until("the chips panel", 5000, () -> get(game, "getChipsView") != null && ((CheckIfNeedTempOpenCloseAdapter) get(game, "getChipsView")).isOpen());
		assertTrue(!game.isFinishing() && ui.getMyPlayerOnTable() == null);
	}

	@Test
	public void aVipTableTurnsAwayOthersToGetVipOrTheMainMenu() {
		fromList("bob@example.com", "bob123", 4, 0);
		assertTrue(dialog("").contains(game.getString(R.string.vip_limit)));
		answer(game.getString(R.string.vip_get_chips));
		until("get chips", 10000, () -> device.top() instanceof GetChipsActivity);
		device.top().onBackPressed();
		until("the main menu", 10000, () -> device.top() instanceof MainMenuActivity);
		list(4, 0);
		assertTrue(dialog("").contains(game.getString(R.string.vip_limit)));
		answer(game.getString(R.string.vip_cancel));
		until("the main menu", 10000, () -> device.top() instanceof MainMenuActivity);
	}

	/** All in at every turn of a sit-and-go until out of it: the result gives the place or the prize; then the other outcome. */
	@Test
	public void aSitAndGoEndsWithThePlaceOrThePrize() {
		MainMenuActivity menu = login("carol@example.com", "carol123");
		click(menu, R.string.tournament);
		until("sit-and-go types", 10000, () -> device.top() instanceof TournamentSelectActivity);
		device.top().findViewById(R.id.msg_yes).performClick();
		table();
		until("seated", 15000, () -> ui.getMyPlayerOnTable() != null);
		until("out of the sit-and-go", 90000, () -> {
			if (device.dialog() != null)
				return true;
			if (bar().isRequestCMD() && barUp()) {
				List<String> b = myTurn();
				if (b.contains(I18NUtil.cmd_allin()))
					tap(button(I18NUtil.cmd_allin()));
				else
					amount(b.get(1), 3000);
			}
			return false;
		});
		boolean won = endOfSitAndGo(dialog(""), 0); // the play may end either way

		click(device.top(), R.string.tournament);
		until("sit-and-go types", 10000, () -> device.top() instanceof TournamentSelectActivity);
		device.top().findViewById(R.id.msg_yes).performClick();
		table();
		until("seated", 15000, () -> ui.getMyPlayerOnTable() != null);
		push("carol@example.com", 152, "result", 1, "rank", won ? 3 : 1, "prize", 300); // the other outcome
		endOfSitAndGo(dialog(""), 300);
	}

	/** Checks the result dialog and leaves by its way: a winner's by closing it in any way, the others' by Back. */
	private boolean endOfSitAndGo(String result, int prize) {
		boolean won = result.contains(game.getString(R.string.sitngo_result_first_title));
		if (won) {
			assertTrue(result, result.matches("(?s).*You finished 1st and won " + (prize == 0 ? "\\S+" : prize) + " chips!.*"));
			device.dialog().cancel();
		} else {
			assertTrue(result, result.contains(game.getString(R.string.sitngo_result_other_title)) && result.matches("(?s).*You finished [2-5](nd|rd|th)\\..*"));
			answer(game.getString(R.string.sitngo_result_button_back));
		}
		until("the main menu", 10000, () -> device.top() instanceof MainMenuActivity);
		return won;
	}
}
