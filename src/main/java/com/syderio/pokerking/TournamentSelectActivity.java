/*
 * Shows a dialog for choosing a sit-and-go tournament type with a seek bar, where each type gets a
 * band of 100 steps. Moving the bar refreshes the blind, fee and prize texts for the type under
 * the thumb, and enables the confirm button only when the player's coins cover the fee. Confirming
 * starts a game of the chosen type and stores the chosen index, which onCreate reads back to place
 * the thumb the next time the dialog opens.
 */
package com.syderio.pokerking;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

import java.util.List;

public class TournamentSelectActivity  extends BaseMainActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);
	/**
	 * Type list from the socket API; a seek-bar position divided by 100 is an index into this
	 * list.
	 */
	private List<JSONObject> sitNgoTyps;
	private TextView blindTv;
	private TextView feeTv;
	private TextView prizeTv;
	private SeekBar seekBar;

	private Button yesBtn;
	private Button noBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Returns before building any views when the activity is already finishing after the base
		// onCreate.
		if(isFinishing()){
			return;
		}
		
		setContentView(R.layout.tournment_select);
		
		View  v = findViewById(R.id.tournament_bg);
		// Alpha 230 of 255 makes the background slightly translucent.
		v.getBackground().setAlpha(230);
		
		blindTv = (TextView) findViewById(R.id.tournament_blind);
		feeTv = (TextView) findViewById(R.id.tournament_fee);
		prizeTv = (TextView) findViewById(R.id.tournament_prize);
		seekBar = (SeekBar) findViewById(R.id.tournament_seekbar);
		sitNgoTyps = HoldemSocketApi.getInst().getSitAndGoTypeList();

		yesBtn = (Button)findViewById(R.id.msg_yes);
		noBtn = (Button) findViewById(R.id.msg_no);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
		
		// each type occupies 100 steps on the seek bar
		int selectIndex = HoldemServerApi.getInstance().getSelectTourType();
		// The thumb starts at the start of the stored type's band, so stored index 2 gives
		// progress 200.
		int idx = selectIndex * 100;
		seekBar.setOnSeekBarChangeListener(this);
		// With three types the max is 200, so the thumb can reach the start of the last band but
		// not go past it.
		seekBar.setMax((sitNgoTyps.size()-1) * 100);
		seekBar.setProgress(idx);
		// Passes false so that the first fill does not vibrate.
		fillTypeText(idx, false);
	}

	@Override
	public void onClick(View v) {
		if (v == yesBtn) {
			try {
				int idx = seekBar.getProgress();
				// Integer division maps any point in a band to its type, so progress 250 gives
				// index 2.
				idx = idx / 100;
				int type = sitNgoTyps.get(idx).getIntValue("type");
				startTournmentGame(type);
				// The index is saved only after startTournmentGame returns without throwing.
				HoldemServerApi.getInstance().setSelectTourType(idx);
			} catch (Throwable t) {
			}


		} else {
			onBackPressed();
		}
	}
	/**
	 * Used for seek-bar changes, so user moves give a short vibration.
	 */
	private void fillTypeText(int i) {
		fillTypeText(i, true);
	}
	private void fillTypeText(int i, boolean vib){
		try{
			// i / 100 is already integer division, so progress 199 gives 1 before the rounding.
			int idx = Math.round(i / 100);
			// The seek bar's tag holds the index shown last; texts refresh only when the thumb
			// enters a new band, so dragging inside one band neither redraws nor vibrates.
			if(seekBar.getTag() == null || idx - ((Integer)seekBar.getTag()) != 0){
				if(idx < sitNgoTyps.size()){
					long coins = HoldemServerApi.getInstance().getCoin();
					seekBar.setTag(idx);
					JSONObject picked = sitNgoTyps.get(idx);
					int fee = picked.getIntValue("fee");
					blindTv.setText("$" + Utils.formatCoin(picked.getIntValue("smallBlind")) + "/" +
							Utils.formatCoin(picked.getIntValue("bigBlind")));
					feeTv.setText("$" + Utils.formatCoin(fee));
					prizeTv.setText("$" + Utils.formatCoin(picked.getIntValue("prize")));
					boolean enable = false;
					// With a fee of 500, coins of 500 enable the type and coins of 499 disable it.
					if(coins >= fee){
						enable = true;
					}
					
					try{
						yesBtn.setEnabled(enable);
						blindTv.setEnabled(enable);
						feeTv.setEnabled(enable);
						prizeTv.setEnabled(enable);
						if(vib){
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							if (vibrator != null) {
								vibrator.vibrate(20);
							}
						}
					}catch(Exception e){}
					
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.fillTypeText(progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	
}
