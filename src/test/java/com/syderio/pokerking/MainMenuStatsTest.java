/*
 * Checks the player's own stats in the main menu: a click on the user frame moves the pager to
 * screen 1 and loads the numbers, and a second click returns to screen 0. openStats waits until
 * hands played has text, so later reads see the loaded reply. Another test uses an account with no
 * VIP and no best hand, whose five card images keep the empty bitmap. Update location fails with a
 * toast while no fix is known, then posts the last known GPS fix and shows it with three decimals.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;

/** My stats: the user frame toggles the menu's pager to the player's own stats; Update location. */
public class MainMenuStatsTest extends ServerTest {

	private View openStats(MainMenuActivity m) {
		m.findViewById(R.id.user_frame).performClick();
		View me = m.findViewById(R.id.mainUser);
		// An empty hands_played means the stats reply has not arrived yet.
		assertTrue(waitFor(() -> text(me, R.id.hands_played).length() > 0));
		return me;
	}

	@Test
	public void userFrameTogglesToMyStatsWithVipDaysAndBestHand() throws Exception {
		MainMenuActivity m = login("alice@example.com", "alice123");
		HorizontalPager pager = (HorizontalPager) m.findViewById(R.id.mswx);
		View me = openStats(m);
		assertEquals(1, pager.getCurrentScreen());
		assertEquals("812", text(me, R.id.hands_played));
		assertEquals("203", text(me, R.id.hands_won));
		// Some fields shorten large numbers with K, while coins use comma grouping, as 25,600
		// shows.
		assertEquals("18.4K", text(me, R.id.biggest_pot_won));
		assertEquals("25%", text(me, R.id.sit_ngos_won));
		assertEquals("25,600", text(me, R.id.user_coins));
		assertEquals("38.722, -9.139", text(me, R.id.user_location));
		assertEquals(View.VISIBLE, me.findViewById(R.id.vip_view).getVisibility());
		assertEquals("VIP: 30 days left", text(me, R.id.user_vip));
		assertEquals(View.GONE, me.findViewById(R.id.progressBar).getVisibility());
		ViewGroup cards = (ViewGroup) me.findViewById(R.id.card_frame);
		assertEquals(5, cards.getChildCount());
		device.shoot(m.getWindow(), "MainMenu-mystats");

		m.findViewById(R.id.user_frame).performClick();
		assertTrue(waitFor(() -> pager.getCurrentScreen() == 0));
	}

	@Test
	public void noVipAndNoBestHandKeepTheEmptyCards() throws Exception {
		MainMenuActivity m = login("dave@example.com", "dave123");
		ViewGroup cards = (ViewGroup) m.findViewById(R.id.mainUser).findViewById(R.id.card_frame);
		// The bitmap of the first card before stats load is the empty card; the fifth card must
		// still hold that same object afterwards.
		Object empty = ((BitmapDrawable) ((ImageView) cards.getChildAt(0)).getDrawable()).getBitmap();
		View me = openStats(m);
		assertEquals(View.GONE, me.findViewById(R.id.vip_view).getVisibility());
		assertEquals(5, cards.getChildCount());
		assertEquals(empty, ((BitmapDrawable) ((ImageView) cards.getChildAt(4)).getDrawable()).getBitmap());
	}

	@Test
	public void updateLocationPostsTheLastKnownLocationAndReloads() throws Exception {
		MainMenuActivity m = login("bob@example.com", "bob123");
		View me = openStats(m);
		assertEquals("", text(me, R.id.user_location));
		View update = button(me, m.getString(R.string.update_location));

		update.performClick(); // no location known yet
		device.step();
		assertEquals(m.getString(R.string.update_location_failure), ShadowToast.getTextOfLatestToast());

		LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		here.setTime(System.currentTimeMillis());
		// Robolectric's LocationManager shadow now returns this fix as the GPS provider's last
		// known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		update.performClick();
		// 52.52 and 13.405 come back as "52.520, 13.405": three decimals each, joined by a comma
		// and a space.
		assertTrue(waitFor(() -> "52.520, 13.405".equals(text(me, R.id.user_location))));
		assertEquals(m.getString(R.string.update_location_success), ShadowToast.getTextOfLatestToast());
	}
}
