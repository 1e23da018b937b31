package com.syderio.ui.utils;

import android.graphics.Bitmap;

import com.syderio.common.http.QAsyncHandler;

/**
 * Loads avatars and gift images for the table; the application sets the instance.
 */
public abstract class INetResLoad {
	private static INetResLoad inst;

	public static INetResLoad getInst() {
		return inst;
	}

	public static void setInst(INetResLoad inst) {
		INetResLoad.inst = inst;
	}

	public abstract void loadUserHeadImage(long userId, QAsyncHandler<Bitmap> callback);

	public abstract void loadGiftImage(int giftID, QAsyncHandler<Bitmap> callback);

	public abstract String giftUrl(int giftId);
}
