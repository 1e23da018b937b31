/*
 * Checks the sit-and-go chooser opened from the main menu's Tournament button. Its SeekBar runs
 * from 0 to 200 and every 100 steps select the next tournament type, which updates the blind, fee
 * and prize labels, vibrates on each type change, and turns the Yes button off when the fee is
 * more than dave's 1100 coins. Yes starts a Game2Activity in "tour" mode and stores the chosen
 * type. The stored type sets the starting position the next time the chooser opens, and No returns
 * to the main menu.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.DataCenter;
import com.syderio.pokerkingprovip.R;

/** The sit-and-go chooser from the main menu's Tournament button. */
public class TournamentSelectTest extends ServerTest {

	private TournamentSelectActivity open() {
		return open(login("dave@example.com", "dave123"), R.string.tournament, TournamentSelectActivity.class); // 1100 coins with today's bonus
	}

	/**
	 * Joins the blind, fee and prize texts with spaces and adds " off" when Yes is disabled, so
	 * one string shows the whole state.
	 */
	private static String shown(TournamentSelectActivity t) {
		return ((TextView) t.findViewById(R.id.tournament_blind)).getText() + " " + ((TextView) t.findViewById(R.id.tournament_fee)).getText()
				+ " " + ((TextView) t.findViewById(R.id.tournament_prize)).getText() + (t.findViewById(R.id.msg_yes).isEnabled() ? "" : " off");
	}

	@Test
	public void seekBarWalksTheTypesAndYesStartsTheSitAndGo() throws Exception {
		TournamentSelectActivity t = open();
		SeekBar bar = (SeekBar) t.findViewById(R.id.tournament_seekbar);
		Vibrator vibrator = (Vibrator) t.getSystemService(Context.VIBRATOR_SERVICE);
		ShadowVibrator vib = shadowOf(vibrator);
		// 200 steps with a type every 100 gives three types, at progress 0, 100 and 200.
		assertEquals(200, bar.getMax());
		assertEquals("$10/20 $100 $300", shown(t));
		device.shoot(t.getWindow(), "tournament-select");

		// Stops the vibration left from earlier, so the next check sees only what setProgress
		// causes.
		vibrator.cancel();
		bar.setProgress(100);
		assertEquals("$25/50 $500 $1.5K", shown(t));
		assertTrue(vib.isVibrating());
		// A type change vibrates for 20 ms.
		assertEquals(20, vib.getMilliseconds());
		vibrator.cancel();
		// 199 is still inside the second type's span, so no new vibration should start.
		bar.setProgress(199);
		assertFalse("a type spans 100 steps", vib.isVibrating());
		bar.setProgress(200);
		// The third type's $2K fee is more than the 1100 coins, so Yes is disabled.
		assertEquals("fee above the coins", "$100/200 $2K $6K off", shown(t));
		assertTrue(vib.isVibrating());
		device.step(); // the layout pass after the new texts
		device.shoot(t.getWindow(), "tournament-select-off");
		// Going back to 150 falls in the second type again, and its $500 fee turns Yes back on.
		bar.setProgress(150);
		assertEquals("$25/50 $500 $1.5K", shown(t));

		// Reset first, so the seated check at the end cannot pass on a seat from an earlier test.
		DataCenter.profile.seatID = -1;
		t.findViewById(R.id.msg_yes).performClick();
		assertTrue(device.waitForTop(20000, Game2Activity.class));
		Intent game = device.top().getIntent();
		assertEquals("tour", game.getStringExtra("game_type"));
		// Type 1, the second type, is sent to the game as tour_type_value 2, while the stored
		// selection below stays 1.
		assertEquals(2, game.getIntExtra("tour_type_value", 0));
		assertEquals("the type is remembered", 1, HoldemServerApi.getInstance().getSelectTourType());
		assertTrue("seated at the sit-and-go", device.waitFor(20000, () -> DataCenter.profile.seatID >= 0));
	}

	@Test
	public void noGoesBackToTheMainMenuAndTheRememberedTypeIsShownFirst() {
		// Stored before the chooser opens, so the test checks the starting position and not a move
		// of the bar.
		HoldemServerApi.getInstance().setSelectTourType(2);
		TournamentSelectActivity t = open();
		// The stored type 2 times 100 steps puts the bar at progress 200.
		assertEquals(200, ((SeekBar) t.findViewById(R.id.tournament_seekbar)).getProgress());
		assertEquals("$100/200 $2K $6K off", shown(t));
		t.findViewById(R.id.msg_no).performClick();
		assertTrue(device.waitForTop(10000, MainMenuActivity.class));
		assertTrue(t.isFinishing());
	}
}
