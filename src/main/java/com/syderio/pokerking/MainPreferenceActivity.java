/*
 * Settings screen for a logged-in player that reads and writes its values through the
 * HoldemServerApi singleton. onCreate sends a user with no login to the start flow; otherwise it
 * loads the preference XML, fills each checkbox and the name field from the api, and registers
 * this activity as the change or click listener. Checkbox changes go straight to api setters. Name
 * and password edits are checked locally before modifyUserInfo sends them, and ModifyNameCallback
 * handles the reply. Clicks trigger logout, a feedback email, or server-side clearing of GPS and
 * gift data. Server replies update the UI through the shared Handler h.
 */
package com.syderio.pokerking;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PKUtils;
import com.syderio.common.StringUtils;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

public class MainPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * These keys must match the preference keys in the XML resource, because findPreference looks
	 * the preferences up by these strings and the casts and listener calls in onCreate would fail
	 * on a null result.
	 */
	public static final String KEY_BLOCK_ALL = "BLOCK_ALL";
	public static final String KEY_BLOCK_SPECATOR = "BLOCK_SPECATOR";
	public static final String KEY_LOGOUT = "LOGOUT";
	private CheckBoxPreference blockAll;
	private CheckBoxPreference blockSpecator;
	private CheckBoxPreference verbit;
	private CheckBoxPreference sound;
	private CheckBoxPreference snapshot;
	private EditTextPreference password;
	private EditTextPreference changeNameEtp;
	private Preference clearGps;
	private Preference clearGift;
	private Preference feedback;
	public static final String KEY_VERBIT = "VERBIT";
	public static final String KEY_SOUND = "SOUND";
	public static final String KEY_SNAPSHOT = "SNAPSHOT";
	public static final String KEY_CHANGE_PASSWORD = "CHANGE_PASSWORD";
	public static final String KEY_FEEDBACK = "FEEDBACK";
	public static final String KEY_CLEAR_GPS = "CLEAR_GPS";
	public static final String KEY_CLEAR_GIFT = "CLEAR_GIFT";
	/**
	 * Created along with the activity. Server callbacks post Toasts and summary updates through it
	 * rather than touching views directly.
	 */
	private Handler h = new Handler();
	/**
	 * Set in onCreate when an access token exists, and used there to disable editing of the
	 * password and name.
	 */
	private boolean isFacebook = false;
	
	@Override
	public void onBackPressed() {
		// Opening the main menu before super.onBackPressed finishes this screen makes back always
		// land on the menu, whatever lies below in the task.
		Utils.startActivity(this, MainMenuActivity.class);
	    super.onBackPressed();
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.currentActivity = this;
		com.mobclick.android.MobclickAgent.onError(this);
		

		// Without a login the activity hands off to gotoStart and finishes, so none of the
		// preference setup below runs.
		if (!HoldemServerApi.getInstance().isLogin())
		{
			HoldemServerApi.getInstance().gotoStart(this);
			super.finish();
		}else{
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
			addPreferencesFromResource(R.xml.preference_layout);
			
			HoldemServerApi api = HoldemServerApi.getInstance();
			
			this.isFacebook = HoldemServerApi.getInstance().getAccessToken() != null;
			
			this.changeNameEtp = (EditTextPreference)findPreference("CHANGE_NAME");
			this.changeNameEtp.setSummary(api.getScreenName());
			this.changeNameEtp.setText(api.getScreenName());
			this.changeNameEtp.setOnPreferenceChangeListener(this);

			getListView().setBackgroundResource(R.drawable.tournament_tx_rect);
			
			Preference logout = findPreference(KEY_LOGOUT);
			logout.setOnPreferenceClickListener(this);
			// Facebook accounts may have no email, so a label is used instead to keep the logout
			// summary meaningful.
			String email = HoldemServerApi.getInstance().getEmail();
			
			if (email == null && HoldemServerApi.getInstance().getAccessToken() != null) {
				email = "Facebook Account";
			}
			
			logout.setSummary(email== null?"":email);
			
			blockAll = (CheckBoxPreference)findPreference(KEY_BLOCK_ALL);
			blockAll.setChecked(api.getBlockAllChat());
			blockSpecator = (CheckBoxPreference) findPreference(KEY_BLOCK_SPECATOR);
			blockSpecator.setChecked(api.getBlockSpecator());
			verbit = (CheckBoxPreference)findPreference(KEY_VERBIT);
			verbit.setChecked(api.getVerbit());
			sound = (CheckBoxPreference)findPreference(KEY_SOUND);
			sound.setChecked(api.getPlayingSound());
			snapshot = (CheckBoxPreference)findPreference(KEY_SNAPSHOT);
			snapshot.setChecked(api.getShowSnapButton());

			feedback = findPreference(KEY_FEEDBACK);
			clearGps = findPreference(KEY_CLEAR_GPS);
			clearGift = findPreference(KEY_CLEAR_GIFT);
			password = (EditTextPreference)findPreference(KEY_CHANGE_PASSWORD);
			blockAll.setOnPreferenceChangeListener(this);
			blockSpecator.setOnPreferenceChangeListener(this);
			verbit.setOnPreferenceChangeListener(this);
			sound.setOnPreferenceChangeListener(this);
			snapshot.setOnPreferenceChangeListener(this);
			feedback.setOnPreferenceClickListener(this);
			clearGps.setOnPreferenceClickListener(this);
			clearGift.setOnPreferenceClickListener(this);
			// Editing is allowed only for an email account. For example, a null email with a token
			// gives the label, which is not blank, but isFacebook is true, so both fields are
			// disabled. A null email without a token is blank, so both fields are disabled as
			// well.
			if (StringUtils.isBlank(email) || isFacebook) {
				password.setEnabled(false);
				changeNameEtp.setEnabled(false);
				// Clearing the listener keeps any name change from reaching onPreferenceChange.
				changeNameEtp.setOnPreferenceChangeListener(null);
			} else {
				password.setOnPreferenceChangeListener(this);
			}
		}
	}
	@Override
	protected void onResume() {

		super.onResume();
		Utils.currentActivity = this;
		com.mobclick.android.MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.mobclick.android.MobclickAgent.onPause(this);
	}
	public void onBackClick(View view) {
		onBackPressed();
	}
	/**
	 * Any layout id passed in, including one requested by PreferenceActivity itself, is replaced
	 * by this custom list layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.preference_list_content);
	}
	
	/**
	 * Returning true lets the preference keep the new value, and false rejects it. Checkbox keys
	 * receive a Boolean newValue, which is why those branches cast it.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		HoldemServerApi api = HoldemServerApi.getInstance();
		if ("CHANGE_NAME".equals(preference.getKey())) {
			// A name must be 1 to 10 characters after trimming. For example, "  Alexander12 "
			// trims to 11 characters and is rejected with a message.
			String txName = newValue.toString().trim();
			if (StringUtils.isBlank(txName) ||  txName.length() > 10) {
				Utils.showMessage(this, Utils.getString(R.string.username_invalid), null, null);
				return false;
			}
			// The password argument is null here. Because the method returns true, the field shows
			// the typed name at once, and the callback later replaces it with the name from the
			// server reply.
			api.modifyUserInfo(txName, null, new ModifyNameCallback());
		} else if (KEY_BLOCK_ALL.equals(preference.getKey())) {
			api.setBlockAllChat((Boolean)newValue);
		} else if (KEY_BLOCK_SPECATOR.equals(preference.getKey())) {
			api.setBlockSpecator((Boolean)newValue);
		} else if (KEY_SOUND.equals(preference.getKey())) {
			api.setPlayingSound((Boolean)newValue);
		}else if (KEY_VERBIT.equals(preference.getKey())) {
			api.setVerbit((Boolean)newValue);
		} else if (KEY_SNAPSHOT.equals(preference.getKey())) {
			api.setShowSnapButton((Boolean)newValue);
		}  else if (KEY_CHANGE_PASSWORD.equals(preference.getKey())) {
			String txPassword = newValue.toString().trim();
			// A password must be 1 to 20 characters after trimming.
			if (StringUtils.isBlank(txPassword) ||  txPassword.length() > 20) {
				Utils.showMessage(this, Utils.getString(R.string.password_invalid), null, null);
				return false;
			}
			// Pairs the current screen name with the value as entered. The same callback handles
			// the reply, so success rewrites the name field and shows a success Toast.
			api.modifyUserInfo(api.getScreenName(), newValue.toString(), new ModifyNameCallback());
		}
		return true;
	}
	/**
	 * Always returns false, so the default click handling still runs after these actions.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (KEY_LOGOUT.equals(preference.getKey())) {
			String email = HoldemServerApi.getInstance().getEmail();
			if (email == null && HoldemServerApi.getInstance().getAccessToken() != null) {
				email = "Facebook Account";
			}
			
			email = email==null?"":email;
			// Asks for confirmation with the account label in the text. The confirm action is
			// wrapped by Utils.postToUI and cancel does nothing. After logout completes, the login
			// screen opens and this activity finishes.
			Utils.showMessage(this, 
				getResources().getString(R.string.request_logout, email + " "),
				Utils.postToUI(
					new Runnable() {
						public void run()
						{
							HoldemServerApi.getInstance().logout(MainPreferenceActivity.this, new Runnable() {
						        public void run()
						        {
						        	Utils.startActivity(MainPreferenceActivity.this, LoginActivity.class);
						        	MainPreferenceActivity.this.finish();
								}
							});
						}
					}
				), Utils.nullRun);
		} else if (KEY_FEEDBACK.equals(preference.getKey())) {
			feedBackEmail();
		} else if (KEY_CLEAR_GPS.equals(preference.getKey())) {
			// After confirmation the server clears GPS data. The success Toast is posted on any
			// completion, regardless of statusCode.
			Utils.showMessage(this, Utils.getString(R.string.clear_gps), new Runnable(){
				public void run() {
					HoldemServerApi.getInstance().clearGPS( new QAsyncStringHandler() {
						public void onCompleted(int statusCode, String Content, Object cookie) {
							h.post(new Runnable(){
							
							public void run() {
								Toast.makeText(MainPreferenceActivity.this, Utils.getString(R.string.success), 1000).show();

							}});
						}
						public void onThrowable(Throwable t, Object cookie) {

						}
					});
				}} 
			,Utils.nullRun);
		} else if (KEY_CLEAR_GIFT.equals(preference.getKey())) {
			// Same confirm, request and Toast pattern as the GPS branch, for the user's gifts.
			Utils.showMessage(this, Utils.getString(R.string.clear_gift), new Runnable(){
				public void run() {
					HoldemServerApi.getInstance().clearUserGift( new QAsyncStringHandler() {
						public void onCompleted(int statusCode, String Content, Object cookie) {
							h.post(new Runnable(){
							
							public void run() {
								Toast.makeText(MainPreferenceActivity.this, Utils.getString(R.string.success), 1000).show();

							}});
						}
						public void onThrowable(Throwable t, Object cookie) {

						}
					});
				}}
			,Utils.nullRun);
		}
		return false;
	}
	

	
	/**
	 * Handles replies to both name and password changes. A non-200 status or a JSON "result" of 2
	 * goes to onThrowable with a null Throwable. Any other reply copies its "name" field into the
	 * preference.
	 */
	private class ModifyNameCallback implements QAsyncStringHandler {
		public void onCompleted(int statusCode, String Content,
				Object cookie) {
			if (statusCode != 200)
			{
				onThrowable(null, cookie);
			}else {
				// The body is parsed only after a 200 status. For example, status 200 with
				// {"result":2} still ends in the failure Toast.
				final JSONObject obj = JSONObject.parseObject(Content);
				if (obj.getIntValue("result") == 2)
				{
					onThrowable(null,  cookie);
				} else {
					// View updates are posted to h because this callback's thread is not
					// guaranteed to be the UI thread.
					h.post(new Runnable() {
						public void run() {
							MainPreferenceActivity.this.changeNameEtp.setSummary(obj.getString("name"));
							MainPreferenceActivity.this.changeNameEtp.setText(obj.getString("name"));

							Toast.makeText(MainPreferenceActivity.this, Utils.getString(R.string.success), 1000).show();
						}
					});
				}
	        }
		}
		/**
		 * t is null when onCompleted calls this for a rejected reply. Either way the user only
		 * sees a failure Toast.
		 */
		public void onThrowable(Throwable t,
				Object cookie) {

			h.post(new Runnable() {
				public void run() {
					Toast.makeText(MainPreferenceActivity.this, Utils.getString(R.string.failure), 1000).show();
				}
			});
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent to a fixed support address. The title and subject read "<app
	 * name> Feedback From <name>(<id>) [ model release appVersion ]". If building that string
	 * throws, a shorter form without device details is used. The chooser lets the user pick the
	 * mail app.
	 */
	private void feedBackEmail()
	{
		  HoldemServerApi api = HoldemServerApi.getInstance();
		  Intent intent=new Intent(Intent.ACTION_SEND);

		  intent.setType("plain/text");  
	
		  String[] strEmailReciver = new String[] { "support@mail.example" };
	
		  intent.putExtra(Intent.EXTRA_EMAIL, strEmailReciver);
		    String preFix = PKUtils.getString(R.string.app_name) + " Feedback From ";
			try {
		    	intent.putExtra(Intent.EXTRA_TITLE, preFix + api.getScreenName() + "(" + api.getUserId() + ") [ " + Build.MODEL  + " " + Build.VERSION.RELEASE  + " " + Utils.getAppVersionName(this) +" ]");
		    } catch (Exception e) {
		    	intent.putExtra(Intent.EXTRA_TITLE, preFix + api.getScreenName() + "(" + api.getUserId() + ") [ " + Utils.getAppVersionName(this) +" ]");
		    }
			
		    try {
		    	intent.putExtra(Intent.EXTRA_SUBJECT, preFix + api.getScreenName() + "(" + api.getUserId() + ") [ " + Build.MODEL  + " " + Build.VERSION.RELEASE  + " " + Utils.getAppVersionName(this) +" ]");
			} catch (Exception e) {
				intent.putExtra(Intent.EXTRA_SUBJECT, preFix + api.getScreenName() + "(" + api.getUserId() + ") [ " + Utils.getAppVersionName(this) +" ]");
		    }
			
		  startActivity(Intent.createChooser(intent, "Feedback"));
	}
	
}
