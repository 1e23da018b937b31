/*
 * Turns game-table labels and hand ranks into localized text by looking up Android string
 * resources. Every lookup goes through the application context held in HoldemApplication.app,
 * reached via s or getContext. That static field therefore has to be set before any of these
 * methods is called.
 */
package com.syderio.ui.utils;

import android.content.Context;

import com.syderio.common.PKUtils;
import com.syderio.pokerengin.HoldemApplication;
import com.syderio.pokerengin.R;

public class I18NUtil {

	

	public static String cmd_call(int callbet) {
		String callText = s(R.string.gametable_cmd_call);
		// The amount is added only for a positive bet: 500 gives the call label followed by
		// PKUtils.formatCoin(500) in brackets, while zero or a negative value gives the bare
		// label.
		if (callbet > 0)
			callText += "[" + PKUtils.formatCoin(callbet) + "]";
		return callText;
	}
	
	public static String cmd_call() {
		return s(R.string.gametable_cmd_call);
	}
	public static String cmd_bet() {
		return s(R.string.gametable_cmd_bet);
	}
	public static String cmd_raise() {
		return s(R.string.gametable_cmd_raise);
	}
	
	public static String cmd_check() {
		return s(R.string.gametable_cmd_check);
	}
	
	public static String cmd_fold() {
		return s(R.string.gametable_cmd_fold);
	}
	public static String cmd_allin() {
		return s(R.string.gametable_cmd_allin);
	}
	public static String cmd_check_or_fold() {
		return s(R.string.gametable_cmd_check_fold);
	}
	

	public static String smallBlind() {
		return s(R.string.gametable_cmd_smallblind);
	}
	public static String bigBlind() {
		return s(R.string.gametable_cmd_bigblind);
	}
	
	public static String winner() {
		return s(R.string.gametable_cmd_winner);
	}
	

	/**
	 * Resolves resource id r using the application context, so the text follows that context's
	 * current locale.
	 */
	public static String s(int r) {
		return getContext().getString(r);
	}

	public static Context getContext() {
		return HoldemApplication.app;
	}

	public static String pokerKind(int pokerCate) {

		String key = null;
		// hand ranks from high card (0) up to royal flush (9)
		switch (pokerCate) {
		case 0:
			key = getContext().getString(R.string.gametable_poker_type_high_card);
			break;
		case 1:
			key = getContext().getString(R.string.gametable_poker_type_one_pairs);
			break;
		case 2:
			key = getContext().getString(R.string.gametable_poker_type_two_pairs);
			break;
		case 3:
			key = getContext().getString(R.string.gametable_poker_type_three_of_a_kind);
			break;
		case 4:
			key = getContext().getString(R.string.gametable_poker_type_straight);
			break;
		case 5:
			key = getContext().getString(R.string.gametable_poker_type_flush);
			break;
		case 6:
			key = getContext().getString(R.string.gametable_poker_type_full_house);
			break;
		case 7:
			key = getContext().getString(R.string.gametable_poker_type_four_of_a_kind);
			break;
		case 8:
			key = getContext().getString(R.string.gametable_poker_type_straight_flush);
			break;
		case 9:
			key = getContext().getString(R.string.gametable_poker_type_royal_flush);
			break;

		// Any rank outside 0 to 9 yields the four-letter text "null" rather than a null reference,
		// so callers can display the result without a check.
		default:
			key = "null";
			break;
		}
		return key;
	}

}
