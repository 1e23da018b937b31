/*
 * Drives the chip-purchase screen through its payment tabs, chip packs and VIP buttons against a
 * local game server, then follows a purchase into the PayPal web page. Each test logs in through
 * open(), which launches GetChipsActivity and waits until the pack grid and the third VIP button
 * are both filled. Purchase checks read the WebView's last loaded URL through Robolectric shadows,
 * fetch that URL over HTTP directly, and compare the balance before and after to show nothing was
 * credited. The back, cancel-link and back-button tests expect leaving the web page to start a new
 * Get chips instance rather than bring back the old one.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import com.syderio.common.http.QAsyncHandler;
import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerkingprovip.R;

import standin.StandinServer;

/** Get chips: the pay tabs, PayPal packs and VIP buttons; the PayPal page, which never credits. */
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GetChipsTest extends ServerTest {

	/** Opens Get chips as the table menu does, once logged in, and waits for the server's offers. */
	private GetChipsActivity open(String email, String pwd) {
		// Login comes first; the launch intent then uses whatever activity is on top as its
		// context.
		login(email, pwd);
		GetChipsActivity a = (GetChipsActivity) device.launch(new Intent(device.top(), GetChipsActivity.class));
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Both conditions must hold at once: at least one pack in the grid's adapter and the third
		// VIP button visible, since the tests later click buyVipBtn, buyVipBtn2 and buyVipBtn3.
		assertTrue("packs and VIP prices", device.waitFor(10000, () -> grid.getAdapter().getCount() > 0 && a.findViewById(R.id.buyVipBtn3).getVisibility() == View.VISIBLE));
		settle();
		return a;
	}

	/**
	 * Reads the whole body of a GET to url as UTF-8; try-with-resources closes the stream even
	 * when reading fails, and any I/O error propagates and fails the test.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The balance as the server's GETMYCOIN reply gives it. */
	private long myCoin() {
		// A one-element array lets the anonymous handler hand the value back once the reply comes;
		// null means no reply yet.
		Long[] now = new Long[1];
		HoldemSocketApi.getInst().getMyCoin(new QAsyncHandler<Long>() {
			public void onCompleted(int status, Long coin, Object cookie) {
				now[0] = coin;
			}

			// Errors are dropped, so a failed request shows up only as the five-second wait below
			// timing out.
			public void onThrowable(Throwable t, Object cookie) {
			}
		});
		assertTrue(device.waitFor(5000, () -> now[0] != null));
		// The wait above guarantees now[0] is non-null, so unboxing to long cannot throw here.
		return now[0];
	}

	/**
	 * The WebView is taken as the first child of contentView, so the PayPal screen must place it
	 * there before any other view.
	 */
	private static WebView web(Activity paypal) {
		return (WebView) ((ViewGroup) paypal.findViewById(R.id.contentView)).getChildAt(0);
	}

	/**
	 * Checks the tab labels, the first three packs' texts and the VIP prices, then buys the first
	 * pack: the WebView must load paypalbuy/1 with the session, and the offer and confirm pages
	 * are fetched directly to show the balance stays the same.
	 */
	@Test
	public void packsVipAndBuyOpensThePaypalPageWhichNeverCredits() throws Exception {
		GetChipsActivity a = open("alice@example.com", "alice123");
		assertEquals("PayPal\nVIP\n", Device.texts(a.findViewById(R.id.TabWidget)));
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		String packs = Device.texts(grid);
		// startsWith, because the grid may hold more packs than the three asserted.
		assertTrue(packs, packs.startsWith("2,000 chips\n+200 bonus\nBuy $1.99\n5,000 chips\n+1K bonus\nBuy $4.99\n22,000 chips\n+8K bonus\nBuy $19.99"));
		device.shoot(a.getWindow(), "get-chips-paypal");
		((ViewGroup) a.findViewById(R.id.TabWidget)).getChildAt(1).performClick();
		// After the click on the second tab label the pager is expected on screen index 1, the VIP
		// page.
		settle();
		assertEquals(1, ((HorizontalPager) a.findViewById(R.id.TabHolder)).getCurrentScreen());
		// The three VIP buttons share one parent, so the texts of that parent list all three
		// prices in order.
		assertEquals("30 days VIP $9.99\n60 days VIP $16.99\n180 days VIP $39.99\n", Device.texts((View) a.findViewById(R.id.buyVipBtn).getParent()));
		device.shoot(a.getWindow(), "get-chips-vip");

		// Baseline balance taken before buying; after the confirm page it must still equal what
		// myCoin() reads over the socket.
		long coins = HoldemServerApi.getInstance().getCoin();
		grid.getChildAt(0).findViewById(R.id.buyBtn).performClick();
		assertTrue(device.waitForTop(5000, PaypalActivity.class));
		String url = shadowOf(web(device.top())).getLastLoadedUrl();
		// The first grid cell opens offer 1, and the session id rides along as the sessid query
		// parameter.
		assertEquals(HoldemServerApi.getInstance().getMobileServer() + "paypalbuy/1?sessid=" + HoldemServerApi.getInstance().getSessid(), url);
		String page = fetch(url);
		assertTrue(page, page.contains("Price: $1.99") && page.contains("/notify/cancel/"));
		// Replacing "/1?" with "/1/confirm?" keeps the query string, so the confirm page is asked
		// for with the same session.
		assertTrue(fetch(url.replace("/1?", "/1/confirm?")).contains("no chips were credited"));
		assertEquals("billing answers unpaid", coins, myCoin());
		// Robolectric's WebView does not call its client by itself, so onPageFinished is invoked
		// by hand to make the activity hide its progress bar.
		shadowOf(web(device.top())).getWebViewClient().onPageFinished(web(device.top()), url); // the page loaded: the spinner goes
		assertEquals(View.GONE, device.top().findViewById(R.id.progressBar).getVisibility());
		device.shoot(device.top().getWindow(), "paypal"); // Robolectric's WebView draws no page
	}

	/**
	 * Two history entries let the first back press go back one page and keep the activity; with
	 * one entry left, the second press has nowhere to go and must finish the activity and start a
	 * new Get chips.
	 */
	@Test
	public void backWalksTheWebHistoryThenReturnsToGetChips() throws Exception {
		GetChipsActivity a = open("alice@example.com", "alice123");
		a.findViewById(R.id.buyVipBtn2).performClick();
		assertTrue(device.waitForTop(5000, PaypalActivity.class));
		Activity paypal = device.top();
		ShadowWebView web = shadowOf(web(paypal));
		assertTrue(web.getLastLoadedUrl().contains("paypalbuy/5?"));
		web.pushEntryToHistory(web.getLastLoadedUrl()); // the WebView's history: the offer, then its confirm page
		web.pushEntryToHistory(web.getLastLoadedUrl().replace("/5?", "/5/confirm?"));
		paypal.onBackPressed();
		device.step();
		assertEquals("one page back", 1, web.getGoBackInvocations());
		assertFalse(paypal.isFinishing());
		paypal.onBackPressed();
		// The check demands a different GetChipsActivity than a, so simply revealing the old
		// screen would not pass.
		assertTrue("a new Get chips", device.waitFor(5000, () -> device.top() instanceof GetChipsActivity && device.top() != a));
		assertTrue(paypal.isFinishing());
	}

	@Test
	public void cancelLinkAndBackButtonReturnToGetChips() throws Exception {
		GetChipsActivity a = open("alice@example.com", "alice123");
		a.findViewById(R.id.buyVipBtn).performClick();
		assertTrue(device.waitForTop(5000, PaypalActivity.class));
		Activity paypal = device.top();
		// The cancel URL is built from the server's config URL by swapping its poker.pk path for
		// mobile/notify/cancel/4, so it points at the same host and port; the client is handed it
		// as if the page had navigated there.
		shadowOf(web(paypal)).getWebViewClient().shouldOverrideUrlLoading(web(paypal), server.configUrl().replace("poker.pk", "mobile/notify/cancel/4"));
		assertTrue("cancel returns", device.waitFor(5000, () -> device.top() instanceof GetChipsActivity && device.top() != a));
		assertTrue(paypal.isFinishing());

		GetChipsActivity b = (GetChipsActivity) device.top();
		assertTrue(device.waitFor(10000, () -> b.findViewById(R.id.buyVipBtn3).getVisibility() == View.VISIBLE));
		b.findViewById(R.id.buyVipBtn3).performClick();
		assertTrue(device.waitForTop(5000, PaypalActivity.class));
		Activity paypal2 = device.top();
		// A history entry is pushed first, and onBackClick is then called directly with a null
		// view instead of through a button click.
		shadowOf(web(paypal2)).pushEntryToHistory("about:blank");
		((PaypalActivity) paypal2).onBackClick(null);
		assertTrue("the back button ignores the history", device.waitFor(5000, () -> device.top() instanceof GetChipsActivity && device.top() != b));
	}

	/**
	 * A seeded account of another level still sees exactly the PayPal and VIP tabs.
	 */
	@Test
	public void everySeededLevelGetsATab() {
		GetChipsActivity a = open("dave@example.com", "dave123");
		assertEquals("PayPal\nVIP\n", Device.texts(a.findViewById(R.id.TabWidget)));
	}

	@Test
	public void aBalanceAboveTheIntRangeComesBackWhole() throws Exception {
		login("bob@example.com", "bob123");
		// The server's account store is private, so it is reached by reflection; store.getType()
		// gives the field's declared class, whose byEmail(String) returns the account object.
		Field store = StandinServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Method byEmail = store.getType().getDeclaredMethod("byEmail", String.class);
		byEmail.setAccessible(true);
		Object bob = byEmail.invoke(store.get(server), "bob@example.com");
		Field coins = bob.getClass().getDeclaredField("coins");
		coins.setAccessible(true);
		long was = coins.getLong(bob);
		// As an int this value would wrap to -1,294,967,296, so any narrowing on the way shows as
		// a mismatch.
		coins.setLong(bob, 3000000000L);
		try {
			assertEquals(3000000000L, myCoin());
			assertEquals(3000000000L, HoldemServerApi.getInstance().getCoin());
		} finally {
			coins.setLong(bob, was);
		}
	}
}
