/*
 * Keeps the poker app's account session on the client. It logs the player in with email and
 * password, with a Facebook token, or with data from a legacy database, and holds the server's
 * login reply as an in-memory JSON object that most getters read. Credentials and settings persist
 * in one SharedPreferences file named by SHARED_KEY, which logout wipes. Session calls start their
 * query with getSessionQuery's uid and sessid, send it through the shared async HTTP client, and
 * often wrap the caller's handler so cached user fields change on success. The singleton is built
 * lazily as a HoldemSocketApi, and login must finish before session calls carry a real sessid.
 */
package com.syderio.pokerking.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.syderio.common.PKApplication;
import com.syderio.common.PKUtils;
import com.syderio.common.StringUtils;
import com.syderio.common.ThreadUtil;
import com.syderio.common.WrapHandler;
import com.syderio.common.WrapResultHandler;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.common.http.QAsyncHttpClient;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.common.http.QBytesParameter;
import com.syderio.common.http.QHttpClient;
import com.syderio.common.http.QHttpUtil;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.PKActivity;
import com.syderio.pokerking.PokerKingActivity;
import com.syderio.pokerking.api.dto.MessageInfo;
import com.syderio.pokerking.util.PopAdUtil;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerking.widget.PaypalDialog;
import com.syderio.pokerkingprovip.R;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

public class HoldemServerApi {

	/**
	 * Log tag used when showLastMessage reports a failed fetch.
	 */
	private static final String TAG = "PKAPI";
	public static final String SERVER_US = "http://api.example:8181";
	public static final String SERVER = "http://api.example:8181";
	public static final String SERVER_91 = "http://api2.example";

	public static final String FACEBOOK_API = "YOUR_FACEBOOK_APP_ID";

	public static final String TEST_SERVER = "http://192.168.1.124:8080";

	public static String SERVER_ID;

	/**
	 * Selects the fixed gift image URL in getGiftImageServer and the ping address below.
	 */
	public static boolean DEBUG = false;

	/**
	 * Computed once, when the class is initialized, from DEBUG's initial value, so changing DEBUG
	 * later does not change it.
	 */
	public static String PING_URL = DEBUG ? TEST_SERVER
			: "http://api.example/1.pk";

	/**
	 * Base for every endpoint below; it already ends in a slash, so callers append bare file names
	 * such as "login.json".
	 */
	public static String API_SERVER = SERVER + "/api/";

	public static String MOBILE_SERVER = SERVER + "/mobile/";

	/**
	 * Holds the singleton that getInstance creates on first use.
	 */
	protected static HoldemServerApi inst;

	/**
	 * Name of the preferences file that holds every persisted setting and credential; logout
	 * clears all of its keys, not only login data.
	 */
	public final static String SHARED_KEY = "pokerKing";

	/**
	 * One async client is shared by all requests in this class, and getHttpClient exposes it.
	 */
	protected QAsyncHttpClient httpClient = QHttpUtil.getAsycHttpClient();

	/**
	 * Caches downloaded head and gift images; the constructor purges its expired entries on a
	 * background thread.
	 */
	private RemoteImageManager imageManager = new RemoteImageManager();

	public final static String APP_VERSION = Utils
			.getAppVersionName(PKApplication.app);

	/**
	 * Gift list cached after the first successful getGiftList; while it is non-null, getGiftList
	 * answers without a request.
	 */
	private JSONObject giftData;

	/**
	 * Parsed login reply, null while logged out. isLogin, getSessid, getUserId and the other
	 * account getters read it, and several success handlers write into it.
	 */
	private JSONObject user;

	/**
	 * Built once at class load from MOBILE_SERVER and returned by getPaypalUrl.
	 */
	public static String PayPal_url = MOBILE_SERVER + "paypalbuy/";

	public static String PayPal_url_sufix = "paypalbuy/";

	/**
	 * Returned by getServerIp and getServerPort; nothing in this class assigns these two fields.
	 */
	public static String SERVER_IP;

	public static int SERVER_PORT;

	/**
	 * Public display switches. Among them only showPaypal and showMyCard are changed here, both by
	 * calShowPaypal.
	 */
	public static boolean showCheckout = false;

	public static boolean showPaypal = false;

	public static boolean showMyCard = false;

	public static boolean showTapjoy = false;
	
	public static boolean showSponsor = false;
	
	public static boolean showForgot = true;
	
	
	
	/**
	 * 是否处于开发中
	 */
	public static boolean develop = false;

	/**
	 * 启用/停用按游戏次数显示paypal
	 */
	public static boolean enablePlayCountToShowPaypal = false;

	/**
	 * 玩几次之后显示paypal功能
	 */
	public static int minPlayCountToShowPaypal = 20;

	/**
	 * 更新几级以上的用户才显示Paypal
	 */
	public static float minLevelToShow = 3f;

	/**
	 * Makes showDailyBonus act once per login; finishLogin sets it back to false.
	 */
	private boolean dailyBonusShow = false;
	
	/**
	 * 是否需要更新信息
	 */
	private boolean needUpdateInfo = false;
	
	/**
	 * 广告显示后回到是否显示桌子
	 */
	private boolean gameBackShowTable = false;
	
	/**
	 * 是否需要显示更新按钮
	 */
	public static boolean needShowUpdate = true;
	
	public static int availableVersionCode = -1;
	
	public static int lastVersionCode = -1;
	
	/**
	 * 当前在线人数
	 */
	private long onlineCount = -1;
	
	
	
