package com.syderio.pokerking.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.widget.PkAnyDialog;
import com.syderio.pokerkingprovip.R;

/** The "rate this app" prompt shown after the daily bonus messages. */
public class PopAdUtil {
	private static final String RATE_DONE = "rate_done";

	/**
	 * Asks the player to rate the app in the store. "Later" asks again next time; rating or
	 * "no thanks" stops the prompt (until the settings are cleared at logout).
	 */
	public static void showRate(final Activity activity) {
		if (activity.isFinishing() || activity.getSharedPreferences(HoldemServerApi.SHARED_KEY, Context.MODE_PRIVATE)
				.getBoolean(RATE_DONE, false)) {
			return;
		}
		final PkAnyDialog pad = new PkAnyDialog(activity);
		pad.setTitle(Utils.getString(R.string.rate_title));
		pad.setMessage(Utils.getString(R.string.rate_content));
		pad.addButton(Utils.getString(R.string.rate_comment), new Runnable() {
			public void run() {
				pad.dismiss();
				done(activity);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ activity.getPackageName())));
			}
		});
		pad.addButton(Utils.getString(R.string.rate_later), new Runnable() {
			public void run() {
				pad.dismiss();
			}
		});
		pad.addButton(Utils.getString(R.string.rate_no_thanks), new Runnable() {
			public void run() {
				pad.dismiss();
				done(activity);
			}
		});
		pad.show();
	}

	private static void done(Activity activity) {
		activity.getSharedPreferences(HoldemServerApi.SHARED_KEY, Context.MODE_PRIVATE).edit()
				.putBoolean(RATE_DONE, true).commit();
	}
}
