/*
 * Tests the main menu after the base class's login helper stores a seeded account's sign-in and
 * waits for the launcher's auto-login to reach MainMenuActivity. Each test then acts as a user on
 * that menu: it reads the bottom bar, clicks buttons by label, answers dialogs through press,
 * presses back, or fires the scheduled alarm. The base class resets the app's static state and the
 * server's version config around every test, so a config change such as android_last applies only
 * to the test that makes it.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

/**
 * The main menu, reached through the launcher's auto-login with a seeded account's stored sign-in (as an
 * earlier sign-in leaves it), against the stand-in server.
 */
public class MainMenuTest extends ServerTest {

	/** The avatar shows the image server's PNG for the user (64 px, its colour chosen by the uid). */
	static boolean avatarLoaded(ImageView v) {
		// The image arrives asynchronously, so this is meant for polling; before then the drawable
		// may be some other type, which this check rejects.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
	}

	@Test
	public void opensWithOnlineCountBottomBarAndStartsItsScreens() throws Exception {
		MainMenuActivity m = login("alice@example.com", "alice123");
		// The count is filled in after a server reply, so the test polls for up to 15 s until the
		// text is made only of digits.
		assertTrue(waitFor(() -> text(m.getWindow().getDecorView(), R.id.onlineCountTv).matches("\\d+")));
		View bar = m.findViewById(R.id.user_frame), screen = m.getWindow().getDecorView();
		assertEquals("Alice", text(bar, R.id.user_name));
		// At level 4 this is 25000 + 200 + 4 × 100 = 25600, shown with a dollar sign and comma
		// grouping.
		assertEquals("$25,600", text(bar, R.id.user_chip_num)); // 25000 seeded + today's bonus 200 + 100 per level
		assertEquals("Lv.4", text(bar, R.id.level_num));
		assertEquals(4, ((ProgressBar) bar.findViewById(R.id.level_progress)).getProgress());
		ImageView head = (ImageView) bar.findViewById(R.id.my_user_head);
		assertTrue("avatar from the image server", waitFor(() -> avatarLoaded(head)));
		// Pixel (32, 32) is the centre of the 64 px image, so it shows the fill colour the image
		// server picks for this uid.
		assertEquals(0xffef4444, ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(32, 32));
		// The friend rows come from a separate load, so the test waits for a row's text instead of
		// reading it at once.
		assertTrue("a friend's row", waitFor(() -> Device.texts(screen).contains("Bot Ann")));
		device.shoot(screen, "MainMenu");

		click(m, R.string.play_now);
		// started() takes the intent without bringing up the game screen, so the test checks only
		// the extras that Play Now sends.
		Intent quick = started();
		assertEquals(Utils.getGameClass().getName(), quick.getComponent().getClassName());
		assertEquals("quick", quick.getStringExtra("game_type"));
		// If the port extra is missing, the default 0 is returned, and it does not match the
		// server's game port.
		assertEquals(server.gamePort(), quick.getIntExtra("port", 0));
		// These two buttons do open their screens, so the test waits up to 15 s for each to come
		// to the top.
		click(m, R.string.holdem_table);
		assertTrue(device.waitForTop(15000, HoldemTableActivity.class));
		click(m, R.string.tournament);
		assertTrue(device.waitForTop(15000, TournamentSelectActivity.class));
	}

	@Test
	public void dailyBonusThenRatePromptAndTheVersionPromptOnce() throws Exception {
		server.conf.put("android_last", "2"); // newer than the app's versionCode 1, not forced
		MainMenuActivity m = login("gina@example.com", "gina123");
		String version = m.getString(R.string.version_expired_content), rate = m.getString(R.string.rate_content);
		// The version prompt is already showing but may sit under later dialogs, so showing()
		// searches all shown dialogs and does not look only at the front one.
		assertNotNull(showing(version));
		// The dialogs are answered in this order: bonus, news, rate, version; press waits for each
		// dialog and clicks the named button.
		press("You received 500 chips", m.getString(R.string.ok));
		press("The VIP tables have new seats.", m.getString(R.string.ok));
		press(rate, m.getString(R.string.rate_later));
		press(version, m.getString(R.string.version_expired_later));
		assertNull(device.dialog());

		click(m, R.string.holdem_table);
		assertTrue(device.waitForTop(15000, HoldemTableActivity.class));
		device.top().onBackPressed();
		// Back from the table starts a new menu instance, so the test waits for a MainMenuActivity
		// that is not m.
		assertTrue(waitFor(() -> device.top() instanceof MainMenuActivity && device.top() != m));
		// The condition is never true, so this only lets one second of device steps run, which
		// gives a delayed prompt time to appear.
		device.waitFor(1000, () -> false);
		assertNull("no prompt on the menu's second opening", device.dialog());
	}

	@Test
	public void backAsksLeaveGameAndLeavesTheApp() throws Exception {
		MainMenuActivity m = login("carol@example.com", "carol123");
		String ask = m.getString(R.string.leave_game_content);
		m.onBackPressed();
		press(ask, m.getString(R.string.leave_game_cancel));
		assertFalse(m.isFinishing());
		m.onBackPressed();
		// Once exit is blocked, the app's exit status is recorded in device.exited, and the test
		// then asserts it is 0.
		device.blockExit();
		press(ask, m.getString(R.string.leave_game_ok));
		assertEquals(Integer.valueOf(0), device.exited);
		assertTrue(m.isFinishing());
		// Leaving the game must end both the HTTP login and the socket connection.
		assertFalse(HoldemServerApi.getInstance().isLogin());
		assertFalse(HoldemSocketApi.getInst().isConnected());
	}

	@Test
	public void bonusAlarmIn23HoursPostsTheNotificationThatOpensTheApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		login("carol@example.com", "carol123");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 23 hours is 82,800,000 ms; the 120,000 ms slack covers the time between scheduling at
		// login and this check.
		long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(in + " ms", in > 23 * 3600000L - 120000 && in <= 23 * 3600000L);

		// Sending the PendingIntent fires the alarm at once, and the idle call runs its work on
		// the main looper.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("Your bonus is ready!"));
		// Tapping the notification must open the launcher activity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PokerKingActivity.class.getName(), open.getComponent().getClassName());
	}
}
