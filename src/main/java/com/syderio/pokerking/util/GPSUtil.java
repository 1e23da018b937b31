package com.syderio.pokerking.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerkingprovip.R;

/** Sends the device's last known location to the server as the player's location. */
public class GPSUtil {

	/**
	 * Posts the newest last known location of any enabled provider, then runs done once the server
	 * has stored it. Without a location only the failure toast is shown.
	 */
	public static void updateGPS(final Activity activity, final Runnable done) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (loc == null || l.getTime() > loc.getTime())) {
				loc = l;
			}
		}
		if (loc == null) {
			toast(activity, R.string.update_location_failure);
			return;
		}
		toast(activity, R.string.update_location);
		HoldemServerApi.getInstance().postGPS(loc.getLatitude(), loc.getLongitude(), new QAsyncStringHandler() {
			public void onCompleted(int statusCode, String content, Object cookie) {
				if (statusCode == 200) {
					toast(activity, R.string.update_location_success);
					done.run();
				} else {
					toast(activity, R.string.update_location_failure);
				}
			}

			public void onThrowable(Throwable t, Object cookie) {
				toast(activity, R.string.update_location_failure);
			}
		});
	}

	private static void toast(final Activity activity, final int resId) {
		Utils.post(new Runnable() {
			public void run() {
				Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
