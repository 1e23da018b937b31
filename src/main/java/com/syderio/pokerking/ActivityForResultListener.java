package com.syderio.pokerking;

import android.content.Intent;

/**
 * Receives the activity results that an ActivityForResultable screen forwards.
 */
public interface ActivityForResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
