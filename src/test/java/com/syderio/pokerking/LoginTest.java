/*
 * Runs the login screens from app start against a local server: the chooser, sign in, sign up's
 * cancel, and logout from settings. chooser() starts with no stored login and waits for
 * LoginActivity; tap() clicks and runs one device step so the next activity is on top before the
 * caller looks. Back from the chooser must exit the app, which device.blockExit() turns into a
 * SecurityException with the exit code recorded. After a sign-in the next start reaches the main
 * menu by itself, while after a logout it shows the chooser again and the server counts only the
 * newly signed-in account online.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;

/** The login chooser, sign in and logout, each from the launcher with the stand-in server. */
public class LoginTest extends ServerTest {

	/** Starts the app with no stored login: the splash opens the chooser. */
	private LoginActivity chooser() {
		start(null, null);
		assertTrue("chooser", device.waitForTop(30000, LoginActivity.class));
		return (LoginActivity) device.top();
	}

	/**
	 * device.step() runs pending work after the click, so a started activity is on top when the
	 * caller reads device.top().
	 */
	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		device.step();
	}

	@Test
	public void chooserLeadsToSignInAndSignUpRefusesFacebookAndBackExits() throws Exception {
		LoginActivity login = chooser();
		device.shoot(login.getWindow(), "login-chooser");
		// Facebook sign-in ends in the sign-in failed dialog and the chooser stays on top.
		tap(login, R.id.facebook_btn);
		dialog(R.string.signin_failed);
		assertEquals(login, device.top());
		device.dialog().dismiss();

		tap(login, R.id.lg_signin_btn);
		assertTrue(device.top() instanceof SignInActivity);
		// The chooser finishes when sign in opens, so the LoginActivity seen after back is a new
		// one.
		assertTrue(login.isFinishing());
		device.top().onBackPressed();
		device.step();
		assertTrue("back -> chooser", device.top() instanceof LoginActivity);

		tap(device.top(), R.id.lg_signup_btn);
		assertTrue(device.top() instanceof SignUpActivity);
		tap(device.top(), R.id.btn_cancel);
		assertTrue("cancel -> chooser", device.top() instanceof LoginActivity);

		login = (LoginActivity) device.top();
		device.blockExit();
		// Under blockExit the exit throws; reaching fail means back never tried to leave the app.
		try {
			login.onBackPressed();
			fail("back leaves the app");
		} catch (SecurityException e) {
			assertEquals(0, (int) device.exited);
		}
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInWithTheDeviceAccountOpensMainMenu() throws Exception {
		// A Google account registered on the device is what prefills the sign-in email.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("carol@example.com", "com.google"));
		tap(chooser(), R.id.lg_signin_btn);
		SignInActivity signIn = (SignInActivity) device.top();
		assertEquals("carol@example.com", ((EditText) signIn.findViewById(R.id.et_email)).getText().toString());
		((EditText) signIn.findViewById(R.id.et_pwd)).setText("carol123");
		device.shoot(signIn.getWindow(), "sign-in");
		tap(signIn, R.id.lg_signin_btn);
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		assertTrue(signIn.isFinishing());
		assertEquals("carol@example.com", HoldemServerApi.getInstance().getEmail());
		Activity menu = device.top();
		device.start(PokerKingActivity.class); // the next start logs in by itself
		// The menu must be a different instance than before, so the restart really went through
		// login again.
		assertTrue("logged in again", device.waitFor(30000, () -> device.top() instanceof MainMenuActivity && device.top() != menu));
	}

	@Test
	public void signInFailsOnEmptyOrWrongAndLinksForgotPassword() throws Exception {
		tap(chooser(), R.id.lg_signin_btn);
		SignInActivity signIn = (SignInActivity) device.top();
		EditText email = (EditText) signIn.findViewById(R.id.et_email);
		EditText pwd = (EditText) signIn.findViewById(R.id.et_pwd);
		assertEquals("no device account", "", email.getText().toString());
		tap(signIn, R.id.lg_signin_btn); // the code sends empty fields as they are; the server refuses them
		dialog(R.string.signin_failed);
		device.dialog().dismiss();
		email.setText("bob@example.com");
		pwd.setText("wrong");
		pwd.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's action submits too
		dialog(R.string.signin_failed);
		device.shoot(device.dialog().getWindow(), "sign-in-failed");
		assertEquals(signIn, device.top());
		assertFalse(HoldemServerApi.getInstance().isLogin());
		assertNull(HoldemServerApi.getInstance().getEmail());

		TextView forgot = (TextView) signIn.findViewById(R.id.forgotTv);
		// The forgot-password text carries a URLSpan whose URL must point at the server's HTTP
		// port.
		URLSpan link = ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0];
		String page = "http://127.0.0.1:" + server.httpPort() + "/mobile/forgotPassword";
		assertEquals(page, link.getURL());
		link.onClick(forgot);
		device.step();
		// device.outside records intents sent outside the app; the newest is the browser view of
		// that page.
		Intent web = device.outside.get(device.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(page, web.getDataString());
		// The page itself must answer 200 from the local server.
		assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
	}

	@Test
	public void logoutFromSettingsOpensChooserAndNextStartToo() throws Exception {
		login("bob@example.com", "bob123");
		PreferenceActivity settings = (PreferenceActivity) device.launch(new Intent(RuntimeEnvironment.getApplication(), MainPreferenceActivity.class));
		device.step();
		// The LOGOUT preference's summary shows the logged-in address.
		android.preference.Preference logout = settings.findPreference("LOGOUT");
		assertEquals("bob@example.com", logout.getSummary().toString());
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		dialog(R.string.request_logout, "bob@example.com ");
		device.shoot(device.dialog().getWindow(), "logout-confirm");
		device.dialog().findViewById(R.id.msg_yes).performClick();
		assertTrue("chooser", device.waitForTop(10000, LoginActivity.class));
		Activity chooser = device.top();
		assertTrue(settings.isFinishing());
		// After confirming, both the HTTP login state and the socket connection are gone.
		assertFalse(HoldemServerApi.getInstance().isLogin());
		assertNull(HoldemServerApi.getInstance().getEmail());
		assertFalse(HoldemSocketApi.getInst().isConnected());

		device.start(PokerKingActivity.class);
		assertTrue("next start: chooser", device.waitFor(30000, () -> device.top() instanceof LoginActivity && device.top() != chooser));
		tap(device.top(), R.id.lg_signin_btn); // the next account signs in: the server counts it, not the one logged out
		SignInActivity signIn = (SignInActivity) device.top();
		((EditText) signIn.findViewById(R.id.et_email)).setText("carol@example.com");
		((EditText) signIn.findViewById(R.id.et_pwd)).setText("carol123");
		tap(signIn, R.id.lg_signin_btn);
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		// get() reads private fields by reflection: the server's store, then its online set of
		// player ids.
		Set<Long> online = get(get(server, "store"), "online");
		// Of the two ids, the one expected online is the account just signed in and the other the
		// account logged out, as the messages say.
		assertTrue("carol online", online.contains(1003L));
		assertFalse("bob logged out", online.contains(1002L));
	}
}
