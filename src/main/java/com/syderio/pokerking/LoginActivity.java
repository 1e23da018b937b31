/*
 * Each choice leaves this screen behind by finishing it; Back closes it and exits through
 * HoldemSocketApi.
 */
package com.syderio.pokerking;

import android.os.Bundle;
import android.view.View;

import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

/**
 * Chooser shown when there is no usable login: sign in, sign up or log in with Facebook. Back
 * leaves the app.
 */
public class LoginActivity extends PKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}

	public void onSignIn(View view) {
		Utils.startActivity(this, SignInActivity.class);
		// Finishing here removes the chooser from the back stack, so Back on the next screen does
		// not return to it.
		finish();
	}

	public void onSignUp(View view) {
		Utils.startActivity(this, SignUpActivity.class);
		finish();
	}

	public void onFacebook(View view) {
		HoldemServerApi.getInstance().startFacebookLogin(this, new QAsyncStringHandler() {
			@Override
			public void onCompleted(int statusCode, String content, Object cookie) {
				// Any completion opens the main menu; statusCode and content are not examined.
				Utils.post(new Runnable() {
					@Override
					public void run() {
						Utils.startActivity(LoginActivity.this, MainMenuActivity.class);
						finish();
					}
				});
			}

			@Override
			public void onThrowable(Throwable t, Object cookie) {
				// On failure the chooser stays open so the user can pick again.
				Utils.showMessage(LoginActivity.this, Utils.getString(R.string.signin_failed), null, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		HoldemSocketApi.exit();
	}
}