	/**
	 * Stays -1 until getOnlineCount(QAsyncStringHandler) gets a successful reply.
	 */
	public long getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(long onlineCount) {
		this.onlineCount = onlineCount;
	}

	public boolean isGameBackShowTable() {
		return gameBackShowTable;
	}

	public void setGameBackShowTable(boolean gameBackShowTable) {
		this.gameBackShowTable = gameBackShowTable;
	}
	
	

	public void setNeedUpdateInfo(boolean needUpdateInfo) {
		this.needUpdateInfo = needUpdateInfo;
	}

	public boolean isNeedUpdateInfo() {
		return needUpdateInfo;
	}

	/**
	 * The expired-image purge runs on its own thread so that building the singleton does not wait
	 * on cache I/O.
	 */
	protected HoldemServerApi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				imageManager.removeExpiredCache();
			}
		}).start();
	}

	/**
	 * Synchronized so that concurrent first callers share a single instance; the object created is
	 * the HoldemSocketApi subclass.
	 */
	public static synchronized HoldemServerApi getInstance() {
		if (inst == null) {
			inst = new HoldemSocketApi();
		}
		return inst;

	}

	public final boolean post(Runnable r) {
		return Utils.post(r);
	}

	/**
	 * Logged in means the cached login reply holds a sessid. clearSession and logout both make
	 * this false by dropping the reply.
	 */
	public boolean isLogin() {
		return getSessid() != null;
	}

	public String getApiServer() {
		return API_SERVER;
	}

	public String getMobileServer() {
		return MOBILE_SERVER;
	}

	public String getPaypalUrl() {

		return PayPal_url;
	}

	/**
	 * Shows the messages from the login reply one after another, then the rate prompt. Each
	 * message dialog gets nextTask as its follow-up, so closing one opens the next. With two
	 * messages, message 0 is shown directly; on close index becomes 1 and message 1 opens; on its
	 * close index becomes 2, 2 <= 2, and showRate is posted. With no messages the rate prompt is
	 * shown at once.
	 */
	public void showDailyBonus(final Activity activity) {
		if (!dailyBonusShow && isLogin()) {
			// Set before any dialog opens, so a second call during the same login does nothing.
			this.dailyBonusShow = true;
			final JSONArray msgs = getMessages();
			if (msgs != null && msgs.size() != 0) {
				Runnable nextTask = new Runnable() {
					// Starts at 0 because message 0 is shown outside this runnable, and each run
					// increments it before reading.
					private int index =0;
					@Override
					public void run() {
						index ++;
						if(msgs.size()<=index){
							post(new Runnable() {
								
								@Override
								public void run() {
									PopAdUtil.showRate(activity);
								}
							});
							return;
						}
						
						JSONObject obj = msgs.getJSONObject(index);
						Utils.showMessage(activity, obj.getString("title"),
								obj.getString("text"), null, null, this);
					}
				};
				JSONObject obj = msgs.getJSONObject(0);
				Utils.showMessage(activity, obj.getString("title"),
						obj.getString("text"), null, null, nextTask);
			} else {
				PopAdUtil.showRate(activity);
			}
		}

	}

	public void logout(final Activity context, final Runnable callback) {
		// Facebook logout runs only when a token and a positive expiry were saved; otherwise the
		// callback runs right away.
		if (getAccessToken() != null && getAccessExpires() > 0) {
			final Facebook facebook = new Facebook(FACEBOOK_API);
			String access_token = getAccessToken();
			long expires = getAccessExpires();
			facebook.setAccessToken(access_token);
			facebook.setAccessExpires(expires);

			final ProgressDialog pd = new ProgressDialog(context);
			pd.show();
			// The Facebook logout runs on a worker thread behind a progress dialog. Its exceptions
			// are dropped, so the dialog is dismissed and the callback is posted whether it
			// succeeded or not.
			ThreadUtil.execute(new Runnable() {

				@Override
				public void run() {
					try {
						facebook.logout(context);
					} catch (Exception e) {

					}
					post(new Runnable() {

						@Override
						public void run() {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							if (callback != null) {
								callback.run();
							}
						}
					});
				}
			});
			
		}else if(callback!=null){
			callback.run();
		}

		// Runs right after the branch above in both cases. In the Facebook branch this happens
		// before the worker finishes; in the other branch the callback has already run and still
		// saw the old preferences and user.
		SharedPreferences mPrefs = HoldemApplication.app.getSharedPreferences(
				SHARED_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
		editor.commit();
		user = null;
	}

	public void login(final String email, final String pwd,
			QAsyncHandler<String> callback) {
		final String imei = PKUtils.getImei(HoldemApplication.app);
		final String url = API_SERVER + "login.json";
		// LinkedHashMap keeps the form fields in the order they are put.
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("user", email);
		query.put("ft", "a2");
		query.put("lan", "1");
		query.put("pw", pwd);
		query.put("device", "1");
		query.put("width", "" + HoldemApplication.app.getWidth());
		query.put("height", "" + HoldemApplication.app.getHeight());
		query.put("version", APP_VERSION);
		query.put("imei", imei);

		// The success hook stores the session through finishLogin; a reply whose result is not 1
		// makes finishLogin throw.
		WrapHandler<String> h = new WrapHandler<String>(callback) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				finishLogin(Content, email, pwd);

			}
		};
		this.httpClient.httpPost(url, query, h, null, QAsyncHttpClient.RESULT_STRING);
	}

	/**
	 * Parses the login reply. If result is not 1 it throws a LoginException carrying the raw
	 * reply; otherwise it caches the reply as user. Only a password login, where email and pwd are
	 * both non-null, also saves the credentials; Facebook logins pass nulls and leave the stored
	 * credentials alone.
	 */
	protected void finishLogin(String Content, String email, String pwd)
			throws Exception {
		// Reset on every attempt so the daily messages can be shown again for the new session.
		this.dailyBonusShow = false;
		JSONObject data = JSONObject.parseObject(Content);
		if (data.getIntValue("result") != 1) {
			throw new LoginException(Content);
		} else {
			this.user = data;
			
			// Tapjoy setup errors are swallowed so that they cannot fail a login the server has
			// accepted.
			try {
				HoldemApplication.initTapjoyOnce();
				TapjoyConnect.getTapjoyConnectInstance()
				.setUserID("" + getUserId());

			} catch (Exception e) {
			}
			
			if (email != null && pwd != null) {
				setEmail(email);
				setPasswd(pwd);
				// Dropping the saved token makes autoLogin0 take the password route next time,
				// because it checks the token first.
				setAccessToken(null);
				setAccessExpires(0l);
			}

		}
	}

	/**
	 * Defaults to 0; calShowPaypal compares it with minPlayCountToShowPaypal.
	 */
	public int getPlayCount() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getInt("play_count", 0);
	}

	/**
	 * Reads the stored count and writes back that value plus one with a synchronous commit.
	 */
	public void addPlayCount() {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putInt("play_count", getPlayCount() + 1).commit();
	}

	public void setBlockAllChat(boolean block) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("block_all_chat", block).commit();
	}

	public void setBlockSpecator(boolean blockSpecator) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("blockSpecator", blockSpecator).commit();
	}

	public boolean getBlockAllChat() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getBoolean("block_all_chat", false);
	}

	public boolean getBlockSpecator() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getBoolean("blockSpecator", false);
	}

	public void setPlayingSound(boolean flag) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("playingSound", flag).commit();
	}

	public void setServerId(String serverId) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putString("serverId", serverId).commit();
	}
	
	public void setHideFull(boolean hidefull) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("hidefull", hidefull).commit();
	}

	public boolean isHideFull() {
		return HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.getBoolean("hidefull",false);
	}

	
	public String getServerId() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getString("serverId", null);
	}

	public void setTableId(String tableId) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putString("tableId", tableId).commit();
	}

	public String getTableId() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getString("tableId", null);
	}
	
	public void clearTableId(){
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().remove("tableId").commit();
	}

	/**
	 * The defaults differ by key: sound, "verbit" and the snap button default to true, while the
	 * chat and spectator blocks and hidefull default to false.
	 */
	public boolean getPlayingSound() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getBoolean("playingSound", true);
	}

	public void setVerbit(boolean flag) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("verbit", flag).commit();
	}

	public boolean getVerbit() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getBoolean("verbit", true);
	}

	public void setShowSnapButton(boolean flag) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("show_snap_button", flag).commit();
	}

	public boolean getShowSnapButton() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getBoolean("show_snap_button", true);
	}

	public void setSelectTableType(int typeId) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putInt("select_table_type", typeId).commit();
	}

	public int getSelectTableType() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getInt("select_table_type", 0);
	}

	public void setSelectTourType(int typeId) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putInt("select_tour_type", typeId).commit();
	}

	public int getSelectTourType() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getInt("select_tour_type", 0);
	}

	/**
	 * Must not be null: putLong takes a primitive long, so a null Long would be unboxed and throw
	 * a NullPointerException.
	 */
	public void setAccessExpires(Long access_expires) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putLong("access_expires", access_expires).commit();
	}

	/**
	 * Returns 0 when nothing is stored; logout, finishLogin and autoLogin0 all treat 0 as no
	 * expiry.
	 */
	public Long getAccessExpires() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getLong("access_expires", 0);
	}

	public void setEmail(String email) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putString("email", email).commit();
	}

	public String getEmail() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getString("email", null);
	}

	public void setPasswd(String passwd) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putString("passwd", passwd).commit();
	}

	public String getPasswd() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getString("passwd", null);
	}

	public void setAccessToken(String accessToken) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().putString("access_token", accessToken).commit();
	}

	/**
	 * Removes any single key from the preferences file, whichever setting it belongs to.
	 */
	public void removeCookieKey(String key) {
		HoldemApplication.app
				.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE)
				.edit().remove(key).commit();
	}

	public String getAccessToken() {
		return HoldemApplication.app.getSharedPreferences(SHARED_KEY,
				Context.MODE_PRIVATE).getString("access_token", null);
	}

	/**
	 * Same device fields as login, but sent as a hand-built query string with the token in "at".
	 * Passing nulls to finishLogin keeps any stored email and password.
	 */
	public void loginFacebook(String access_token, QAsyncHandler<String> callback) {
		final String imei = PKUtils.getImei(HoldemApplication.app);
		final String url = API_SERVER + "login_facebook.json";
		StringBuffer query = new StringBuffer();
		query.append("at=").append(access_token);
		query.append("&ft=").append("a2");
		query.append("&lan=").append("1");
		query.append("&device=").append(1);
		query.append("&width=").append(HoldemApplication.app.getWidth());
		query.append("&height=").append(HoldemApplication.app.getHeight());
		query.append("&version=").append(APP_VERSION);
		query.append("&imei=").append(imei);

		WrapHandler<String> h = new WrapHandler<String>(callback) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				finishLogin(Content, null, null);

			}
		};
		this.httpClient.httpPost(url, query.toString(), h, null);
	}

	public void autoLogin(final PKActivity activity,
			final QAsyncHandler<String> callback) {
		autoLogin0(activity, callback);
	}

	/**
	 * Picks a login route by what is stored: a saved Facebook token comes first, then a non-blank
	 * email and password, and otherwise legacyLogin.
	 */
	public void autoLogin0(final PKActivity activity,
			final QAsyncHandler<String> callback) {
		String email = this.getEmail();
		String passwd = this.getPasswd();

		final Facebook facebook = new Facebook(FACEBOOK_API);
		String access_token = this.getAccessToken();
		long expires = this.getAccessExpires();
		// A zero expiry is not passed to the Facebook object, so it keeps its own default.
		if (access_token != null)
			facebook.setAccessToken(access_token);
		if (expires != 0)
			facebook.setAccessExpires(expires);

		if (access_token != null) {
			// show loading TextView
			TextView loadingTv = (TextView) activity.findViewById(R.id.loading_lb);
			if (loadingTv != null)
				loadingTv.setText(Utils.getString(
						R.string.login_as, "Facebook Account"));
			// An invalid Facebook session needs a fresh authorization. The new token and expiry
			// are saved before the server login, and every failure reaches the callback as a
			// LoginException.
			if (!facebook.isSessionValid()) {
				activity.setFacebook(facebook);
				facebook.authorize(activity, new String[] {},
						new Facebook.DialogListener() {
							@Override
							public void onComplete(Bundle values) {
								setAccessToken(facebook.getAccessToken());
								setAccessExpires(facebook.getAccessExpires());
								loginFacebook(facebook.getAccessToken(),
										callback);
							}

							@Override
							public void onFacebookError(FacebookError error) {
								callback.onThrowable(error, new LoginException(
										error.getMessage()));
							}

							@Override
							public void onError(DialogError e) {
								callback.onThrowable(e, new LoginException(e
										.getMessage()));
							}

							@Override
							public void onCancel() {
								callback.onThrowable(null, new LoginException(
										"cancel"));
							}
						});
			} else {
				// With a valid session the stored token is tried on the server directly. This
				// wrapper replaces the failure path: a failed attempt posts a new Facebook
				// authorization instead of reporting the error.
				WrapHandler<String> h = new WrapHandler<String>(callback) {

					@Override
					public void doSuccess(String Content, Object cookie)
							throws Exception {

					}

					@Override
					public void onThrowable(Throwable t,
							final Object cookie) {
						post(new Runnable() {

							@Override
							public void run() {
								startFacebookLogin(activity, callback);
							}
						});

					}
				};
				loginFacebook(facebook.getAccessToken(), h);
			}
		} else if (!StringUtils.isBlank(email) && !StringUtils.isBlank(passwd)) {
			// show loading TextView
			TextView loadingTv = (TextView) activity
					.findViewById(R.id.loading_lb);
			if (loadingTv != null)
				loadingTv.setText(Utils.getString(
						R.string.login_as, email));
			this.login(email, passwd, callback);

		} else {
			this.legacyLogin(activity, callback);
		}
	}

	/**
	 * Fallback login from older app data. A two-element row from the legacy database is used as
	 * name and password. Failing that, a "facebook-session" token with a positive expiry is tried.
	 * With neither, the callback gets a LoginException and a null cookie.
	 */
	private void legacyLogin(Activity context,
			QAsyncHandler<String> callback) {
		PKLegacyDatabaseManager db = new PKLegacyDatabaseManager(context);
		String[] strs = db.SelectFromUserInfoTable();
		if (strs != null && strs.length == 2) {
			TextView loadingTv = (TextView) context
					.findViewById(R.id.loading_lb);
			if (loadingTv != null)
				loadingTv
						.setText(Utils.getString(
								R.string.login_as, strs[0]));
			this.login(strs[0], strs[1], callback);
		} else {

			SharedPreferences savedSession = context.getSharedPreferences(
					"facebook-session", Context.MODE_PRIVATE);
			String at = savedSession.getString("access_token", null);
			long ax = savedSession.getLong("expires_in", 0);

			if (at != null && ax > 0) {
				this.loginFacebook(at, callback);
			} else {
				callback.onThrowable(new LoginException(), null);
			}

		}
	}

	public void startFacebookLogin(final PKActivity activity,
			final QAsyncHandler<String> callback) {

		// Always runs a new Facebook authorization. Unlike the listener in autoLogin0, failures
		// reach the callback unwrapped with a null cookie, and cancel passes a null throwable, so
		// handlers must accept null.
		final Facebook facebook = new Facebook(FACEBOOK_API);
		activity.setFacebook(facebook);
		facebook.authorize(activity, new String[] {}, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				setAccessToken(facebook.getAccessToken());
				setAccessExpires(facebook.getAccessExpires());
				loginFacebook(facebook.getAccessToken(), callback);
			}

			@Override
			public void onFacebookError(FacebookError error) {
				callback.onThrowable(error, null);
			}

			@Override
			public void onError(DialogError e) {
				callback.onThrowable(e, null);
			}

			@Override
			public void onCancel() {
				callback.onThrowable(null, null);
			}
		});
	}

	/**
	 * Registers a new account. The success hook only saves email and password and does not fill
	 * user, so the player has no session until a login succeeds.
	 */
	public void signUp(final String email, final String pwd,
			String screenName, QAsyncHandler<String> callback) {
		final String imei = PKUtils.getImei(HoldemApplication.app);
		final String url = API_SERVER + "signup.json";
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("email", email);
		query.put("name", screenName);
		query.put("pw", pwd);
		query.put("imei", imei);

		WrapHandler<String> h = new WrapHandler<String>(callback) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				setEmail(email);
				setPasswd(pwd);

			}
		};
		this.httpClient.httpPost(url, query, h, null, QAsyncHttpClient.RESULT_STRING);
	}

	/**
	 * Reads the head image base URL from the login reply. When "o/" occurs after the first
	 * character, every occurrence is removed: "x/o/y/" becomes "x/y/". A URL that starts with "o/"
	 * is left unchanged, and the result is null while logged out.
	 */
	public String getHeadImageServer() {
		String url = null;
		try {
			url = (user == null ? null : user.getString("headImageServer"));
			if (url != null && url.indexOf("o/") > 0) {
				url = url.replace("o/", "");
			}
		} catch (JSONException e) {
		}
		return url;
	}

	public String getGiftImageServer() {
		String url = null;
		// In debug mode the reply is ignored and a fixed base URL is returned.
		if (DEBUG) {
			url = "http://api.example/images/800/";
		} else {
			try {
				url = (user == null ? null : user.getString("giftImageServer"));
			} catch (JSONException e) {
			}
		}
		return url;
	}

	/**
	 * Uses the upload address from the login reply's "upavatar" field when present, and otherwise
	 * the default upload_image.php on API_SERVER.
	 */
	public String getUploadHeadUrl() {

		String url = API_SERVER + "upload_image.php";
		try {
			url = notHasKey("upavatar") ? url : user.getString("upavatar");
		} catch (JSONException e) {
		}

		return url;
	}

	public int getGiftId() {
		int giftid = 0;
		try {
			giftid = user == null ? 0 : user.getIntValue("giftid");
		} catch (JSONException e) {
		}
		return giftid;
	}

	public void setGiftId(int giftId) {
		if (user != null) {
			user.put("giftid", giftId);
		}
	}

	public String getScreenName() {
		String screenName = null;
		try {
			screenName = notHasKey("screenName") ? null : user
					.getString("screenName");
		} catch (JSONException e) {
		}
		return screenName;
	}

	public long getCoin() {
		long coin = 0;
		try {
			coin = notHasKey("coin") ? 0 : user.getLong("coin");
		} catch (JSONException e) {
		}
		return coin;
	}

	/**
	 * True when logged out or when the reply lacks the key, which makes the getters that use it
	 * return their default.
	 */
	private boolean notHasKey(String key) {
		return user == null || !user.containsKey(key);
	}

	public void setCoin(long coin) {
		if (user != null) {
			user.put("coin", coin);
		}
	}

	public boolean isVip() {
		boolean vip = false;
		try {
			vip = notHasKey("vip") ? false : user.getBooleanValue("vip");
		} catch (JSONException e) {
		}
		return vip;
	}

	/**
	 * Null while logged out; getSessionQuery appends this value as uid.
	 */
	public Long getUserId() {
		Long uid = null;

		try {
			uid = user == null ? null : user.getLong("uid");
		} catch (JSONException e) {
		}
		return uid;
	}

	/**
	 * Returns -1 when the reply has no "sv"; getLastMessage and readMessage compare the result
	 * with 2000.
	 */
	public int getServerVerion() {
		int serverVerion = -1;
		try {
			serverVerion = notHasKey("sv") ? -1 : user.getIntValue("sv");
		} catch (JSONException e) {
		}
		return serverVerion;
	}

	public JSONArray getMessages() {
		JSONArray msgs = null;
		try {
			msgs = notHasKey("messages") ? null : user
					.getJSONArray("messages");
		} catch (JSONException e) {
		}
		return msgs;
	}

	public void removeDailyMessage() {
		if (user != null) {
			user.remove("messages");
		}
	}

	public double getLevel() {
		double level = 0;
		try {
			level = user == null ? 0 : user.getDoubleValue("level");
		} catch (JSONException e) {
		}
		return level;
	}

	public String getSessid() {
		String sessid = null;
		try {
			sessid = user == null ? null : user.getString("sessid");
		} catch (JSONException e) {
		}
		return sessid;
	}

	public void clearSession() {
		user = null;
	}

	public String getServerIp() {
		return SERVER_IP;
	}

	public int getServerPort() {
		return SERVER_PORT;
	}

	public JSONArray getSitNGoTypes() {
		JSONArray sitNgoTypes = null;
		try {
			sitNgoTypes = user == null ? null : user
					.getJSONArray("sitNGoTypes");
		} catch (JSONException e) {
			Log.e("api", e.getMessage(), e);
		}
		return sitNgoTypes;
	}

	/**
	 * Returns the first decimal digit of the level, truncated: level 5.75 gives 0.75 * 10 = 7.5,
	 * cast to 7.
	 */
	public int getUpLevel() {
		double lv = getLevel();
		return (int) ((lv - (int) lv) * 10);
	}

	/**
	 * Builds the URL from the head image base and the user id, and caches the image under the id
	 * as a string.
	 */
	public void loadUserHeadImage(long userId, ImageView imageView) {

		String url = getHeadImageServer() + userId;
		imageManager.loadImage(imageView, url, userId + "", true);
	}

	public void findOnlineFriends(QAsyncHandler<?> callback) {
		String url = API_SERVER + "get_online_friends.json";
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void findFollowers(int offset, QAsyncHandler<?> callback) {
		String url = API_SERVER + "/follower/more/" + offset;
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void findFriends(int pageNo, QAsyncHandler<?> callback) {
		String url = API_SERVER + "/friend/more/" + pageNo;
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void getTableList(String roomId, QAsyncHandler<?> callback) {
		String url = API_SERVER + "room/" + roomId + "/tables";
		StringBuffer query = getSessionQuery();

		// The room id is passed as the cookie so the handler can tell which room's reply arrived.
		this.httpClient.httpGet(url, query.toString(), callback, roomId);
	}

	public void getTopRank(QAsyncHandler<?> callback) {
		String url = API_SERVER + "get_top_rank.json";
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void getUserInfo(long userId, QAsyncHandler<?> callback) {
		String url = API_SERVER + "userinfo.json";
		StringBuffer query = getSessionQuery();
		// The requested user id follows the session parameters and is also passed to the handler
		// as the cookie.
		query.append("&user=").append(userId);

		this.httpClient.httpGet(url, query.toString(), callback, userId);
	}

	/**
	 * Needs a logged-in user, because the success hook writes the fresh screen name, level and
	 * coin into the cached reply.
	 */
	public void updateUserInfo(final QAsyncStringHandler handle) {
		WrapHandler<String> wh = new WrapHandler<String>(handle) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				JSONObject obj = JSONObject.parseObject(Content);
				user.put("screenName", obj.get("screenName"));
				user.put("level", obj.get("level"));
				user.put("coin", obj.get("coin"));

			}
		};
		getUserInfo(this.getUserId(), wh);
	}
	
	/**
	 * On success this stores the server's "count" so that getOnlineCount() returns it.
	 */
	public void getOnlineCount(final QAsyncStringHandler handle) {
		WrapHandler<String> wh = new WrapHandler<String>(handle) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				JSONObject obj = JSONObject.parseObject(Content);
				onlineCount = obj.getLongValue("count");
				
			}
		};
		String url = API_SERVER + "online.json";
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), wh, null);
	}

	public JSONObject getGiftData() {
		return giftData;
	}

	public void setGiftData(JSONObject giftData) {
		this.giftData = giftData;
	}

	/**
	 * After the first success, later calls answer from the cache right away with status 200 and a
	 * null cookie, without a request.
	 */
	public void getGiftList(QAsyncHandler<JSONObject> callback) {

		if (giftData != null) {
			callback.onCompleted(200, giftData, null);
			return;
		}

		String url = API_SERVER + "gift_list2.json";
		StringBuffer query = getSessionQuery();
		WrapResultHandler<String, JSONObject> cb = new WrapResultHandler<String, JSONObject>(
				callback) {

			@Override
			public JSONObject doSuccess(String Content, Object cookie)
					throws Exception {
				giftData = JSONObject.parseObject(Content);
				return giftData;
			}
		};

		this.httpClient.httpGet(url, query.toString(), cb, null);

	}

	/**
	 * Synchronous form of getUserInfo: it blocks the calling thread until the reply arrives and
	 * returns null on any exception.
	 */
	public String getUserInfo(long userId) {
		String url = API_SERVER + "userinfo.json";
		StringBuffer query = getSessionQuery();
		query.append("&user=").append(userId);
		QHttpClient hc = new QHttpClient();
		try {
			return hc.httpGet(url, query.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void getPaypalList(QAsyncHandler<?> callback) {
		String url = API_SERVER + "get_paypal_list.json";
		StringBuffer query = getSessionQuery();

		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	/**
	 * Sends the stored password as the old one. When newPassword is null it also sends the stored
	 * password as the new one, so only the screen name changes.
	 */
	public void modifyUserInfo(final String newScreenName,
			final String newPassword, QAsyncHandler<String> callback) {
		String url = API_SERVER + "modify_info.json";
		StringBuffer query = getSessionQuery();
		String passwd = this.getPasswd();
		query.append("&screen_name=").append(newScreenName);
		query.append("&old_password=").append(passwd);
		query.append("&new_password=")
				.append(newPassword == null ? passwd : newPassword);

		// Only a real password change gets the extra wrapper that saves the new password when
		// result is 1.
		if (newPassword != null) {

			callback = new WrapHandler<String>(callback) {

				@Override
				public void doSuccess(String Content, Object cookie)
						throws Exception {
					JSONObject obj = JSONObject.parseObject(Content);
					if (obj.getIntValue("result") == 1) {
						setPasswd(newPassword);
					}
				}
			};
		}
		this.httpClient.httpPost(url, query.toString(),
				new ModifyUserInfoHandler(callback, newPassword), this.getUserId());
	}

	public void searchFriends(int pageNo, String key,
			QAsyncHandler<?> callback) {
		String url = API_SERVER + "search_friend_paged.json";
		StringBuffer query = getSessionQuery();
		query.append("&email=").append(key);
		query.append("&n=").append(pageNo);
		// The search key is passed as the cookie so the handler can match replies to searches.
		httpClient.httpPost(url, query.toString(), callback, key);
	}

	// post current gps position
	public void postGPS(double latitude, double longitude,
			QAsyncHandler<?> callback) {
		String url = API_SERVER + "post_gps_info.json";
		StringBuffer query = getSessionQuery();
		query.append("&lat=").append(latitude);
		query.append("&lng=").append(longitude);
		httpClient.httpPost(url, query.toString(), callback, null);
	}

	public void clearGPS(QAsyncHandler<?> callback) {
		String url = API_SERVER + "clear_gps.json";
		StringBuffer query = getSessionQuery();
		httpClient.httpPost(url, query.toString(), callback, null);
	}

	public void clearUserGift(QAsyncHandler<String> callback) {
		WrapHandler<String> wh = new WrapHandler<String>(callback) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				// The server cleared the gift, so the cached gift id is set to 0 to match.
				setGiftId(0);

			}
		};
		String url = API_SERVER + "clear_usergift.json";
		StringBuffer query = getSessionQuery();
		httpClient.httpPost(url, query.toString(), wh, null);
	}

	/**
	 * Adds one "email" parameter per address; an empty list sends only the session fields.
	 */
	public void inviteFriends(List<String> emails, QAsyncHandler<?> callback) {
		String url = API_SERVER + "invite_friends.json";
		StringBuffer query = getSessionQuery();
		for (String el : emails) {
			query.append("&email=").append(el);
		}
		httpClient.httpPost(url, query.toString(), callback, null);
	}

	public void getLastMessage(QAsyncHandler<?> callback) {
		int serverVersion = getServerVerion();
		int supportVerion = 2000;
		String url = API_SERVER + "last_message.json";
		// Servers at version 2000 or above use the second message endpoint; when "sv" is missing
		// the version is -1 and the old endpoint is used.
		if (serverVersion >= supportVerion) {
			url = API_SERVER + "last_message2.json";
		}

		StringBuffer query = getSessionQuery();
		httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void readMessage(Long messageId, QAsyncHandler<?> callback) {
		int serverVersion = getServerVerion();
		int supportVerion = 2000;
		// On servers below version 2000 no request is sent and the callback is never called.
		if (serverVersion >= supportVerion) {
			String url = API_SERVER + "read_msg/" + messageId;
			StringBuffer query = getSessionQuery();
			httpClient.httpGet(url, query.toString(), callback, null);
		}
	}

	public void getNewMessageCount(QAsyncHandler<?> callback) {
		String url = API_SERVER + "new_message_count.json";
		StringBuffer query = getSessionQuery();
		httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void getMyCoin(QAsyncHandler<Long> callback) {
		String url = API_SERVER + "usercoin.json";
		StringBuffer query = getSessionQuery();
		query.append("&user=").append(this.getUserId());
		WrapResultHandler<String, Long> wh = new WrapResultHandler<String, Long>(
				callback) {

			@Override
			public Long doSuccess(String Content, Object cookie)
					throws Exception {
				// The fetched balance also replaces the cached coin, so getCoin matches the
				// server.
				long coin = JSONObject.parseObject(Content).getLongValue("coin");
				setCoin(coin);
				return coin;
			}
		};
		this.httpClient.httpGet(url, query.toString(), wh, null);
	}

	public void requestFriend(long friendId, QAsyncHandler<String> callback) {
		String url = API_SERVER + "request_friend.json";
		StringBuffer query = getSessionQuery();
		query.append("&fid=").append(friendId);
		new WrapHandler<String>(callback) {

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				JSONObject.parseObject(Content).getIntValue("code");

			}
		};
		this.httpClient.httpPost(url, query.toString(), callback, null);
	}

	public void removeFriend(long friendId, QAsyncHandler<String> callback) {
		String url = API_SERVER + "remove_friend.json";
		StringBuffer query = getSessionQuery();
		query.append("&fid=").append(friendId);
		this.httpClient.httpPost(url, query.toString(), callback, null);
	}

	public void isCanReconnect(QAsyncHandler<String> callback) {

		String url = API_SERVER + "can_reconnect.json";
		StringBuffer query = getSessionQuery();
		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	public void updateTable(int tableId, int seatId,
			QAsyncHandler<String> callback) {
		String url = API_SERVER + "update_table.json";
		StringBuffer query = getSessionQuery();
		query.append("&table=").append(tableId);
		query.append("&seat=").append(seatId);
		this.httpClient.httpGet(url, query.toString(), callback, null);
	}

	/**
	 * Fetches the latest message and shows it in a dialog chosen by its type. readTask marks the
	 * message read once the player acts on it. A reply without "msg" shows nothing, and a null
	 * "msg" shows the no-message tip.
	 */
	public void showLastMessage(final Context activity,
			QAsyncStringHandler callback, final QAsyncStringHandler readMsgCall) {
		this.getLastMessage(new WrapHandler<String>(callback) {

			@Override
			public void onThrowable(Throwable t, Object cookie) {
				// Logs the failure and then hands it on to the caller's handler.
				Log.e(TAG, t.getMessage(), t);
				super.onThrowable(t, cookie);
			}

			@Override
			public void doSuccess(String Content, Object cookie)
					throws Exception {
				JSONObject data = JSONObject.parseObject(Content);
				if (data.containsKey("msg")) {

					String msgStr = data.getString("msg");
					if (msgStr == null) {
						Utils.showMessage(activity, Utils.getString(
								R.string.no_message_tip), null, null);
						return;
					} else {
						final MessageInfo msg = JSONObject.parseObject(msgStr,
								MessageInfo.class);
						final Runnable readTask = new Runnable() {

							@Override
							public void run() {
								readMessage(msg.getId(), readMsgCall);

							}
						};

						switch (msg.getType()) {
						case 1: // text message
							Utils.showMessage(activity,
									Html.fromHtml(msg.getContent()), null,
									null, readTask);
							break;
						// Friend request: accepting goes through the socket API, and rejecting
						// removes the friend. Both paths mark the message read.
						case 3: // friend request
							Utils.showUserInfoMessage(activity, msg.getFromUser(), Utils.getString(
									R.string.request_friend), 
									Utils.getString(R.string.accept),
									Utils.getString(R.string.reject), new Runnable() {

										@Override
										public void run() {

											HoldemSocketApi.getInst()
													.acceptFriend(msg.getFromUser(),
															new QAsyncStringHandler() {

																@Override
																public void onCompleted(
																		int statusCode,
																		String Content,
																		Object cookie) {
																	// Marked read only after the accept call completes;
																	// if it fails the message stays unread.
																	readTask.run();
																}

																@Override
																public void onThrowable(
																		Throwable t,
																		Object cookie) {

																}
															});

										}
									}, new Runnable() {

										@Override
										public void run() {

											rejectFriend(msg.getFromUser());
											readTask.run();

										}
									});
							break;
						case 5: // friend request accepted
							Utils.showUserInfoMessage(activity, msg.getFromUser(), Utils.getString(
									R.string.friend_accepted), 
									Utils.getString(R.string.ok),
									null, readTask,null);
							break;
						default:
							Utils.showMessage(activity,
									Html.fromHtml(msg.getContent()), readTask,
									null);
							break;
						}

					}
				}
			}
		});

	}

	/**
	 * Sends request_friend for the given id without a callback.
	 */
	protected void acceptedFriend(long friendId) {

		this.requestFriend(friendId, null);
	}

	private void rejectFriend(long friendId) {
		this.removeFriend(friendId, null);

	}

	/**
	 * Sends the image bytes as the multipart field "upfile" to the upload address from
	 * getUploadHeadUrl, with the session fields.
	 */
	public void uploadHead(byte[] imageData, QAsyncStringHandler callback) {
		String url = this.getUploadHeadUrl();
		StringBuffer query = getSessionQuery();
		List<QBytesParameter> fileList = new ArrayList<QBytesParameter>();
		fileList.add(new QBytesParameter("upfile", imageData));
		this.httpClient.httpPostWithFile2(url, query.toString(), fileList, callback, null);
	}

	/**
	 * Builds the query prefix that session calls extend with "&name=value": uid 42 and sessid abc
	 * give "uid=42&sessid=abc".
	 */
	protected StringBuffer getSessionQuery() {
		StringBuffer query = new StringBuffer();
		query.append("uid=").append(getUserId());
		query.append("&sessid=").append(getSessid());
		return query;
	}

	public String getSessionUrl() {
		return "sessid=" + getSessid();
	}

	public QAsyncHttpClient getHttpClient() {
		return this.httpClient;
	}

	/**
	 * Opens the PayPal dialog for the item whose "id" is in data.
	 */
	public void buyChips(Activity context, JSONObject data) {
		PaypalDialog dialog = new PaypalDialog(context);
		dialog.setPayId(data.getString("id"));
		dialog.show();
	}

	public void gotoStart(Activity activity) {
		Intent intent = new Intent(activity, PokerKingActivity.class);
		// CLEAR_TOP returns to an existing start activity and finishes the activities stacked
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Completion handler for modifyUserInfo. Only a 200 status with result 1 changes anything: it
	 * copies the reply's "name" into the cached screen name and stores the trimmed new password.
	 * It then always forwards the outcome to the wrapped handler when one is set.
	 */
	protected class ModifyUserInfoHandler implements QAsyncStringHandler {
		
		private QAsyncHandler<String> h;
		
		private String newPassword;

		public ModifyUserInfoHandler(QAsyncHandler<String> h,String newPasswd){
			this.h = h;
			this.newPassword = newPasswd;
		}

		@Override
		public void onCompleted(int statusCode, String Content, Object cookie) {
			if (statusCode == 200) {
				JSONObject obj = JSONObject.parseObject(Content);
				if (obj.getIntValue("result") == 1) {
					user.put("screenName", obj.getString("name"));
					if(newPassword!=null)setPasswd(newPassword.trim());
				}
			}
			if (h != null)
				h.onCompleted(statusCode, Content, cookie);

		}

		@Override
		public void onThrowable(Throwable t, Object cookie) {
			if (h != null)
				h.onThrowable(t, cookie);
		}

	};

	public void loadUserHeadImage(long userId, QAsyncHandler<Bitmap> callback) {

		String url = getHeadImageServer() + userId;
		imageManager.loadImage(callback, url, userId + "", true);
	}

	/**
	 * The whole URL serves as the cache key, so the same gift id from another base URL is cached
	 * separately.
	 */
	public void loadGiftImage(int giftID, QAsyncHandler<Bitmap> callback) {

		String url = getGiftImageServer() + giftID + ".png";
		imageManager.loadImage(callback, url, url, true);
	}
	
	public String giftUrl(int giftId){
		return getGiftImageServer() + giftId + ".png";
	}

	/**
	 * PayPal is shown for levels strictly above minLevelToShow; level 3.0 does not qualify. When
	 * the play-count rule is enabled, a player below that level still qualifies after more than
	 * minPlayCountToShowPaypal games, for example 21 of 20. showMyCard can only be turned off
	 * here, following showPaypal, and is never turned on.
	 */
	public void calShowPaypal() {
		showPaypal = getLevel() > minLevelToShow;
		if (!showPaypal && enablePlayCountToShowPaypal) {
			showPaypal = HoldemSocketApi.getInst().getPlayCount() > minPlayCountToShowPaypal ? true
					: false;
		}
		if (showMyCard) {
			showMyCard = showPaypal;
		}
	}

}
