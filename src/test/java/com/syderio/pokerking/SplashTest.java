/*
 * Tests the launcher PokerKingActivity. With a stored account it shows a "logging in as" label and
 * auto-logs in to the main menu; when the server refuses that login, it opens the login chooser.
 * The server's version config is checked before login: android_available above the app's version
 * forces an update and blocks login, while android_last above it offers an optional update once
 * per process. Version dialogs are found as PkAnyDialog among all shown dialogs.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.widget.PkAnyDialog;
import com.syderio.pokerkingprovip.R;

/** The launcher against the stand-in server: auto-login with the stored account, and the version gate. */
public class SplashTest extends ServerTest {

	@Test
	public void storedLoginShowsLoggingInAsAndOpensMainMenu() throws Exception {
		PokerKingActivity splash = start("bob@example.com", "bob123");
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		TextView loading = (TextView) splash.findViewById(R.id.loading_lb);
		// The loading label is formatted with the stored email while the login is in progress.
		assertEquals(splash.getString(R.string.login_as, "bob@example.com"), loading.getText().toString());
		assertTrue(HoldemServerApi.getInstance().isLogin());
		// the Christmas image instead of the girl when now is within five days of this year's December 25
		Calendar xmas = Calendar.getInstance();
		xmas.set(Calendar.MONTH, Calendar.DECEMBER);
		xmas.set(Calendar.DATE, 25);
		xmas.set(Calendar.HOUR_OF_DAY, 0);
		xmas.set(Calendar.MINUTE, 0);
		// Five days is 432,000,000 ms on either side of midnight on this year's December 25; early
		// January is more than five days from it, so the girl shows then.
		boolean christmas = Math.abs(xmas.getTimeInMillis() - System.currentTimeMillis()) < 5 * 86400000L;
		assertEquals(christmas ? View.GONE : View.VISIBLE, splash.findViewById(R.id.girl).getVisibility());
		assertEquals(christmas ? View.VISIBLE : View.GONE, splash.findViewById(R.id.christmas).getVisibility());
		device.shoot(splash.getWindow(), "splash");
	}

	@Test
	public void refusedStoredLoginOpensChooser() {
		// A wrong stored password must send the user to the chooser, neither logged in nor
		// connected.
		start("dave@example.com", "wrong");
		assertTrue("chooser", device.waitForTop(30000, LoginActivity.class));
		assertFalse(HoldemServerApi.getInstance().isLogin());
		assertFalse(HoldemSocketApi.getInst().isConnected());
	}

	/**
	 * Collects every PkAnyDialog ever shown, whether it is still showing or not, so the count
	 * shows how many times a prompt appeared.
	 */
	private List<PkAnyDialog> versionDialogs() {
		List<PkAnyDialog> l = new ArrayList<PkAnyDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof PkAnyDialog)
				l.add((PkAnyDialog) d);
		return l;
	}

	@Test
	public void availableVersionAboveTheAppForcesUpdateWithoutLogin() throws Exception {
		server.conf.put("android_available", "2");
		PokerKingActivity splash = start("bob@example.com", "bob123");
		assertTrue("update dialog", device.waitFor(30000, () -> device.dialog() instanceof PkAnyDialog));
		String text = Device.texts(device.dialog());
		// Device.texts joins the dialog's texts with a newline after each one, hence the trailing
		// "\n".
		assertEquals(splash.getString(R.string.version_expired_title_must) + "\n" + splash.getString(R.string.version_expired_content_must)
				+ "\n" + splash.getString(R.string.version_expired_btn) + "\n", text);
		device.shoot(device.dialog().getWindow(), "update-required");
		// One second of steps goes by, and the launcher must still be on top with no socket
		// connection, because the forced update stops the login.
		device.waitFor(1000, () -> false);
		assertEquals("no login", splash, device.top());
		assertFalse(HoldemSocketApi.getInst().isConnected());
		((android.view.ViewGroup) device.dialog().findViewById(R.id.linearLayout1)).getChildAt(0).performClick();
		// Child 0 is the update button; it sends a chooser that wraps a market VIEW intent and
		// then finishes the launcher.
		device.step();
		Intent chooser = device.outside.get(device.outside.size() - 1);
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=" + splash.getPackageName(), view.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void lastVersionAboveTheAppOffersUpdateOrLaterOnce() throws Exception {
		server.conf.put("android_last", "2");
		start("carol@example.com", "carol123");
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		Activity menu = device.top();
		// Exactly one version prompt has been shown by the time the menu appears.
		assertEquals(1, versionDialogs().size());
		PkAnyDialog offer = versionDialogs().get(0);
		assertEquals(menu.getString(R.string.version_expired_title) + "\n" + menu.getString(R.string.version_expired_content)
				+ "\n" + menu.getString(R.string.version_expired_btn) + "\n" + menu.getString(R.string.version_expired_later) + "\n",
				Device.texts(offer));
		device.shoot(offer.getWindow(), "update-offer");
		((android.view.ViewGroup) offer.findViewById(R.id.linearLayout1)).getChildAt(1).performClick();
		// Child 1 is "later": it dismisses the offer but leaves the menu running.
		device.step();
		assertFalse(offer.isShowing());
		assertFalse(menu.isFinishing());
		// A second menu instance must not add another prompt, and no intent may have left the app.
		device.start(MainMenuActivity.class);
		device.step();
		assertEquals("once per process", 1, versionDialogs().size());
		assertTrue(device.outside.isEmpty());
	}
}
