/*
 * Plays short game sound effects and vibration through static state. init stores the context and
 * the vibrator service. Each play call forwards a raw resource to the current SoundPlay, but only
 * when both the isAllow switch and DataCenter.playingSound are on. The default player creates one
 * MediaPlayer per sound and releases it when playback completes, and setSoundPlaye swaps in
 * another player.
 */
package com.syderio.ui.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.syderio.pokerengin.R;
import com.syderio.pokerking.util.DataCenter;

public class PokerSoundMng {
	static Context context = null;
	static boolean isAllow = true;
	private static Vibrator vibrator;

	static SoundPlay inst = new SoundPlay() {

		@Override
		public void play(Context context, int resource) {
			try {
				MediaPlayer mp = MediaPlayer.create(context, resource);
				
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						mp.release();
					}
				});
				
				
			} catch (Exception e) {
				// If creating or starting the player fails, the error is logged and that sound is
				// skipped, so gameplay goes on.
				Log.e("PokerSoundMng", e.getMessage(), e);
			}

		}
	};


	/**
	 * 设置播放器 ，如果无法播放 可以设置其他播放器
	 * */

	public static void setSoundPlaye(SoundPlay soundPlay) {
		inst = soundPlay;
	}

	public static interface SoundPlay {
		public void play(Context context, int resource);
	}

	public static void init(Context context) {
		PokerSoundMng.context = context;
		vibrator = (Vibrator) context
		.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void play(final int resource) {
		if (isAllow && DataCenter.playingSound) {
			inst.play(context, resource);
		}
	}

	public static void allow() {
		isAllow = true;
	}

	public static void denny() {
		isAllow = false;
	}

	public static void playCMD(int cmd) {
		// Only command codes 1 (fold) and 2 (check) have a sound; every other code plays nothing.
		switch (cmd) {
		case 1:
			play(R.raw.desk_player_fold);
			break;
		case 2:
			play(R.raw.desk_player_check);
			break;

		default:
			break;
		}
	}

	public static void playBet() {
		play(R.raw.desk_post_bet);

	}

	public static void playNewCard() {
		play(R.raw.desk_new_card);

	}

	public static void playMoveChps() {
		play(R.raw.desk_move_chips);

	}

	public static void playBing() {
		play(R.raw.player_bing);
	}

	public static void playButtonClick() {
		play(R.raw.button_click);
	}

	public static void playWin() {
		play(R.raw.winner_applause);
	}

	public static void playTurn() {
		play(R.raw.desk_player_turn);
	}
	public static void requestVerbit() {
		// The vibrator is null until init runs, and the DataCenter.verbit flag gates it; each
		// request vibrates for 500 milliseconds.
		if(DataCenter.verbit && vibrator!=null){
			vibrator.vibrate(500);
		}
		
	}
}
