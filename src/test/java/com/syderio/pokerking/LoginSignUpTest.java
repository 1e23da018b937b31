/*
 * Tests the sign-up form's local field checks and its submission to the server. open() starts the
 * app with no stored login, taps sign up on the chooser and keeps the new activity in signUp,
 * which every other helper reads. refused() submits and demands that no dialog appears, so each
 * rejected case is caught on the phone before any request, while a taken address is refused by the
 * server with a dialog.
 */
package com.syderio.pokerking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;

/** Sign up, reached from the launcher's chooser, with the stand-in server. */
public class LoginSignUpTest extends ServerTest {
	/**
	 * Set by open(); each test must call open() before fill(), field() or refused().
	 */
	private SignUpActivity signUp;

	private void open() {
		start(null, null);
		assertTrue("chooser", device.waitForTop(30000, LoginActivity.class));
		device.top().findViewById(R.id.lg_signup_btn).performClick();
		device.step();
		signUp = (SignUpActivity) device.top();
	}

	private EditText field(int id) {
		return (EditText) signUp.findViewById(id);
	}

	private void fill(String email, String pwd, String name) {
		// Errors left by the previous attempt are cleared, so refused() reads only what this
		// submission sets.
		for (int id : new int[] {R.id.email, R.id.password, R.id.screen_name})
			field(id).setError(null);
		field(R.id.email).setText(email);
		field(R.id.password).setText(pwd);
		field(R.id.screen_name).setText(name);
	}

	/** Submits and returns the inline error shown on the field, or null. */
	private String refused(int fieldId) {
		signUp.findViewById(R.id.btn_signup).performClick();
		device.step();
		// No dialog means the form stopped itself instead of asking the server.
		assertNull("no request", device.dialog());
		CharSequence error = field(fieldId).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void fieldChecksAsCoded() throws Exception {
		open();
		String badEmail = signUp.getString(R.string.email_not_invalid);
		String badPwd = signUp.getString(R.string.password_invalid);
		String badName = signUp.getString(R.string.username_invalid);
		fill(" ", "secret", "Neo");
		assertEquals(badEmail, refused(R.id.email));
		fill("neo@", "secret", "Neo");
		assertEquals(badEmail, refused(R.id.email));
		fill("neo@example.com", "", "Neo");
		assertEquals(badPwd, refused(R.id.password));
		// A 21-character password is refused while the 6-character one above is accepted.
		fill("neo@example.com", "123456789012345678901", "Neo");
		assertEquals(badPwd, refused(R.id.password));
		fill("neo@example.com", "secret", "");
		assertEquals(badName, refused(R.id.screen_name));
		device.shoot(signUp.getWindow(), "sign-up");
		fill("neo@example.com", "secret", "王小明王小明"); // six characters above U+00FF count as twelve
		assertEquals(badName, refused(R.id.screen_name));
		// the password drops spaces and characters above U+00FF as they are typed
		field(R.id.password).setText("pa ss€wörd");
		// The space and the euro sign are dropped, while ö (U+00F6) stays because it is not above
		// U+00FF.
		assertEquals("passwörd", field(R.id.password).getText().toString());
	}

	@Test
	public void takenEmailIsRefusedThenNewAccountOpensMainMenu() throws Exception {
		open();
		fill("bob@example.com", "secret", "Bobby");
		signUp.findViewById(R.id.btn_signup).performClick();
		// The seeded address already exists, so this refusal comes back from the server as a
		// dialog, unlike the field checks.
		dialog(R.string.email_existed);
		device.dialog().dismiss();

		fill("neo@example.com", "secret", "Neo");
		field(R.id.screen_name).onEditorAction(EditorInfo.IME_ACTION_DONE); // the name's keyboard action submits too
		assertTrue("main menu", device.waitForTop(30000, MainMenuActivity.class));
		assertTrue(HoldemServerApi.getInstance().isLogin());
		assertEquals("Neo", HoldemServerApi.getInstance().getScreenName());
		assertEquals("neo@example.com", HoldemServerApi.getInstance().getEmail());
	}
}
