package com.syderio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.UUID;

public class PKUtils {
	/**
	 * The screen in front; each activity sets itself here.
	 */
	public static Activity currentActivity;

	public static final Runnable nullRun = new Runnable() {
		public void run() {
		}
	};

	public static String getString(int resId) {
		return PKApplication.app.getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return PKApplication.app.getString(resId, formatArgs);
	}

	/**
	 * Runs the task later on the main thread.
	 */
	public static boolean post(Runnable r) {
		return new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Wraps the task so that running the wrapper posts it to the main thread.
	 */
	public static Runnable postToUI(final Runnable r) {
		return new Runnable() {
			public void run() {
				post(r);
			}
		};
	}

	public static void runInUIThread(Runnable r) {
		if (isUIThread()) {
			r.run();
		} else {
			post(r);
		}
	}

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void startActivity(Activity context, Class<? extends Activity> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void startActivity(Activity context, Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * Short chip amount: below 1000 as is, above in K, M or B with at most one decimal, e.g.
	 * 12,345 gives "12.3K".
	 */
	public static String formatCoin(long coin) {
		return formatShort(coin, 1);
	}

	/**
	 * The whole amount with grouping separators, e.g. "1,234,567".
	 */
	public static String formatCoinAll(long coin) {
		return NumberFormat.getNumberInstance().format(coin);
	}

	/**
	 * Blinds and buy-ins of the table list: as formatCoin with up to two decimals, e.g. "2.25K".
	 */
	public static String formatTableCoin(long coin) {
		return formatShort(coin, 2);
	}

	private static String formatShort(long coin, int digits) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(digits);
		if (coin >= 1000000000L) {
			return format.format(coin / 1000000000.0) + "B";
		} else if (coin >= 1000000) {
			return format.format(coin / 1000000.0) + "M";
		} else if (coin >= 1000) {
			return format.format(coin / 1000.0) + "K";
		}
		return String.valueOf(coin);
	}

	/**
	 * The device id; where the system gives none (newer Android), ANDROID_ID, else an id generated
	 * once and kept in the preferences.
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (imei == null) {
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			imei = sp.getString("id", null);
			if (imei == null) {
				imei = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("id", imei).commit();
			}
		}
		return imei;
	}

	/**
	 * The first address that is not a loopback one, or null when the device has no network.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}
}
