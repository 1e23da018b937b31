/*
 * Runs the poker main menu screen: it builds the layout, a two-screen pager whose second screen
 * shows the player's stats, a mail button with an unread-count badge, and an online-player
 * counter. Server requests go through HoldemServerApi with QAsyncStringHandler callbacks, and each
 * view update is handed to Utils.post or the Handler h instead of touching views in the callback
 * itself. The badge's visibility is shared state: it decides whether tapping mail fetches the last
 * message or just shows a "no message" note. The isGettingUserInfo flag keeps user-info requests
 * from overlapping, and size-changed events from the root layout are passed on to the resource
 * manager.
 */
package com.syderio.pokerking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syderio.common.PkBitmapHolder;
import com.syderio.common.http.QAsyncStringHandler;
import com.syderio.components.SizeDispatcherFrameLayout;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.GPSUtil;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerking.widget.HorizontalPager;
import com.syderio.pokerking.widget.MainTab;
import com.syderio.pokerkingprovip.R;
import com.syderio.ui.PkResouceMng;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.SizeChangeEvent;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MainMenuActivity extends BaseMainActivity implements
		HorizontalPager.OnScreenSwitchListener,IEventListener {

	/**
	 * Static, so the version check and notification setup run once per process, not once per
	 * activity instance.
	 */
	private static boolean checkVersion = false;
	private   Button tip;
	private  Button mailBtn;
	private  MainTab mainTab;
	private TextView onlineTv;
	private SizeDispatcherFrameLayout sizeDispatcherLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class already finished the activity, the layout and requests below are
		// skipped.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.main);
		sizeDispatcherLayout=(SizeDispatcherFrameLayout) findViewById(R.id.Splash);
		sizeDispatcherLayout.setKeepScreenOn(true);
		// Registers this activity so onReceivingEvent receives the root layout's size changes.
		sizeDispatcherLayout.addEventListener("SIZE_CHANGED", this);
		HorizontalPager h = (HorizontalPager) findViewById(R.id.mswx);
		h.setOnScreenSwitchListener(this);

		LinearLayout normal_frame = (LinearLayout) findViewById(R.id.chips_frame);
		normal_frame.setClickable(true);
		mainTab = new MainTab((HoldemApplication) getApplication(), this);
		mainTab.show();
		tip = (Button) findViewById(R.id.tip_btn);
		// The badge starts at "0" and hidden until getNewMessageCount reports unread mail.
		tip.setText("0");
		tip.setVisibility(View.INVISIBLE);

		mailBtn = (Button)findViewById(R.id.mail_btn);
		mailBtn.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View arg0) {
				// A visible badge is taken to mean unread messages exist, so only then is the
				// server asked for the last message.
				if(tip.getVisibility()==View.VISIBLE){
				    final ProgressDialog pd=new ProgressDialog(MainMenuActivity.this);
					pd.show();
					QAsyncStringHandler msgCb=new QAsyncStringHandler(){
						@Override
						public void onThrowable(Throwable t, Object cookie) {
							Utils.post(new Runnable(){
								@Override
								public void run() {
									pd.dismiss();
								}
							});

						}

						@Override
						public void onCompleted(int statusCode, String content,
								Object cookie) {
							// A non-200 status or a null parse result goes to onThrowable, which
							// only dismisses the progress dialog.
							JSONObject obj = JSONObject.parseObject(content);
							if (statusCode != 200 || obj == null) {
								onThrowable(null, cookie);
								return;
							}
							// getIntValue yields 0 when "count" is absent; for example, 3 shows
							// "3" on a visible badge, while 0 hides it.
							final int count=obj.getIntValue("count");
							Utils.post(new Runnable(){
								@Override
								public void run() {
									pd.dismiss();
									tip.setText(""+count);
									if(count>0){
										tip.setVisibility(View.VISIBLE);
									}else{
										tip.setVisibility(View.INVISIBLE);
									}
								}
							});


						}};
					HoldemServerApi.getInstance().showLastMessage(MainMenuActivity.this, msgCb, msgCb);
				}else{
					Utils.showMessage(MainMenuActivity.this, Utils.getString(R.string.no_message_tip),null,null);
				}

			}});
		getNewMessageCount();
		ViewGroup frame = (ViewGroup) findViewById(R.id.card_frame);
		// Placeholder cards fill the best-hand frame until user info replaces them.
		Utils.fillEmptyCards(frame);

		onlineTv = (TextView) findViewById(R.id.onlineCountTv);
		// -1 means no cached count yet, so the text is left as laid out.
		long count = HoldemServerApi.getInstance().getOnlineCount();
		if (count != -1) {
			onlineTv.setText("" + count);
		}
		// The callback ignores the response body and re-reads getOnlineCount(), showing it only if
		// it is no longer -1; failures leave the text unchanged.
		HoldemServerApi.getInstance().getOnlineCount(new QAsyncStringHandler() {
			@Override
			public void onThrowable(Throwable t, Object cookie) {
			}

			@Override
			public void onCompleted(int statusCode, String content,
									Object cookie) {
				Utils.post(new Runnable() {
					@Override
					public void run() {
						long count = HoldemServerApi.getInstance().getOnlineCount();
						if (count != -1) {
							onlineTv.setText("" + count);
						}
					}
				});
			}
		});

		if(!checkVersion){
			checkVersion=true;
			Utils.checkVersionExpired(this);
			Utils.initNotify(this);
		}
	}

	/**
	 * On failure or a non-200 status the badge is reset to hidden "0"; on success it is shown only
	 * when result is 1 and count is above 0, so a zero count leaves the badge as it was.
	 */
	private void getNewMessageCount(){
		HoldemServerApi.getInstance().getNewMessageCount(new QAsyncStringHandler(){
			@Override
			public void onThrowable(Throwable t, Object cookie) {
				Utils.post(new Runnable(){
					@Override
					public void run() {
						tip.setText("0");
						tip.setVisibility(View.INVISIBLE);

					}});

			}

			@Override
			public void onCompleted(int statusCode, String content,
									Object cookie) {

			     if(statusCode==200){
					 JSONObject json=JSONObject.parseObject(content);
					 if(json.getIntValue("result")==1){
						 final int count=json.getIntValue("count");
						 if(count>0){
							 Utils.post(new Runnable(){
								 @Override
								 public void run() {
									 tip.setText(""+count);
									 tip.setVisibility(View.VISIBLE);
								 }});
						 }
					 }
				 }else{
			     	this.onThrowable(null,cookie);
				 }

			}});
	}


	@Override
	protected void onStart(){
		super.onStart();
		// Asked on every start, including returns from other activities.
		HoldemServerApi.getInstance().showDailyBonus(this);
	}

	public void onPlayNow(View view) {
		quickGame();
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
		if(mainTab!=null){
			mainTab.close();
		}
	}

	public void onClickTable(View view) {
		Utils.startActivity(this, HoldemTableActivity.class);
	}

	public void onClickTournament(View view) {
		Utils.startActivity(this, TournamentSelectActivity.class);
	}

	@Override
	public void onUserFrameClick(View view) {
		// Toggles the pager: screen 0 goes to 1, and any other screen goes back to 0.
		HorizontalPager h = (HorizontalPager) findViewById(R.id.mswx);
		h.getChildCount();
		int current = h.getCurrentScreen();
		if (current == 0) {
			h.setCurrentScreen(1, true);
		} else {
			h.setCurrentScreen(0, true);
		}
	}

	/**
	 * Set by loadUserInfo and cleared only by failures or onUpdateGPS, so after one successful
	 * load, later switches to screen 1 make no new request.
	 */
	private boolean isGettingUserInfo = false;

	/**
	 * Parses the user-info reply off the view thread, then posts the work of filling the stats
	 * screen to h.
	 */
	private class GetUserInfoCallback implements QAsyncStringHandler {

		@Override
		public void onThrowable(Throwable t, Object cookie) {
			isGettingUserInfo = false;
		}

		@Override
		public void onCompleted(int statusCode, String content, Object cookie) {
      if (statusCode != 200) {
      	isGettingUserInfo = false;
      	return ;
      }
			try {
				final JSONObject userInfo = JSONObject.parseObject(content);
				// Parsing happens before posting, so a malformed body is caught below and clears
				// the flag to allow a retry.
				h.post(new Runnable() {

					@Override
					public void run() {
						View v = findViewById(R.id.mainUser);

						ProgressBar pbar = (ProgressBar) v
								.findViewById(R.id.progressBar);
						// Hides the spinner that loadUserInfo showed.
						pbar.setVisibility(View.GONE);

						ViewGroup frame = (ViewGroup) v
								.findViewById(R.id.card_frame);

						try {
							TextView handsPlayTv = (TextView) v
									.findViewById(R.id.hands_played);
							TextView handsWonTv = (TextView) v
									.findViewById(R.id.hands_won);
							TextView biggestPwTv = (TextView) v
									.findViewById(R.id.biggest_pot_won);
							TextView sitNgosTv = (TextView) v
									.findViewById(R.id.sit_ngos_won);
							TextView userCoinTv = (TextView) v
									.findViewById(R.id.user_coins);
							TextView userLocationTv = (TextView) v
									.findViewById(R.id.user_location);
							LinearLayout userVipView = (LinearLayout) v
									.findViewById(R.id.vip_view);
							// The VIP row appears only when the reply has a "vip" key.
							if (userInfo.containsKey("vip")) {
								userVipView.setVisibility(View.VISIBLE);
								TextView userVipTv = (TextView) v
										.findViewById(R.id.user_vip);
								userVipTv.setText(Utils.getString(R.string.user_vip_days, userInfo.getString("vip")));
							} else {
								userVipView.setVisibility(View.GONE);
							}

							handsPlayTv.setText(userInfo.getString("played"));
							handsWonTv.setText(userInfo.getString("wined"));

							biggestPwTv
									.setText(Utils.formatCoin(userInfo.getIntValue("bestPotWin")));
							userLocationTv.setText(userInfo
									.getString("location"));
							userCoinTv
									.setText(NumberFormat.getNumberInstance()
											.format(userInfo.getLong("coin")));
							// sitAGoRate is a fraction: 0.1234 becomes "12.34%", and 0.5 becomes
							// "50%".
							DecimalFormat formatter = new DecimalFormat(
									"#.##");

							sitNgosTv
									.setText(formatter
											.format(userInfo.getDouble("sitAGoRate") * 100)
											+ "%");

							String bestHand = userInfo.getString("bestHand");
							// "None" keeps the placeholder cards. Otherwise the string is split on
							// '|', and parts 2 to 6 become five card images, so at least seven
							// parts are needed.
							if (!"None".equals(bestHand)) {
								frame.removeAllViews();
								String[] cards = bestHand.split("\\|");
								// Each card is 30 dp wide, converted to pixels for this display,
								// with a 5 px left margin.
								float fPx = TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 30,
										frame.getResources()
												.getDisplayMetrics());
								int px = Math.round(fPx);
								for (int i = 2; i < 7; ++i) {
									ImageView iv = new ImageView(
											MainMenuActivity.this);

									PkBitmapHolder pb = HoldemApplication.app
											.getPokerCard().getCard(cards[i]);
									// requested() is called on the holder before its bitmap is
									// read; the holder is also stored as the view's tag.
									pb.requested();
									iv.setImageBitmap(pb.getBitmap());
									iv.setTag(pb);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											px, LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.setMargins(5, 0, 0, 0);
									frame.addView(iv, lp);
								}
							}
						} catch (JSONException e) {

						}
					}

				});
			} catch (Exception e) {
				isGettingUserInfo = false;
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	private void loadUserInfo() {
		// A second call while a request is in flight does nothing.
		if (!isGettingUserInfo) {
			isGettingUserInfo = true;

			View v = findViewById(R.id.mainUser);

			ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progressBar);
			pbar.setVisibility(View.VISIBLE);

			HoldemServerApi api = HoldemServerApi.getInstance();
			api.getUserInfo(api.getUserId(), new GetUserInfoCallback());
		}
	}

	/**
	 * Created with the activity and used by GetUserInfoCallback to post view updates.
	 */
	private Handler h = new Handler();

	@Override
	public void onScreenSwitched(int screen) {
		// Stats load only when the user reaches the second screen.
		if (screen == 1) {
			loadUserInfo();
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back opens a confirmation dialog instead of closing.
		// Confirming finishes the activity and calls HoldemSocketApi.exit(); cancelling runs
		// Utils.nullRun.
		Utils.showMessage(this, Utils.getString(R.string.leave_game_title),
				Utils.getString(R.string.leave_game_content),
				Utils.getString(R.string.leave_game_ok),
				Utils.getString(R.string.leave_game_cancel),
				Utils.postToUI(new Runnable() {

					@Override
					public void run() {
						MainMenuActivity.this.finish();
						HoldemSocketApi.exit();
					}

				}), Utils.nullRun,null);
		return;
	}

	public void onUpdateGPS(View view) {
		try {
			GPSUtil.updateGPS(this, Utils.postToUI(new Runnable() {
				@Override
				public void run() {
					// Clears the guard so the stats, including the new location, reload even after
					// an earlier load succeeded.
					isGettingUserInfo = false;
					loadUserInfo();
				}}));
		} catch (Exception e) {
			Log.e("BaseMainActivity", e.getLocalizedMessage());
		}
	}

	@Override
	public boolean onReceivingEvent(Event evt) {
		boolean isHandled=false;
		if ("SIZE_CHANGED".equals(evt.getType())) {
			SizeChangeEvent e = (SizeChangeEvent) evt;
			// Returns whatever the resource manager reports as handled; other event types return
			// false.
			isHandled=PkResouceMng.getInst()
					.adjustOnSizeChange(e.getOldWidth(),e.getOldHeight(), true);
		}
	   return  isHandled;
	}
}
