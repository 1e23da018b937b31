/*
 * Produces card bitmaps on demand and caches them in a static map shared by every instance, keyed
 * by the card's code. Face cards are cut from one sprite sheet decoded in the constructor, and the
 * card back comes from its own resource. Either may then be rescaled by the application's solution
 * settings. A cached entry that has been recycled is rebuilt on its next request. clearCache,
 * clearCache2 and clearRef release cached bitmaps, and rmList holds removed holders that still
 * report not recycled.
 */
package com.syderio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.syderio.utils.PokerCard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PokerCardRender {
	/**
	 * Static, so entries outlive any one renderer and every instance sees them; the map allows
	 * removal while its values are being iterated.
	 */
	private static final Map<String, PkBitmapHolder> mHardBitmapCache = new ConcurrentHashMap<String, PkBitmapHolder>();
	private Bitmap srcBitmap;
	private int cardWidth = 70;
	private int cardHeight = 93;

	private TypedValue value = new TypedValue();
	private List<PkBitmapHolder> rmList = new ArrayList<PkBitmapHolder>();

	public PokerCardRender() {
		InputStream is = PKApplication.app.getResources().openRawResource(
				R.drawable.poker_card, value);
		srcBitmap = BitmapFactory.decodeStream(is);

		try {
			is.close();
		} catch (IOException e) {

		}
	}

	public PkBitmapHolder getCard(String cardStr) {
		return getCard(new PokerCard(cardStr));
	}

	public PkBitmapHolder getCard(int suit, int id) {
		return getCard(new PokerCard(id, suit));
	}

	/**
	 * Returns null instead of throwing when decoding or scaling runs out of memory, after
	 * requesting a garbage collection, so callers must handle a null holder.
	 */
	public synchronized PkBitmapHolder getCard(PokerCard card) {
		PkBitmapHolder bitmap = null;
		try {
			bitmap = _getCard(card);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return bitmap;
	}

	private synchronized PkBitmapHolder _getCard(PokerCard card) {
		PkBitmapHolder bitmap = mHardBitmapCache.get(card.toCode());
		if (bitmap == null || bitmap.isRecycled()) {
			Bitmap bt = null;
			// Compared by identity, so only the shared PokerCard.NULL instance renders the back;
			// the back is first scaled to the 70 by 93 cell size.
			if (card == PokerCard.NULL) {
				InputStream back = PKApplication.app.getResources()
						.openRawResource(R.drawable.card_back);
				bt = BitmapFactory.decodeStream(back);
				try {
					back.close();
				} catch (IOException e) {

				}
				bt = Bitmap.createScaledBitmap(bt, cardWidth, cardHeight, true);

			} else {
				int suit = card.getSuit();
				// the ace (14) sits in the first column of the sprite sheet
				int cardID = (card.getCard() == 14) ? 1 : card.getCard();
				// Cells are 70 by 93 pixels, with the row chosen by suit and the column by rank;
				// for example rank 10 of suit 2 is cut at x 630, y 93.
				bt = srcBitmap.createBitmap(srcBitmap, (cardID - 1) * cardWidth,
						(suit - 1) * cardHeight, cardWidth, cardHeight);
			}

			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) PKApplication.app
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);
			float scale = (float) dm.densityDpi / value.density;
			Bitmap oldBitmap = bt;
			boolean needOldSolution = false;
			// Solution2 values 0 to 2 defer to getSolution, and 4 enlarges to 98 by 130; 3 and any
			// other value keep the cell size.
			switch (PKApplication.app.getSolution2()) {
			case 0:
				needOldSolution = true;
				break;
			case 1:
				needOldSolution = true;
				break;
			case 2:
				needOldSolution = true;
				break;
			case 3:
				break;
			case 4:
				bt = Bitmap.createScaledBitmap(oldBitmap, 98, 130, true);
				break;
			default:
				break;
			}
			if (needOldSolution) {
				switch (PKApplication.app.getSolution()) {
				case 0:
					bt = Bitmap.createScaledBitmap(oldBitmap, 42, 56, true);
					break;
				case 2:
					bt = Bitmap.createScaledBitmap(oldBitmap, 28, 38, true);
					break;
				default:
					break;
				}
			}
			// Frees the unscaled intermediate only when scaling produced a separate bitmap, so the
			// bitmap being cached is never the one recycled.
			if (bt != oldBitmap) {
				oldBitmap.recycle();
			}
			PkBitmapHolder pb = new PkBitmapHolder(card.toCode(), bt);
			mHardBitmapCache.put(card.toCode(), pb);
			bitmap = pb;
		}

		return bitmap;
	}

	public synchronized void clearCache() {
		Collection<PkBitmapHolder> bits = mHardBitmapCache.values();
		for (PkBitmapHolder bt : bits) {
			if (!bt.isRecycled()) {
				bt.recycle();
			}
		}
		mHardBitmapCache.clear();
		for (PkBitmapHolder bt : rmList) {
			if (!bt.isRecycled()) {
				bt.recycle();
			}
		}
		rmList.clear();
	}

	/**
	 * Drops cached bitmaps narrower than a width set by getSolution: 42 for solution 0, 28 for
	 * solution 2, otherwise 43. With solution 0, for example, 28-wide entries are dropped and
	 * 42-wide ones are kept.
	 */
	public synchronized void clearCache2() {
		int w = 43;
		switch (PKApplication.app.getSolution()) {
		case 0:
			w = 42;
			break;
		case 2:
			w = 28;
			break;
		default:
			break;
		}
		Collection<PkBitmapHolder> bits = mHardBitmapCache.values();
		for (PkBitmapHolder bt : bits) {
			if (bt.getBitmap().getWidth() < w) {
				bt.recycle();
				mHardBitmapCache.remove(bt.getCard());
				// Holders that still report not recycled after recycle() are parked in rmList,
				// where clearRef and clearCache handle them later.
				if (!bt.isRecycled()) {
					rmList.add(bt);
				}
			}
		}

	}

	public synchronized void clearRef() {
		Collection<PkBitmapHolder> bits = mHardBitmapCache.values();
		for (PkBitmapHolder bt : bits) {
			bt.clearRef();
		}
		int count = rmList.size();
		// Walks backwards so that removing by index does not shift entries not yet visited.
		for (int i = count - 1; i >= 0; i--) {
			PkBitmapHolder pb = rmList.get(i);
			pb.clearRef();
			if (pb.isRecycled()) {
				rmList.remove(i);
			}
		}
	}

	@SuppressWarnings("unused")
	private Bitmap waterMap(Bitmap bm) {
		Bitmap newb = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(bm, 0, 0, null);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(20);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.RED);
		textPaint.setShadowLayer(3f, 1, 1, PKApplication.app.getResources()
				.getColor(android.R.color.background_dark));

		cv.drawText("abc", 5, 5, textPaint);

		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		bm.recycle();
		return newb;
	}
}
