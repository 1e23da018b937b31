/*
 * Base activity for the app's screens. Each instance marks itself as Utils.currentActivity,
 * forwards lifecycle events to MobclickAgent and picks slide animations. Back presses are routed
 * through two static fields that every subclass shares. The launcher methods build intents for the
 * game class that carry the game mode and server address, clearing card references before each
 * start. A Facebook object, if one is set, receives activity results so its login flow can
 * complete.
 */
package com.syderio.pokerking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.syderio.common.PKApplication;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;
import com.mobclick.android.MobclickAgent;

public class PKActivity extends Activity {
	public final String TAG = "PKActivity";
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * One-shot target for the next back press. It is cleared as soon as it is used.
	 */
	public  static  Class<? extends Activity> backActivity = null;
	/**
	 * When true, the next back press skips the custom routing. onBackPressed resets it after every
	 * press.
	 */
	public static boolean normalBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();
		Utils.currentActivity = this;
		MobclickAgent.onError(this);
		int inId = R.anim.slide_in_down;
		int outId = R.anim.slide_out_down;
		// The main menu slides up when entered after login, and every other screen slides down.
		if (this instanceof MainMenuActivity && HoldemServerApi.getInstance().isLogin())
		{
			inId = R.anim.slide_in_up;
			outId = R.anim.slide_out_up;
		}
		overridePendingTransition(inId, outId);
		
		if(HoldemSocketApi.DEBUG)
			HoldemSocketApi.debugView(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Utils.currentActivity = this;
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		int inId = R.anim.slide_in_down;
		int outId = R.anim.slide_out_down;
		// With routing active, a set backActivity is opened and cleared. Otherwise a logged-in
		// screen other than the main menu opens the menu with up animations. For example, a
		// logged-in detail screen with no backActivity returns to the menu sliding up.
		if (!normalBack) {
			
			if (backActivity != null) {
				Utils.startActivity(this, backActivity);
				backActivity = null;
			} else {

				if (!(this instanceof MainMenuActivity) && HoldemServerApi.getInstance().isLogin()) {
					Utils.startActivity(this, MainMenuActivity.class);
					inId = R.anim.slide_in_up;
					outId = R.anim.slide_out_up;
				}	
			}
			
			
		}
		// Reset here so the flag affects only a single back press.
		normalBack= false;
	    super.onBackPressed();
	    overridePendingTransition(inId, outId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
			
	}
	/**
	 * Normal table game: passes the table, seat count, VIP flag and current server address.
	 */
	public void startGame(int tableID, int seatMax, boolean vip) {

		HoldemServerApi.getInstance().setGameBackShowTable(false);
		Intent intent=new Intent(this, Utils.getGameClass());
		intent.putExtra("game_type", "normal");
		intent.putExtra("seat_max", seatMax);
		intent.putExtra("tableID", tableID);
		intent.putExtra("ip", HoldemServerApi.getInstance().getServerIp());
		intent.putExtra("port", HoldemServerApi.getInstance().getServerPort());
		intent.putExtra("vip", vip);

		clearCardRef();
		Utils.startGame(this, intent);
	}
	
	/**
	 * Does nothing if this activity is already finishing. Style 1 maps to "normal" and any other
	 * value to "tour". The reconnect flag is added alongside table and VIP.
	 */
	public void reconnectGame(int tableID, int seatId, int style, boolean vip) {
		if (this.isFinishing()) return;
		HoldemServerApi.getInstance().setGameBackShowTable(false);
		Intent intent=new Intent(this, Utils.getGameClass());
		if (style == 1) {
			intent.putExtra("game_type", "normal");
		} else {
			intent.putExtra("game_type", "tour");
		}
		intent.putExtra("tableID", tableID);
		intent.putExtra("vip", vip);
		intent.putExtra("reconnect", true);
		intent.putExtra("ip", HoldemServerApi.getInstance().getServerIp());
		intent.putExtra("port", HoldemServerApi.getInstance().getServerPort());
		clearCardRef();
		Utils.startGame(this, intent);
	}
	
	
	/**
	 * Quick game sends only the mode and server address.
	 */
	public void quickGame() {
		
		HoldemServerApi.getInstance().setGameBackShowTable(false);
		Intent intent=new Intent(this, Utils.getGameClass());
		intent.putExtra("game_type", "quick");
		intent.putExtra("ip", HoldemServerApi.getInstance().getServerIp());
		intent.putExtra("port", HoldemServerApi.getInstance().getServerPort());
		clearCardRef();
		Utils.startGame(this, intent);
	}
	
	/**
	 * The tournament type goes in "tour_type_value".
	 */
	public void startTournmentGame(int type) {
		HoldemServerApi.getInstance().setGameBackShowTable(false);

		Intent intent=new Intent(this, Utils.getGameClass());
		intent.putExtra("game_type", "tour");
		intent.putExtra("tour_type_value", type);
		intent.putExtra("ip", HoldemServerApi.getInstance().getServerIp());
		intent.putExtra("port", HoldemServerApi.getInstance().getServerPort());
		clearCardRef();
		Utils.startGame(this, intent);
	}
	
	private void clearCardRef()
	{
		PKApplication.app.getPokerCard().clearRef();
	}
	
	/**
	 * Set through setFacebook. onActivityResult forwards results to authorizeCallback only while
	 * it is non-null.
	 */
	private Facebook facebook;
	public void setFacebook(Facebook facebook)
	{
		this.facebook = facebook;
	}
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (facebook != null) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
    }
}
