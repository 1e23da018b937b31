package com.syderio.common;

import android.app.Application;

/**
 * Base application: the shared instance, the screen size and the shared card and image caches.
 */
public class PKApplication extends Application {
	public static PKApplication app;

	private int width;
	private int height;
	private int solution;
	private int solution2;
	private PokerCardRender pokerCard;
	private PKRemoteImageManager imageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	/**
	 * Stores the screen size in pixels and derives getSolution from its longer side: 800 and more
	 * gives 1 (full-size cards), 480 and more 0, smaller 2.
	 */
	public void initSize(int w, int h) {
		width = w;
		height = h;
		int max = Math.max(w, h);
		solution = max >= 800 ? 1 : (max >= 480 ? 0 : 2);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getSolution() {
		return solution;
	}

	/**
	 * The PkResouceMng.ScreenResolution ordinal, 0 to 4.
	 */
	public int getSolution2() {
		return solution2;
	}

	public void setSolution2(int solution2) {
		this.solution2 = solution2;
	}

	public synchronized PokerCardRender getPokerCard() {
		if (pokerCard == null) {
			pokerCard = new PokerCardRender();
		}
		return pokerCard;
	}

	public synchronized PKRemoteImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = createImageManager();
		}
		return imageManager;
	}

	/**
	 * The application that knows the image servers supplies the manager.
	 */
	protected PKRemoteImageManager createImageManager() {
		return null;
	}
}
