package com.syderio.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as on a device: Activity.onBackPressed ends in the activity's own finish() (Robolectric's shadow only
 * marks the activity finished, skipping an override such as the table's "leave table?").
 */
@Implements(Activity.class)
public class BackFinishes extends ShadowActivity {
	@Implementation
	protected void onBackPressed() {
		realActivity.finish();
	}
}
