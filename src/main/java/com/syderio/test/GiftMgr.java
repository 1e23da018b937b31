package com.syderio.test;

import android.graphics.Bitmap;

/**
 * Hands gift image downloads to the table screen. The table itself draws the gifts from images it
 * loads on its own, so the results are not kept here.
 */
public class GiftMgr {
	private DownloadGift downloadGift;

	public interface DownloadGift {
		void download(String giftId, String cookie);
	}

	public void setDownloadGift(DownloadGift downloadGift) {
		this.downloadGift = downloadGift;
	}

	public void onFailed(String cookie) {
	}

	public void onFinish(String cookie, Bitmap bitmap) {
	}
}
