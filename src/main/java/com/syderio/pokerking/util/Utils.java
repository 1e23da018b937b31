/*
 * Static helpers for the poker client: message dialogs, a server ping, game launching,
 * version-update prompts, number formatting, a reminder alarm and screen-layout setup. Dialog
 * calls from a thread with no Looper are posted elsewhere, and a null context falls back to the
 * inherited currentActivity while it is not finishing. pingServer stores the server's version
 * codes in HoldemServerApi, so it must run before isForceUpdate or checkVersionExpired for them to
 * compare against a real value. testServer blocks its thread while dialog callbacks, running on
 * another thread, write the shared _pingContinue flag.
 */
package com.syderio.pokerking.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PKApplication;
import com.syderio.common.PKUtils;
import com.syderio.common.PkBitmapHolder;
import com.syderio.utils.PokerCard;
import com.syderio.common.StringUtils;
import com.syderio.common.http.QAsyncHandler;
import com.syderio.pokerking.Game2Activity;
import com.syderio.pokerking.GameActivityOld;
import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.IGame;
import com.syderio.pokerking.MainMenuActivity;
import com.syderio.pokerking.api.ConfUtil;
import com.syderio.pokerking.api.GameEvent;
import com.syderio.pokerking.api.GameListener;
import com.syderio.pokerking.api.GetUserInfoTask;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.broadcasts.NotifyReceiver;
import com.syderio.pokerking.widget.GiftListView;
import com.syderio.pokerking.widget.PKDialog;
import com.syderio.pokerking.widget.PkAnyDialog;
import com.syderio.pokerking.widget.UserProfileView;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.PkResouceMng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils extends PKUtils {


	/**
	 * initNotify uses this: 23 * 60 * 60000 gives 82,800,000 ms, which is 23 hours.
	 */
	public static final int MILLISECONDS_IN_MINUTE = 60 * 1000;
	
	/**
	 * Handshake between testServer's polling loop and its dialog callbacks: -1 means still
	 * waiting, 1 means continue was pressed, and 2 means the dialog closed without continue. It is
	 * volatile so the polling thread sees writes made on the dialog's thread.
	 */
	private static volatile int _pingContinue;
	
	/**
	 * Request codes passed to startActivityForResult by showUploadHead; the activity's result
	 * handler must match these same values.
	 */
	public static final int ACTIVITY_CAMERA_REQUEST = 26336;
	public static final int ACTIVITY_ALBUM_REQUEST = 26337;
	
	public static final String CODE_30VIP = "30dayvip";
	public static final String CODE_60VIP = "60dayvip";
	public static final String CODE_180VIP = "180dayvip";
	
	/**
	 * These overloads fill in a null title, labels or dismiss callback and end in the
	 * eight-argument form.
	 */
	public static void showMessage(final Context context, final CharSequence message, final Runnable yesCk, final Runnable cancelCk) {
		showMessage(context, null, message, yesCk, cancelCk, null);
	}

	public static void showMessage(final Context context, final CharSequence message, final Runnable yesCk, final Runnable cancelCk, final Runnable dismiss) {
		showMessage(context, null, message, yesCk, cancelCk, dismiss);
	}

	public static void showMessage(final Context context, final CharSequence title, final CharSequence message, final Runnable yesCk,
			final Runnable cancelCk, final Runnable dismiss) {
		Utils.showMessage(context, title, message, null, null, yesCk, cancelCk, dismiss);
	}

	public static void showMessage(final Context context, final CharSequence title, final CharSequence message, final CharSequence yesLb,
			final CharSequence cancelLb, final Runnable yesCk, final Runnable cancelCk, final Runnable dismiss) {
		// A null Looper means the calling thread has no message loop, so the dialog is posted
		// through Utils.post; otherwise it is built directly on the caller's thread.
		Looper looper = Looper.myLooper();
		if (looper == null)
			Utils.post(new Runnable() {
				public void run() {
					Utils._showMessage(context, title, message, yesLb, cancelLb, yesCk, cancelCk, dismiss);
				}
			});
		else
			Utils._showMessage(context, title, message, yesLb, cancelLb, yesCk, cancelCk, dismiss);
	}
	
	/**
	 * Same thread rule as showMessage; the dialog body is a friend_item view filled in
	 * asynchronously.
	 */
	public static void showUserInfoMessage(final Context activity,
			final long userId, final CharSequence title,
			final CharSequence yesLabel, final CharSequence noLabel,
			final Runnable yesCk, final Runnable cancelCk) {
		Looper looper = Looper.myLooper();
		if (looper == null)
			Utils.post(new Runnable() {
				public void run() {
					Utils._showUserInfoMessage(activity, userId, title,
							yesLabel, noLabel, yesCk, cancelCk);
				}
			});
		else
			Utils._showUserInfoMessage(activity, userId, title, yesLabel,
					noLabel, yesCk, cancelCk);
	}

	private static void _showUserInfoMessage(Context activity, final long userId, final CharSequence title, final CharSequence yesLabel,
			final CharSequence noLabel, final Runnable yesCk, final Runnable cancelCk) {
		LayoutInflater inflater = LayoutInflater.from(activity);
        View localView = inflater.inflate(R.layout.friend_item, null);
		// The dialog is shown first with the still-empty view; GetUserInfoTask gets the same view
		// instance, so the user's details appear after the dialog is already visible.
		showMessage(activity, title, localView, yesLabel, noLabel, yesCk, cancelCk);
        GetUserInfoTask task = new GetUserInfoTask(localView);
        task.execute(userId);
	} 
	
	public static void showMessage(final Context context, final CharSequence title, final View contentView, final CharSequence yesLabel,
			final CharSequence noLabel, final Runnable yesCk, final Runnable cancelCk) {
		Looper looper = Looper.myLooper();
		if (looper == null)
			Utils.post(new Runnable() {
				public void run() {
					Utils._showMessage(context, title, contentView, yesLabel, noLabel, yesCk, cancelCk);
				}
			});
		else
			Utils._showMessage(context, title, contentView, yesLabel, noLabel, yesCk, cancelCk);
	}

	private static void _showMessage(Context context, final CharSequence title, final View contentView, final CharSequence yesLabel,
			final CharSequence noLabel, final Runnable yesCk, final Runnable cancelCk) {
		// With no context, the message goes to currentActivity only while it exists and is not
		// finishing; otherwise it is silently dropped.
		if (context == null) {
			// if app does not show any Activity, just ignore it
			if (!Utils.isCurContextActive())
				return;
			context = currentActivity;
		}
		final PKDialog msg = new PKDialog(context);
		msg.setTitle(title);
		msg.setYesLabel(yesLabel);
		msg.setNoLabel(noLabel);
		msg.setMessageView(contentView);
		msg.setYesCk(yesCk);
		msg.setCancelCk(cancelCk);
		// Any exception from show is swallowed, so the dialog just does not appear and the caller
		// carries on.
		try {
			msg.show();
		} catch (Exception e) {
		}
	}

	private static void _showMessage(Context context, final CharSequence title, final CharSequence message, final CharSequence yesLabel,
			final CharSequence noLabel, final Runnable yesCk, final Runnable cancelCk, final Runnable dismiss) {
		// Same fallback as the view-based variant; here a Throwable from show is swallowed as
		// well, so Errors are also absorbed.
		if (context == null) {
			// if app does not show any Activity, just ignore it
			if (!Utils.isCurContextActive())
				return;
			context = currentActivity;
		}
		final PKDialog msg = new PKDialog(context);
		msg.setTitle(title);
		msg.setMessage(message);
		msg.setYesLabel(yesLabel);
		msg.setNoLabel(noLabel);
		msg.setYesCk(yesCk);
		msg.setCancelCk(cancelCk);
		msg.setDismiss(dismiss);
		try {
			msg.show();
		} catch (Throwable e) {
		}
	}

	/**
	 * The given view fills the dialog at MATCH_PARENT in both directions; the shown Dialog is
	 * returned so the caller can dismiss it.
	 */
	public static Dialog popup(final Context context, final View view) {
		Dialog msg = new Dialog(context, R.style.dialog);
		msg.getWindow().setBackgroundDrawable(null);

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup dialog = (ViewGroup) inflater.inflate(R.layout.wrap_dialog, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		msg.setContentView(view, layoutParams);
		msg.show();
		return msg;
	}
	
	
	/**
	 * Sleeps in a loop, so it must run on a thread other than the one that runs the dialog
	 * callbacks; otherwise they cannot set _pingContinue and the 20-second limit always ends the
	 * wait. It returns false at once if the progress dialog was closed during the ping.
	 */
	public static boolean testServer(final Activity context, final ProgressDialog pd) {
		final long pingVal = pingServer();
		if (!pd.isShowing())
			return false;
		// -2 is pingServer's result for a non-200 reply; the maintenance message's cancel callback
		// goes back to the main menu.
		if (pingVal == -2L) {
			showMessage(context, Utils.getString(R.string.server_maintenance), null, null, new Runnable() {

				public void run() {
					Utils.startActivity(context, MainMenuActivity.class);
				}

			});
			return false;
		}
		// Slow (over 1500 ms) or unreachable (-3) servers ask the user whether to continue.
		if (pingVal > 1500 || pingVal == -3L) {
			_pingContinue = -1;
			String title = Utils.getString(R.string.message_title);
			String message = Utils.getString(R.string.ping_low);
			String yesLabel = Utils.getString(R.string.tour_continue);
			showMessage(context, title, message, yesLabel, Utils.getString(R.string.cancel), new Runnable() {
				public void run() {
					_pingContinue = 1;
				}
			}, nullRun, new Runnable() {
				// Sets 2 only while still waiting, so closing after continue was pressed does not
				// overwrite the 1.
				public void run() {
					if (_pingContinue == -1)
						_pingContinue = 2;
				}
			});
			// Polls every 200 ms for at most 20 s; with no answer that is about 100 checks, and
			// the flag still -1 then counts as not continuing.
			long st = System.currentTimeMillis();
			while (_pingContinue == -1) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					break;
				}
				if (System.currentTimeMillis() - st > 20 * 1000)
					break;
			}
			// Anything but 1 (cancel, timeout or interruption) posts a jump to the main menu and
			// reports failure.
			if (_pingContinue != 1) {
				post(new Runnable() {
					public void run() {
						Utils.startActivity(context, MainMenuActivity.class);
					}

				});
				return false;
			}
		}
		return true;
	}


	/**
	 * Returns the elapsed milliseconds when the reply is 200, -3 on a bad URL or I/O error, and -2
	 * on any other status. A body such as "2010|2005" sets lastVersionCode to 2010 and
	 * availableVersionCode to 2005.
	 */
	public static long pingServer() {
		HttpURLConnection urlc = null;
		try {
			URL url = new URL(HoldemServerApi.PING_URL);
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application:" + HoldemServerApi.APP_VERSION);
			// 禁止HttpconnectionPool
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(10 * 1000);
			long startTime = System.currentTimeMillis();
			urlc.connect(); // Open
			boolean connected = (urlc.getResponseCode() == 200);
			if (connected) {
				try {
					InputStream is = urlc.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int len;
					byte[] buffer = new byte[4 * 1024];
					while ((len = is.read(buffer)) > 0)
						baos.write(buffer, 0, len);
					baos.close();
					// Decoded with the platform default charset.
					String content = new String(baos.toByteArray());
					// The pipe is escaped because split takes a regular expression.
					String[] codes = content.trim().split("\\|");
					String lastCode = codes[0];
					if (StringUtils.isNumeric(lastCode))
						HoldemServerApi.lastVersionCode = Integer.parseInt(lastCode);
					// With a single part, availableVersionCode keeps whatever value it had before.
					if (codes.length == 2) {
						String avCode = codes[1];
						if (StringUtils.isNumeric(avCode))
							HoldemServerApi.availableVersionCode = Integer.parseInt(avCode);
					}
					Log.i("PKUtils", ((content + "##") + HoldemServerApi.lastVersionCode + "|") + HoldemServerApi.availableVersionCode);
				} catch (java.lang.Exception e) {
					// If the body cannot be read or parsed, lastVersionCode becomes -1, which is
					// below any positive installed code, so checkVersionExpired then shows no
					// prompt.
					HoldemServerApi.lastVersionCode = -1;
				}
				// The elapsed time spans connect, response code and body read.
				long st = System.currentTimeMillis() - startTime;
				return st;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -3;
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		} finally {
			// Runs on every path, including the returns inside the try block.
			if (urlc != null)
				urlc.disconnect(); // Close
		}
		return -2;
	}

	/**
	 * Opening and releasing the camera tests for one; if that throws, the album picker starts
	 * directly with no choice menu.
	 */
	public static void showUploadHead(final Activity activity) {
		try {
			Camera camera = Camera.open();
			camera.release();
		} catch (final Exception e) {
			// no usable camera: pick from the album
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			activity.startActivityForResult(getImage, Utils.ACTIVITY_ALBUM_REQUEST);
			return;
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.upload_head_image);
		ab.setItems(R.array.upload_head, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Relies on the upload_head array listing the camera option first; any other index
				// opens the album.
				if (which == 0) {
					// Camera
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					activity.startActivityForResult(getImageByCamera, Utils.ACTIVITY_CAMERA_REQUEST);
				} else { // Album
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					activity.startActivityForResult(getImage, Utils.ACTIVITY_ALBUM_REQUEST);
				}
			}
		});
		ab.show();
	}

	public static void validateHttpCode(final Activity context, int statusCode) {
		// Only 401 is handled; every other status code is ignored.
		if (statusCode == 401) {
			showMessage(context, "Session Invalidate!", null, null);
		}
	}

	public static void randPoker(Activity context) {
	}

	/**
	 * The dialog is the display size less 120 dp across and 20 dp down, with dp turned into px
	 * rounded by +0.5. At density 2.0 on a 1280x720 display that gives 1040x680 px.
	 */
	public static void showUserProfile(final Activity context, final long userId) {
		final Dialog msg = new Dialog(context, R.style.dialog);
		Display display = msg.getWindow().getWindowManager().getDefaultDisplay();
		float scale = msg.getContext().getResources().getDisplayMetrics().density;
		int mWidth = display.getWidth() - (int) (120.0f * scale + 0.5f);
		int mHeight = display.getHeight() - (int) (20.0f * scale + 0.5f);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mWidth, mHeight);

		UserProfileView v = new UserProfileView(context);
		v.setUserId(userId);
		v.setCloseFun(new Runnable() {

			public void run() {
				msg.dismiss();
			}

		});
		msg.addContentView(v, layoutParams);
		msg.show();
	}

	/**
	 * Same sizing as showUserProfile but with only a 20 dp horizontal margin.
	 */
	public static void showGift(final Activity context, final long userId,
			final GiftListView.BuyGiftObserver observer) {
		final Dialog msg = new Dialog(context, R.style.dialog);
		Display display = msg.getWindow().getWindowManager().getDefaultDisplay();
		float scale = msg.getContext().getResources().getDisplayMetrics().density;
		int mWidth = display.getWidth() - (int) (20.0f * scale + 0.5f);
		int mHeight = display.getHeight() - (int) (20.0f * scale + 0.5f);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);

		GiftListView v = new GiftListView(msg.getContext());
		v.setUserId(userId);
		v.setObserver(observer);
		v.setCloseFunc(new Runnable() {

			public void run() {
				msg.dismiss();
			}

		});
		msg.addContentView(v, layoutParams);
		msg.show();
	}

	/**
	 * Reflection finds each public method named get on AccountManager, calls it with the context,
	 * then reads the name field of every account and returns the first that isEmail accepts.
	 * Errors for one method are logged and the loop goes on; null comes back when nothing matches
	 * or the class or getAccounts is missing.
	 */
	public static String getAccountEmail(Activity context) {
		try {
			Class<?> accountManagerClass = Class.forName("android.accounts.AccountManager");
			Method getAccountsMethod = accountManagerClass.getDeclaredMethod("getAccounts");
			Method[] methods = accountManagerClass.getMethods();
			for (Method ele : methods) {
				try {
					if (ele.getName().equals("get")) {
						Object obj = ele.invoke(null, context);
						Object[] accounts = (Object[]) getAccountsMethod.invoke(obj);
						if (accounts.length > 0)
							for (int i = 0; i < accounts.length; i++) {
								Field f = accounts[i].getClass().getDeclaredField("name");
								String s = (String) f.get(accounts[i]);
								if (Utils.isEmail(s))
									return s;
							}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isEmail(String strEmail) {
		Pattern p = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Shows progress, then asks the socket API for the table's info and launches it. When serverId
	 * is not the current server, it first switches servers, reconnects and logs in again before
	 * fetching the table.
	 */
	public static void startGame(final Activity context, String serverId, final String tableId) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle(Utils.getString(R.string.joining_game));
		pd.show();
		final Runnable task = new Runnable() {

			public void run() {
				HoldemSocketApi.getInst().getTableInfo(tableId, new QAsyncHandler<String>() {

					public void onCompleted(int statusCode, String Content, Object cookie) {
						if (pd.isShowing())
							pd.dismiss();
						// The reply is JSON carrying result, style, id, max and vip fields.
						com.alibaba.fastjson.JSONObject obj = JSONObject.parseObject(Content);
						// A failed reply (result other than 1) opens no table.
						if (obj.getIntValue("result") != 1) {
							onThrowable(null, cookie);
							return;
						}
						int style = obj.getIntValue("style");
						int tid = obj.getIntValue("id");
						int max = obj.getIntValue("max");
						boolean vip = obj.getBooleanValue("vip");
						// A table seating more players than the position layout supports is
						// refused with a message.
						if (max > PositionUtil.getMaxSupportPlayer())
							Utils.showMessage(context, Utils.getString(R.string.not_support_talbe), null, null);
						else {
							// Uses the socket API's current address and port, which after a switch
							// are those of the new server.
							startGame(context, style, tid, HoldemSocketApi.SERVER_IP, HoldemSocketApi.SERVER_PORT, vip);
						}
					}

					public void onThrowable(Throwable t, Object cookie) {
						if (pd.isShowing())
							pd.dismiss();
						Utils.showMessage(context, Utils.getString(R.string.join_fail), null, null);
					}

				});
			}

		};
		// Calls String.equals on serverId, so a null serverId throws here.
		if (serverId.equals(HoldemSocketApi.SERVER_ID))
			task.run();
		else {
			// The session id is read before the switch so the new connection can log in as the
			// same user.
			final String sessid = HoldemSocketApi.getInst().getSessid();
			// The change-server flag stays true only during the switch; both the success and the
			// failure callbacks clear it.
			HoldemSocketApi.getInst().setChangeServer(true);
			HoldemSocketApi.getInst().changeServer(serverId, new Runnable() {

				public void run() {
					HoldemSocketApi.getInst().setChangeServer(false);
					HoldemSocketApi.getInst().checkAndConnect0(null);
					HoldemSocketApi.getInst().loginSessid(sessid, new GameListener() {
						// The table request runs on any login event, whatever the event holds.
						public void on(GameEvent evt) {
							task.run();
						}
					});
				}
			}, new Runnable() {

				// On a failed switch, the socket API exits after the user acknowledges the
				// message.
				public void run() {
					HoldemSocketApi.getInst().setChangeServer(false);
					pd.dismiss();
					showMessage(context, Utils.getString(R.string.join_fail), null, null, new Runnable() {
						public void run() {
							HoldemSocketApi.exit();
						}
					});
				}

			});
		}
	}

	/**
	 * X_LARGE and XX_LARGE screens get Game2Activity; every other size, and an unknown (null)
	 * size, get GameActivityOld.
	 */
	public static Class<? extends IGame> getGameClass() {
		Class<? extends IGame> cls = GameActivityOld.class;
		if (PkResouceMng.getInst().getScreenRes() != null) {
			switch (PkResouceMng.getInst().getScreenRes()) {
			case SMALL:
				cls = GameActivityOld.class;
				break;
			case MEDIUM:
				cls = GameActivityOld.class;
				break;
			case LARGE:
				cls = GameActivityOld.class;
				break;
			case X_LARGE:
				cls = Game2Activity.class;
				break;
			case XX_LARGE:
				cls = Game2Activity.class;
				break;
			default:
				break;
			}
		}
		return cls;
	}

	public static void startGame(final Activity context, int style, int tableId, String ip, int port, boolean vip) {
		Class cls = getGameClass();
		// Style 1 opens a normal game; any other style opens a tournament table in view-only mode.
		if (style == 1) {
			Intent intent = new Intent(context, cls);
			intent.putExtra("game_type", "normal");
			intent.putExtra("tableID", tableId);
			intent.putExtra("ip", ip);
			intent.putExtra("port", port);
			PKApplication.app.getPokerCard().clearRef();
			startActivity(context, intent);
		} else {
			Intent intent = new Intent(context, cls);
			intent.putExtra("game_type", "tour");
			intent.putExtra("just_view", true);
			intent.putExtra("tableID", tableId);
			intent.putExtra("ip", ip);
			intent.putExtra("port", port);
			PKApplication.app.getPokerCard().clearRef();
			startActivity(context, intent);
		}
	}

	/**
	 * The caller's extras are kept; only the target class is replaced.
	 */
	public static void startGame(final Activity context, Intent intent) {
		Class cls = getGameClass();
		intent.setClass(context, cls);
		startActivity(context, intent);
	}

	/**
	 * Fills the frame with five blank-card images, each 30 dp wide, with a 5 px (not dp) left
	 * margin. Each image's tag holds its bitmap holder, so later code can reach the holder from
	 * the view.
	 */
	public static void fillEmptyCards(ViewGroup frame) {
		frame.removeAllViews();
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, frame.getResources().getDisplayMetrics());
		int iPx = Math.round(fPx);
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(frame.getContext());
			PkBitmapHolder pb = HoldemApplication.app.getPokerCard().getCard(PokerCard.NULL);
			iv.setImageBitmap(pb.getBitmap());
			pb.requested();
			iv.setTag(pb);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iPx, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 0, 0);
			frame.addView(iv, params);
		}
	}

	public static void hideSoftInput(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides when an input method is active; the decor view's application window token
		// selects the window.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getApplicationWindowToken(), 0);
	}

	public static String getAppVersionName(Context context) {
		// Stays empty if the lookup throws; a null or empty name from the package is replaced by a
		// placeholder text.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0)
				versionName = "Unkown version";
		} catch (Exception e) {
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context) {
		// This fixed fallback is returned only if the package lookup throws.
		int versionCode = 2005;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public static boolean isForceUpdate(Activity context) {
		// -1 means the server gave no minimum. For example, availableVersionCode 2010 against an
		// installed 2005 forces an update.
		return (HoldemServerApi.availableVersionCode != -1 && HoldemServerApi.availableVersionCode > Utils
				.getAppVersionCode(context)) ? true : false;
	}

	public static void checkVersionExpired(final Activity context) {
		int versionCode = Utils.getAppVersionCode(context);
		final boolean forceUpdate = (HoldemServerApi.availableVersionCode != -1 && HoldemServerApi.availableVersionCode > versionCode) ? true
				: false;
		// Clearing needShowUpdate limits the prompt to once until something sets it again.
		// Example: lastVersionCode 2012, availableVersionCode 2005 and installed 2008 give the
		// optional prompt with a later button.
		if (HoldemServerApi.needShowUpdate && HoldemServerApi.lastVersionCode > versionCode) {
			HoldemServerApi.needShowUpdate = false;
			final PkAnyDialog pad = new PkAnyDialog(context);
			pad.setTitle(Utils.getString(R.string.version_expired_title));
			pad.setMessage(Utils.getString(R.string.version_expired_content));
			pad.addButton(Utils.getString(R.string.version_expired_btn), new  Runnable(){
				public void run() {
					pad.dismiss();
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(ConfUtil.getDownNewVersionUrl()));

					// The chooser lets the user pick which app opens the download link; on a
					// forced update the activity then finishes.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it = Intent.createChooser(it, null);
					context.startActivity(it);

					if(forceUpdate){
						context.finish();
					}
				}
			});
			
			if(!forceUpdate){
				pad.addButton(Utils.getString(R.string.version_expired_later), new Runnable(){
					public void run() {
						pad.dismiss();
					}
				});
			}else{
				pad.setDismiss(new Runnable(){
					public void run() {
						context.finish();
					}
				});
				pad.setTitle(Utils.getString(R.string.version_expired_title_must));
				pad.setMessage(Utils.getString(R.string.version_expired_content_must));
			}
			pad.show();
		}
	}

	// 获得实际Activity
	public static String getCurrentActivityName() {
		ActivityManager am = (ActivityManager) HoldemApplication.app.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task; this throws if the list comes back
		// empty.
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		return cinfo.topActivity.getClassName();
	}

	// Activity是否有效
	public static boolean isCurContextActive() {
		return Utils.currentActivity != null
				&& !Utils.currentActivity.isFinishing();
	}

	public static Activity getCurrentActivity() {
		return Utils.isCurContextActive() ? Utils.currentActivity : null;
	}

	public static String formatLeaderBoardCoin(long coin) {
		String s;
		// Below 1000 the number is plain with locale grouping; 1000 up to 1,000,000 shows K with
		// up to two decimals, so 1234 gives "1.23K" and 1,000,000 gives "1,000K"; above that shows
		// M with no decimals, so 2,600,000 gives "3M".
		if (coin >= 1000) {
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits(2);
			if (coin > 1000000) {
				format.setMaximumFractionDigits(0);
				s = format.format(coin / 1000000.0) + "M";
			} else
				s = format.format(coin / 1000.0) + "K";
		} else
			s = NumberFormat.getNumberInstance().format(coin);
		return s;
	}

	public static void initNotify(Activity context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotifyReceiver.class);
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("title", Utils.getString(R.string.app_name));
		intent.putExtra("text", "Your bonus is ready! It will expire soon! Play poker now to claim it!");
		PendingIntent triggerCallbackPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		// Cancelling the matching pending broadcast first means each call pushes the single
		// reminder 23 hours past now rather than stacking alarms.
		alarmManager.cancel(triggerCallbackPendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 23 * 60 * MILLISECONDS_IN_MINUTE,
				triggerCallbackPendingIntent);
	}

	/**
	 * Sets PositionUtil's screen size, then picks a layout: solution 0 uses 320x240, 1 uses
	 * 480x320, and every other value uses 800x480. Each layout is sized to the screen and capped
	 * at 5 players before it is installed.
	 */
	public static void initPosition(){
		PositionUtil.setScreenWidth(PkResouceMng.getInst().getScreenWidth());
		PositionUtil.setScreenheight(PkResouceMng.getInst().getScreenHeight());
		ScreenSolution s = null;
		String res = null;
		PositionUtil.setScreenSize(PkResouceMng.getInst().getScreenWidth(), PkResouceMng.getInst().getScreenHeight());
		switch (PKApplication.app.getSolution2()) {
		case 0:
			s = new ScreenSolution320_240();
			res = "320";
			break;
		case 1:
			s = new ScreenSolution480_320();
			res = "480";
			break;
		case 2:
			s = new ScreenSolution800_480();
			res = "800";
			break;
		case 3:
			s = new ScreenSolution800_480();
			res = "800";
			break;
		case 4:
			s = new ScreenSolution800_480();
			res = "800";
			break;
		default:
			s = new ScreenSolution800_480();
			res = "800";
			break;
		}
		s.setScreenSize(PkResouceMng.getInst().getScreenWidth(), PkResouceMng.getInst().getScreenHeight());
		s.setMaxPlayer(5);
		PositionUtil.setScreen(s,res);
	}
}
