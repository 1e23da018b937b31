/*
 * Sign-in form that sends the email and password to HoldemServerApi.login and reacts to the result
 * through LoginHandler. The loggingIn flag allows only one request in flight. It is set in onLogin
 * and cleared in both handler callbacks. Handler callbacks post their UI work to the Handler
 * created in onCreate. Success opens the main menu and finishes this screen. Failure shows a
 * message and disconnects the game socket.
 */
package com.syderio.pokerking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;
import com.syderio.pokerking.util.Utils;

public class SignInActivity extends PKActivity {
	private EditText userText;
	private EditText pwdText;
	private boolean loggingIn = false;
	private Dialog progressBarDialog;
	private Handler handle;
	protected TextView forgot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);

		userText = (EditText) findViewById(R.id.et_email);
		pwdText = (EditText) findViewById(R.id.et_pwd);

		// Prefills the email field with the device account email when one is found.
		String ownEmail = Utils.getAccountEmail(this);
		if (ownEmail != null) {
			userText.setText(ownEmail);
		}
		View btn = findViewById(R.id.lg_signin_btn);
		// Every editor action on the password field submits, and returning false lets the default
		// action run as well.
		pwdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        onLogin();
		        return false;
		    }
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogin();
			}
		});
		// Created in onCreate, so posted Runnables run on the thread that created the activity. It
		// must exist before a login can complete.
		handle = new Handler();
		forgot=(TextView) findViewById(R.id.forgotTv);
		
		Spanned sp = Html.fromHtml(Utils.getString(R.string.forgot_link, HoldemServerApi.MOBILE_SERVER+"forgotPassword"));
		SpannableStringBuilder cus=new SpannableStringBuilder(sp);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.YELLOW);
		// The span covers the whole text. SPAN_EXCLUSIVE_INCLUSIVE also colours text later
		// appended at its end.
		cus.setSpan(fcs, 0,cus.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		forgot.setText(cus);
		// LinkMovementMethod makes the link parsed by Html.fromHtml clickable.
		forgot.setMovementMethod(LinkMovementMethod.getInstance());
		// The forgot-password link stays hidden unless HoldemServerApi.showForgot is true.
		if(!HoldemServerApi.showForgot)
			forgot.setVisibility(View.GONE);
		
	}

	private void onLogin() {
		if (!loggingIn) {
			loggingIn = true;
			// The progress dialog is built only once, then reused on later attempts.
			if (progressBarDialog == null) {
				progressBarDialog = new Dialog(this, R.style.dialog);
				progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				progressBarDialog.getWindow().setBackgroundDrawable(null);
				LayoutInflater mInflater = LayoutInflater.from(this);
				View view = mInflater.inflate(R.layout.progressbar_dialog, null);
				progressBarDialog.setContentView(view);
			}
			progressBarDialog.show();

			// Both fields are sent untrimmed.
			HoldemServerApi.getInstance().login(userText.getText().toString(),
					pwdText.getText().toString(), new LoginHandler());
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens LoginActivity instead of the default back behaviour.
		Utils.startActivity(this, LoginActivity.class);
	}

	private class LoginHandler implements QAsyncStringHandler {
		@Override
		public void onThrowable(Throwable t, Object cookie) {
			// The flag is cleared before the UI work is posted, so a new attempt is possible right
			// away.
			loggingIn = false;
			SignInActivity.this.handle.post(new Runnable() {
				@Override
				public void run() {
					progressBarDialog.cancel();
					Utils.showMessage(SignInActivity.this,
							Utils.getString(R.string.signin_failed), null, null);
					HoldemSocketApi.getInst().getGameSocket().disconnect();
				}
			});
		}

		@Override
		public void onCompleted(int statusCode, String content, Object cookie) {
			loggingIn = false;
			SignInActivity.this.handle.post(new Runnable() {
				@Override
				public void run() {
					// The dialog is cancelled before the next activity starts, and finish()
					// removes sign-in from the back stack.
					progressBarDialog.cancel();
					Utils.startActivity(SignInActivity.this, MainMenuActivity.class);					
					finish();
				}
			});
		}

	}

	/**
	 * Takes a View so it can serve as a click callback; it does the same as back.
	 */
	public void onCancel(View view) {
		Utils.startActivity(this, LoginActivity.class);
	}
}
