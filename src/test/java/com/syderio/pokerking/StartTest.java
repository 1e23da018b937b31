/*
 * Checks what the launcher shows when the configuration server cannot be used. Each test points
 * the pokerking.config.url system property at a local address, starts PokerKingActivity on a
 * Device, and waits for a dialog. A closed port gives the cannot-connect message, and dismissing
 * it ends the app. A server answering 503 gives the maintenance message. tearDown clears the
 * property and stops any server, so later tests start from the default.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;
import com.syderio.host.Device;
import com.syderio.pokerkingprovip.R;

/** The launcher, started with its application, before any server answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Set only by the test that runs a server; the refused-connection test leaves it null, so
	 * tearDown checks it first.
	 */
	private HttpServer http;

	@After
	public void tearDown() {
		System.clearProperty("pokerking.config.url");
		if (http != null)
			http.stop(0);
	}

	/**
	 * Starts the launcher, checks its loading label exists, then polls up to 20 s for a dialog and
	 * returns that dialog's texts for the callers to match.
	 */
	private String startsAndShows(Device device) {
		PokerKingActivity splash = (PokerKingActivity) device.start(PokerKingActivity.class);
		assertNotNull(splash.findViewById(R.id.loading_lb));
		assertTrue("a dialog is shown", device.waitFor(20000, () -> device.dialog() != null));
		return Device.texts(device.dialog());
	}

	@Test
	public void refusedConfigShowsCannotConnectAndDismissFinishes() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket closes at the end of the try
		// block, so nothing listens there and the request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("pokerking.config.url", "http://127.0.0.1:" + port + "/poker.pk");
		Device device = new Device();
		String text = startsAndShows(device);
		assertTrue(text, text.contains(device.top().getString(R.string.cannot_connect_server)));
		device.dialog().dismiss();
		// Dismissing the dialog must finish the activity; this polls up to 5 s until no activity
		// is on top.
		assertTrue("the app finishes", device.waitFor(5000, () -> device.top() == null));
	}

	@Test
	public void non200ConfigShowsMaintenance() throws Exception {
		// Bound to an ephemeral loopback port, read back below with getAddress().getPort().
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// A response length of -1 sends the 503 with no body.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		http.start();
		System.setProperty("pokerking.config.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/poker.pk");
		Device device = new Device();
		String text = startsAndShows(device);
		assertTrue(text, text.contains(device.top().getString(R.string.server_maintenance)));
	}
}
