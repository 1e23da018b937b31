/*
 * Startup splash screen that checks connectivity and the server, then either logs in automatically
 * or reports why it cannot. onCreate records the screen size, inflates the splash, swaps in a
 * Christmas image near December 25th and calls init(). init() starts the CheckNetWork task and
 * drops any open game-socket session. When that task finishes with code 0 it runs autoLogin,
 * passing this activity as the handler. The result then arrives in onCompleted or onThrowable, and
 * run() is the Runnable that closes the screen.
 */
package com.syderio.pokerking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderio.common.PKAsyncTask;
import com.syderio.common.ThreadUtil;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.components.SizeDispatcherFrameLayout;
import com.syderio.pokerking.api.ConfUtil;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerkingprovip.R;
import com.syderio.pokerking.util.Utils;
import com.syderio.ui.PkResouceMng;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.SizeChangeEvent;

import java.util.Calendar;

import javax.security.auth.login.LoginException;

public class PokerKingActivity extends PKActivity implements QAsyncStringHandler, Runnable,
		IEventListener {

	/**
	 * Splash root; it raises SIZE_CHANGED events that onReceivingEvent handles.
	 */
	private SizeDispatcherFrameLayout sizeDispatcherLayout;
	private TextView loadingTv;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Gives the application the display's pixel width and height before the layout is
		// inflated.
		HoldemApplication.app.initSize(metrics.widthPixels, metrics.heightPixels);

		setContentView(R.layout.startup);
		sizeDispatcherLayout = (SizeDispatcherFrameLayout) findViewById(R.id.Splash);
		// Keeps the screen awake while the splash is shown.
		sizeDispatcherLayout.setKeepScreenOn(true);
		// Registers this activity for size changes so resources are adjusted from the old width
		// and height.
		sizeDispatcherLayout.addEventListener("SIZE_CHANGED", this);
		
		loadingTv=(TextView) findViewById(R.id.loading_lb);
		
		// Month 11 is December because Calendar months count from zero. The year stays the current
		// one, and seconds and milliseconds keep their current values.
		Calendar cal = Calendar.getInstance();  
		cal.set(Calendar.MONTH, 11);  
		cal.set(Calendar.DATE, 25);  
		cal.set(Calendar.HOUR_OF_DAY,0);  
		cal.set(Calendar.MINUTE,0);
		long l1=cal.getTimeInMillis();
		// The window is 1000*3600*24*5 = 432,000,000 ms, which still fits in an int, measured
		// either side of the target date.
		long l2=System.currentTimeMillis();
		// show the Christmas splash within five days of December 25th
		boolean b=(Math.abs(l1-l2)<1000*3600*24*5)?true:false;
		
		// Within the window, the regular image is hidden and the Christmas image is shown instead.
		if(b){
			ImageView girl=(ImageView) findViewById(R.id.girl);
			ImageView christmas=(ImageView) findViewById(R.id.christmas);
			girl.setVisibility(View.GONE);
			christmas.setVisibility(View.VISIBLE);
		}
		init();
	}

	@Override
	public boolean onReceivingEvent(Event evt) {
		// Any other event type returns false, meaning it was not handled here.
		if ("SIZE_CHANGED".equals(evt.getType())) {
			SizeChangeEvent sce = (SizeChangeEvent) evt;
			// The return value tells the dispatcher whether the event was handled.
			return PkResouceMng.getInst().adjustOnSizeChange(sce.getOldWidth(),
					sce.getOldHeight(), true);
		}
		return false;
	}

	protected void init() {
		// The check and the login that follows run asynchronously, so init() returns before either
		// completes.
		new CheckNetWork().execute();
		HoldemServerApi.needShowUpdate = true;
		// Clears the card cache so a restart does not reuse cached card data.
		HoldemApplication.app.getPokerCard().clearCache();
		// A socket that is still connected has its session cleared and is disconnected, so the
		// login starts from a fresh connection.
		if (HoldemSocketApi.getInst().isConnected()) {
			HoldemSocketApi.getInst().clearSession();
			HoldemSocketApi.getInst().getGameSocket().disconnect();
		}

		HoldemServerApi.getInstance().setNeedUpdateInfo(false);
	}

	@Override
	public void onBackPressed() {
		// Finishes the screen and then calls HoldemSocketApi.exit().
		finish();
		HoldemSocketApi.exit();
	}

	/**
	 * Result codes from CheckNetWork; 0 means every check passed.
	 */
	private static final int NETWORK_NOT_AVAILABLE = 1;
	private static final int NETWORK_NOT_CONNECTED = 2;
	private static final int SERVER_MAINTENANCE = 3;
	private static final int SERVER_CANNOT_CONNECT = 4;

	protected class CheckNetWork extends PKAsyncTask<Object, Object, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			// The order of checks decides the code. A missing or unavailable network gives 1. An
			// available but unconnected one gives 2. Otherwise ConfUtil.getConf() is asked about
			// the server.
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
			Integer result = 0;
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
				if (!activeNetworkInfo.isConnected()) {
					result = NETWORK_NOT_CONNECTED;
				} else {

					// check server down
					long conf = ConfUtil.getConf();
					// getConf() returning -2 gives 3 and -3 gives 4. Any other value leaves the
					// result at 0, so autoLogin proceeds.
					if (conf == -2) {
						result = SERVER_MAINTENANCE; // server maintenance
					} else if (conf == -3) {
						result = SERVER_CANNOT_CONNECT;
					}
				}
			} else {
				result = NETWORK_NOT_AVAILABLE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// The forced-update check comes before the result is examined. When it applies, the
			// version-expired handling runs and neither login nor any error message follows.
			if (Utils.isForceUpdate(PokerKingActivity.this)) {
				Utils.checkVersionExpired(PokerKingActivity.this);
				return;
			}
			if (result == 0) {
				// autoLogin runs through ThreadUtil, and this activity receives its outcome in
				// onCompleted or onThrowable.
				ThreadUtil.execute(new Runnable() {

					@Override
					public void run() {
						HoldemServerApi.getInstance().autoLogin(PokerKingActivity.this,
								PokerKingActivity.this);
					}
				});

			} else {
				Utils.post(new Runnable() {
					@Override
					public void run() {
						// The switch unboxes result. Every nonzero code from doInBackground has a
						// case, each showing one message. The activity, whose run() calls
						// finish(), is passed to showMessage in both groups, but at a different
						// argument position for the network cases than for the server cases.
						switch (result) {
						case NETWORK_NOT_AVAILABLE:
							Utils.showMessage(PokerKingActivity.this,
									Utils.getString(R.string.network_not_available),
									PokerKingActivity.this, null);
							break;
						case NETWORK_NOT_CONNECTED:
							Utils.showMessage(PokerKingActivity.this,
									Utils.getString(R.string.network_not_connected),
									PokerKingActivity.this, null);
							break;
						case SERVER_CANNOT_CONNECT:
							Utils.showMessage(PokerKingActivity.this,
									Utils.getString(R.string.cannot_connect_server), null, null,
									PokerKingActivity.this);
							break;
						case SERVER_MAINTENANCE:
							Utils.showMessage(PokerKingActivity.this,
									Utils.getString(R.string.server_maintenance), null, null,
									PokerKingActivity.this);
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Every completion opens the main menu; the status code and content are not examined.
	 */
	@Override
	public void onCompleted(int statusCode, String content, Object cookie) {
		Utils.startActivity(this, MainMenuActivity.class);
	}

	@Override
	public void onThrowable(Throwable t, Object cookie) {
		// The socket is always disconnected before the error is routed.
		HoldemSocketApi.getInst().getGameSocket().disconnect();
		// A javax.security LoginException sends the user to LoginActivity; any other failure shows
		// the cannot-connect message with this activity as the last argument.
		if (t instanceof LoginException) {
			Utils.startActivity(this, LoginActivity.class);
		} else
			Utils.showMessage(this, Utils.getString(R.string.cannot_connect_server), null, null,
					this);
	}

	/**
	 * Passed to Utils.showMessage as a Runnable; it closes the splash.
	 */
	@Override
	public void run() {
		finish();
	}
}
