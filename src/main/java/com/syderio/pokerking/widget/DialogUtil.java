/*
 * Picks dialog size ratios from the screen density and from PKApplication.app.getSolution2(),
 * returning them in a new DialogRct on each call.
 */
package com.syderio.pokerking.widget;

import android.util.DisplayMetrics;

import com.syderio.common.PKApplication;

public class DialogUtil {
	public static DialogRct getDialogRct() {
		DialogRct dr = new DialogRct();
		dr.initSize();
		return dr;
	}

	/**
	 * Holds fractions, not pixels; every branch of initSize sets all four fields.
	 */
	public static class DialogRct {
		public float widthRate;
		public float heightRate;
		public float paddRate;
		public float wpaddRate;

		private void initSize() {
			int size = 0;
			DisplayMetrics metrics = PKApplication.app.getResources()
					.getDisplayMetrics();
			// Density buckets: below 160 dpi is 0, 160 to 239 is 1, and 240 or more is 2.
			if (metrics.densityDpi < 160) {
				size = 0;
			} else if (metrics.densityDpi < 240) {
				size = 1;
			} else {
				size = 2;
			}
			// Cases 0 and 1 ignore density, while 2 to 4 choose by bucket; for example, case 3 at
			// 200 dpi gives bucket 1 and a 0.7 by 0.5 dialog.
			switch (PKApplication.app.getSolution2()) {
			case 0:
				widthRate = 0.95f;
				heightRate = 0.9f;
				paddRate = 0.02f;
				wpaddRate = 0.02f;
				break;
			case 1:
				widthRate = 0.95f;
				heightRate = 0.9f;
				paddRate = 0.02f;
				wpaddRate = 0.02f;
				break;
			case 2:
				switch (size) {
				case 0:
					widthRate = 0.5f;
					heightRate = 0.4f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				case 1:
					widthRate = 0.5f;
					heightRate = 0.5f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				case 2:
					widthRate = 0.95f;
					heightRate = 0.9f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				}
				break;
			case 3:
				switch (size) {

				case 0:
					widthRate = 0.6f;
					heightRate = 0.5f;
					paddRate = 0.02f;
					wpaddRate = 0.05f;
					break;
				case 1:
					widthRate = 0.7f;
					heightRate = 0.5f;
					paddRate = 0.02f;
					wpaddRate = 0.05f;
					break;
				case 2:
					widthRate = 0.95f;
					heightRate = 0.9f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				}
				break;
			case 4:
				switch (size) {

				case 0:
					widthRate = 0.5f;
					heightRate = 0.4f;
					paddRate = 0.02f;
					wpaddRate = 0.05f;
					break;
				case 1:
					widthRate = 0.8f;
					heightRate = 0.8f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				case 2:
					widthRate = 0.9f;
					heightRate = 0.8f;
					paddRate = 0.02f;
					wpaddRate = 0.02f;
					break;
				}
				break;
			// Any other value falls back to a 0.8 by 0.7 dialog.
			default:
				widthRate = 0.8f;
				heightRate = 0.7f;
				paddRate = 0.02f;
				wpaddRate = 0.05f;
				break;
			}
		}
	}
}
