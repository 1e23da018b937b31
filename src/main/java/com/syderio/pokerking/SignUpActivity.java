/*
 * Registration form that checks input locally, then calls HoldemServerApi.signUp with this
 * activity as the handler. A response with result 1 triggers autoLogin through the inner
 * LoginHandler, which opens the main menu. The spinner shown at submission stays up until a
 * handler dismisses it. The signingUp flag stops duplicate submissions and is cleared on every
 * validation failure and every response. PasswordTextWatcher filters the password field as the
 * user types.
 */
package com.syderio.pokerking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syderio.common.StringUtils;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;
import com.syderio.pokerking.util.Utils;

public class SignUpActivity extends PKActivity implements QAsyncStringHandler {

	private ProgressDialog mSpinner;

	private boolean signingUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		EditText email = (EditText) findViewById(R.id.email);
		String ownEmail = Utils.getAccountEmail(this);
		if (ownEmail != null) {
			email.setText(ownEmail);
		}

		final EditText name = (EditText) findViewById(R.id.screen_name);
		// An editor action on the screen-name field submits; the EditText is passed as the View
		// argument, which onSignup ignores.
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        onSignup(name);
		        return false;
		    }
		});
		
		EditText password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(new PasswordTextWatcher());

		
	}

	public void onCancel(View view) {
		Utils.startActivity(this, LoginActivity.class);
	}

	public void onSignup(View view) {
		// A submission while one is pending is ignored.
		if (!signingUp) {
			signingUp = true;
			EditText email = (EditText) findViewById(R.id.email);
			EditText password = (EditText) findViewById(R.id.password);
			EditText name = (EditText) findViewById(R.id.screen_name);

			// Only the email is trimmed; the password and name are validated as typed.
			String mEmail = email.getText().toString().trim();
			String txPassword = password.getText().toString();
			String txName = name.getText().toString();

			// Wraps an error message in dark red font markup for Html.fromHtml.
			String colorTemp = "<font color=#c10000>%s</font>"; 
			

			// The first failing check sets an error and focus on its field and clears the flag so
			// the user can retry. An empty and a malformed email both show email_not_invalid.
			// Passwords fail when blank, over 20 characters or containing a space, so "abc def" is
			// rejected.
			if (StringUtils.isBlank(mEmail)) {
				email.setError(Html.fromHtml(String.format(colorTemp, Utils.getString(R.string.email_not_invalid))));
				email.requestFocus();
				signingUp = false;
			} else if (!Utils.isEmail(mEmail)) {
				email.setError(Html.fromHtml(String.format(colorTemp, Utils.getString(R.string.email_not_invalid))));
				email.requestFocus();
				signingUp = false;
			} else if (StringUtils.isBlank(txPassword) || txPassword.length() > 20 || (txPassword.indexOf(' ') != -1)) {
				password.setError(Html.fromHtml(String.format(colorTemp, Utils.getString(R.string.password_invalid))));
				password.requestFocus();
				signingUp = false;
			} else if (StringUtils.isBlank(txName) || StringUtils.getStrLength(txName) > 10) {
				name.setError(Html.fromHtml(String.format(colorTemp, Utils.getString(R.string.username_invalid))));
				name.requestFocus();
				signingUp = false;
			} else {
				mSpinner.show();
				HoldemServerApi.getInstance().signUp(mEmail, txPassword, txName, this);
			}
		}
	}

	@Override
	public void onCompleted(int statusCode, String content, Object cookie) {
		signingUp = false;
		// A non-200 status goes through the same generic-failure path as a thrown error.
		if (statusCode != 200) {
			onThrowable(null, cookie);
		} else {
			JSONObject ret = JSONObject.parseObject(content);
			// fastjson's getIntValue returns 0 for a missing key, so a response without result is
			// treated as a failure.
			if (ret.getIntValue("result") == 1) {
				HoldemServerApi.getInstance().autoLogin(this, new LoginHandler());
			} else {
				JSONObject errorMsg = ret.getJSONObject("errorMsg");
				// The "email" and "user" error keys both show the email_existed message. Any other
				// error falls back to the generic failure.
				if (errorMsg != null && errorMsg.containsKey("email")) {
					mSpinner.dismiss();
					Utils.showMessage(SignUpActivity.this,
							Utils.getString(R.string.email_existed), null, null);
				} else if (errorMsg != null && errorMsg.containsKey("user")) {
					mSpinner.dismiss();
					Utils.showMessage(SignUpActivity.this,
							Utils.getString(R.string.email_existed), null, null);
				} else {
					onThrowable(null, cookie);
				}
			}
		}
	}

	@Override
	public void onThrowable(Throwable t, Object cookie) {
		// The throwable is not inspected, which lets onCompleted call this with null.
		signingUp = false;
		mSpinner.dismiss();
		Utils.showMessage(SignUpActivity.this, Utils.getString(R.string.signup_faild), null, null);
	}

	private class LoginHandler implements QAsyncStringHandler {
		@Override
		public void onThrowable(final Throwable t, Object cookie) {
			// UI work is posted through Utils.post. The message is the throwable's localized text,
			// or "Error" when it is null.
			Utils.post(new Runnable() {

				@Override
				public void run() {
					mSpinner.dismiss();
					Utils.showMessage(SignUpActivity.this, t == null ? "Error" : t
							.getLocalizedMessage(), null, null);
				}
			});
		}

		@Override
		public void onCompleted(int statusCode, String content, Object cookie) {
			// The main menu opens whatever the status code is. This screen is not finished here.
			Utils.post(new Runnable() {

				@Override
				public void run() {
					mSpinner.dismiss();
					Utils.startActivity(SignUpActivity.this, MainMenuActivity.class);
				}
			});
		}
	}

	/*
	 * Strips spaces and characters outside the Latin-1 range from the password
	 */
	class PasswordTextWatcher implements TextWatcher {
		/**
		 * Guards against re-entry: s.replace triggers afterTextChanged again, and without the flag
		 * the call would recurse without end.
		 */
		boolean mEditing;

		public PasswordTextWatcher() {
			mEditing = false;
		}

		public synchronized void afterTextChanged(Editable s) {
			if (!mEditing) {
				mEditing = true;
				// Removes characters above \xFF and then spaces. For example, "ab c€" becomes
				// "abc" because € lies outside that range.
				String stripped = s.toString().replaceAll("[^\\x00-\\xFF]", "").replaceAll(" ", "");
				s.replace(0, s.length(), stripped);
				mEditing = false;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
