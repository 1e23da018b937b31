/*
 * Tests the settings screen MainPreferenceActivity, which is opened by intent from the main menu
 * after login, on a smaller landscape configuration. The click helper finds a preference's row in
 * the list adapter and performs an item click. The edit helper uses it to open an
 * EditTextPreference, types the text and presses OK. Results are read from the front dialog and
 * from the running toast count. Server-side effects are checked through HoldemServerApi, and
 * stored values are read from the "pokerKing" shared preferences.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.syderio.host.Device;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;

/** Settings: name and password with their checks, the check boxes, feedback, clear GPS and gift, back. */
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PreferenceTest extends ServerTest {
	/**
	 * Set by open(); every helper below reads it, so open() must run first.
	 */
	private MainPreferenceActivity p;

	private static SharedPreferences prefs() {
		// This file holds the app's stored login; the tests read or change its "passwd" and
		// "email" keys.
		return RuntimeEnvironment.getApplication().getSharedPreferences("pokerKing", 0);
	}

	/** Logs in through the launcher's auto-login first; Settings has no route in the code, so it opens by intent. */
	private void open() {
		// The activity is launched from whatever is on top, which after login is the main menu.
		p = (MainPreferenceActivity) device.launch(new Intent(device.top(), MainPreferenceActivity.class));
		settle();
	}

	private Preference pref(String key) {
		return p.findPreference(key);
	}

	/** Taps a preference's row in the settings list. */
	private void click(String key) {
		ListView lv = p.getListView();
		ListAdapter ad = lv.getAdapter();
		// Adapter items are compared with the preference by identity; if no row matches, nothing
		// is clicked and there is no failure.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == pref(key))
				lv.performItemClick(null, i, i);
		settle();
	}

	/** Types into an EditTextPreference's dialog and presses OK. */
	private void edit(String key, String text) {
		click(key);
		// The click above creates the preference's dialog, so getEditText and getDialog are only
		// valid after it.
		EditTextPreference e = (EditTextPreference) pref(key);
		e.getEditText().setText(text);
		((AlertDialog) e.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private String dialogText() {
		// Returns an empty string when no dialog is up, so contains checks fail instead of
		// throwing.
		return device.dialog() == null ? "" : Device.texts(device.dialog());
	}

	private boolean toast(int n, int text) {
		// The toast count adds up over the whole test, so n is the running total expected: 1 after
		// the first success toast, 2 after the second.
		return ShadowToast.shownToastCount() == n && p.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeNameAndPasswordWithTheirChecks() throws Exception {
		login("bob@example.com", "bob123");
		open();
		assertEquals("Bob", pref("CHANGE_NAME").getSummary());
		assertEquals("bob@example.com", pref("LOGOUT").getSummary());
		device.shoot(p.getWindow(), "settings");
		// "Robert the Great" has 16 characters, which is more than the 10 the name check allows.
		edit("CHANGE_NAME", "Robert the Great");
		assertTrue("more than 10", dialogText().contains(p.getString(R.string.username_invalid)));
		device.dialog().dismiss();
		edit("CHANGE_NAME", "  ");
		assertTrue("blank", dialogText().contains(p.getString(R.string.username_invalid)));
		device.dialog().dismiss();
		edit("CHANGE_NAME", "Robert");
		assertTrue(device.waitFor(10000, () -> toast(1, R.string.success)));
		assertEquals("Robert", pref("CHANGE_NAME").getSummary());

		// The 21-digit string is one over the password check's limit of 20.
		edit("CHANGE_PASSWORD", "123456789012345678901");
		assertTrue("more than 20", dialogText().contains(p.getString(R.string.password_invalid)));
		device.dialog().dismiss();
		edit("CHANGE_PASSWORD", "bob456");
		assertTrue(device.waitFor(10000, () -> toast(2, R.string.success)));
		// A successful password change rewrites the stored password, which later auto-logins use.
		assertEquals("the new password is kept", "bob456", prefs().getString("passwd", null));
		assertEquals("the server took the new name", "Robert", JSONObject.parseObject(HoldemServerApi.getInstance().getUserInfo(1002)).getString("screenName"));
	}

	@Test
	public void serverRefusalShowsFailure() {
		login("carol@example.com", "carol123");
		// Overwriting the stored password makes the server refuse the change, so the summary keeps
		// the old name.
		prefs().edit().putString("passwd", "changed-elsewhere").commit();
		open();
		edit("CHANGE_NAME", "Caro");
		assertTrue(device.waitFor(10000, () -> toast(1, R.string.failure)));
		assertEquals("Carol", pref("CHANGE_NAME").getSummary());
	}

	@Test
	public void accountWithoutEmailCannotChangeNameOrPassword() {
		login("dave@example.com", "dave123");
		// With no stored email, both edit preferences are disabled and the logout summary is
		// empty.
		prefs().edit().remove("email").commit();
		open();
		assertFalse(pref("CHANGE_NAME").isEnabled());
		assertFalse(pref("CHANGE_PASSWORD").isEnabled());
		assertEquals("", pref("LOGOUT").getSummary());
		click("CHANGE_NAME");
		// A disabled preference does not open its dialog on click, so getDialog stays null.
		assertEquals("no dialog", null, ((EditTextPreference) pref("CHANGE_NAME")).getDialog());
	}

	@Test
	public void checkBoxesFeedbackClearsAndBack() throws Exception {
		login("alice@example.com", "alice123");
		open();
		HoldemServerApi api = HoldemServerApi.getInstance();
		String[] keys = {"BLOCK_ALL", "BLOCK_SPECATOR", "VERBIT", "SOUND", "SNAPSHOT"};
		// Each check box should start in the state of its API getter, and each click should flip
		// that value.
		boolean[] was = {api.getBlockAllChat(), api.getBlockSpecator(), api.getVerbit(), api.getPlayingSound(), api.getShowSnapButton()};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], was[i], ((CheckBoxPreference) pref(keys[i])).isChecked());
			click(keys[i]);
		}
		boolean[] now = {api.getBlockAllChat(), api.getBlockSpecator(), api.getVerbit(), api.getPlayingSound(), api.getShowSnapButton()};
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], !was[i], now[i]);

		click("FEEDBACK");
		// device.outside records intents sent out of the app; the feedback row sends a chooser
		// that wraps the mail intent.
		Intent mail = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" Feedback From Alice(1001) [ "));

		click("CLEAR_GPS");
		assertTrue(dialogText().contains(p.getString(R.string.clear_gps)));
		device.shoot(device.dialog().getWindow(), "settings-clear-gps");
		// Yes on the confirmation clears the location on the server side, and the success toast
		// makes the count 1.
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue(device.waitFor(10000, () -> toast(1, R.string.success)));
		assertEquals("", JSONObject.parseObject(api.getUserInfo(1001)).getString("location"));

		click("CLEAR_GIFT");
		// No must leave the seeded gift id (3) unchanged; yes then sets it to 0 and makes the
		// toast count 2.
		device.dialog().findViewById(R.id.msg_no).performClick();
		settle();
		assertEquals("no: kept", 3, api.getGiftId());
		click("CLEAR_GIFT");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue(device.waitFor(10000, () -> toast(2, R.string.success)));
		assertEquals(0, api.getGiftId());

		// Back must start a new main menu, so the test waits for the count of activity controllers
		// to grow past n.
		int n = device.controllers.size();
		p.onBackPressed();
		assertTrue("a new main menu", device.waitFor(5000, () -> device.controllers.size() > n && device.top() instanceof MainMenuActivity));
		assertTrue(p.isFinishing());
	}
}
