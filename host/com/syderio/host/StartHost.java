package com.syderio.host;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.syderio.pokerking.PokerKingActivity;
import com.syderio.pokerking.api.HoldemServerApi;

import standin.StandinServer;

/**
 * Starts the program as Android would, with Robolectric as the host: the application, then the launcher,
 * then every screen the app opens. Each screen reached is printed with any dialog's text and written as
 * a PNG under target/screens/. The config URL is read from -Dpokerking.config.url; without it, the
 * stand-in server is started here first and the app pointed at it. -Dpokerking.start.seconds sets how
 * long it runs (default 30). -Dpokerking.account=EMAIL:PASSWORD starts with that login stored on the
 * device, as a previous sign-in leaves it.
 * Run: mvn -B test -Dtest=StartHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = DecodingImagesMedia.class)
public class StartHost {

	@Test
	public void start() throws Exception {
		StandinServer server = null;
		if (System.getProperty("pokerking.config.url") == null) {
			server = StandinServer.start(0, 0, 0);
			System.setProperty("pokerking.config.url", server.configUrl());
		}
		System.out.println("config: " + System.getProperty("pokerking.config.url"));
		String account = System.getProperty("pokerking.account");
		if (account != null) {
			HoldemServerApi.getInstance().setEmail(account.substring(0, account.indexOf(':')));
			HoldemServerApi.getInstance().setPasswd(account.substring(account.indexOf(':') + 1));
		}
		Device device = new Device();
		device.start(PokerKingActivity.class);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("pokerking.start.seconds", 30);
		Object shown = null;
		for (; System.currentTimeMillis() < end && device.top() != null; device.waitFor(1000, () -> false)) {
			Activity top = device.top();
			Dialog dialog = device.dialog();
			Object now = dialog != null ? dialog : top;
			if (now == null || now == shown)
				continue;
			shown = now;
			String name = top == null ? "none" : top.getClass().getSimpleName();
			System.out.println("== screen: " + name);
			if (top != null) {
				System.out.print(Device.texts(top.getWindow().getDecorView()));
				System.out.println("   png: " + device.shoot(top.getWindow().getDecorView(), name));
			}
			if (dialog != null) {
				System.out.println("== dialog:");
				System.out.print(Device.texts(dialog.getWindow().getDecorView()));
				System.out.println("   png: " + device.shoot(dialog.getWindow().getDecorView(), name + "-dialog"));
			}
		}
		System.out.println("== end: " + (device.top() == null ? "the app finished" : "time is up"));
		if (server != null)
			server.stop();
	}
}
