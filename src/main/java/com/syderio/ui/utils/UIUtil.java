/*
 * Canvas helpers for scalable UI images, plus number formatting for coin amounts. drawABC draws a
 * nine-piece frame and drawButton a three-piece button. In both, corner and end pieces are drawn
 * as they are, and the middle parts are filled by drawStreachedImage. That method tiles a source
 * region by calling drawRegion repeatedly, and each call clips the canvas to one tile. rotaBitmap
 * draws a bitmap turned about its vertical centre axis, and the two string methods add thousands
 * separators or shorten dollar amounts to K or M.
 */
package com.syderio.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class UIUtil {
	/**
	 * Reused by every drawButton call for text measuring instead of being allocated per call.
	 */
	private static Rect textBounds = new Rect();

	public static void drawABC(Canvas canvas, Bitmap bgTopleft,
			Bitmap bgTopCenter, Bitmap bgTopRight, Bitmap bgleftCenter,
			Bitmap bgRightCenter, Bitmap bgBottomleft, Bitmap bgBottomCenter,
			Bitmap bgBottomRight, Bitmap bgCenter, float sx, float sy,
			float width, float height, Paint paint) {

		// 　画上边
		float topRightPos = (sx + width) - bgTopRight.getWidth();

		canvas.drawBitmap(bgTopleft, sx, sy, paint);
		canvas.drawBitmap(bgTopRight, topRightPos, sy, paint);
		float topCWidth = width - bgTopleft.getWidth()
				- bgTopRight.getWidth();
		drawStreachedImage(canvas, bgTopCenter, 0, 0, bgTopCenter.getWidth(),
				bgTopCenter.getHeight(), sx + bgTopleft.getWidth(), sy,
				topCWidth, bgTopCenter.getHeight(), paint);

		// The bottom row is placed so its lower edge meets sy + height, using the bottom-left
		// piece's height for the whole row.
		float bottomBPos = sy + height - bgBottomleft.getHeight();

		canvas.drawBitmap(bgBottomleft, sx, bottomBPos, paint);
		canvas.drawBitmap(bgBottomRight,
				(sx + width) - bgBottomRight.getWidth(), bottomBPos, paint);

		float bottomCWidth = width - bgBottomleft.getWidth()
				- bgBottomRight.getWidth();
		drawStreachedImage(canvas, bgBottomCenter, 0, 0,
				bgBottomCenter.getWidth(), bgBottomCenter.getHeight(), sx
						+ bgBottomleft.getWidth(), bottomBPos, bottomCWidth,
				bgBottomCenter.getHeight(), paint);

		// 左中
		float centerHeightl = height - bgTopleft.getHeight()
				- bgBottomleft.getHeight();
		drawStreachedImage(canvas, bgleftCenter, 0, 0, bgleftCenter.getWidth(),
				bgleftCenter.getHeight(), sx, sy + bgTopleft.getHeight(),
				bgleftCenter.getWidth(), centerHeightl, paint);
		float centerHeightR = height - bgTopRight.getHeight()
				- bgBottomRight.getHeight();
		drawStreachedImage(canvas, bgRightCenter, 0, 0,
				bgRightCenter.getWidth(), bgRightCenter.getHeight(),
				topRightPos, sy + bgTopleft.getHeight(),
				bgRightCenter.getWidth(), centerHeightR, paint);

		// The centre fill takes the bottom row's middle width and the right column's height, so it
		// lines up with the frame when the opposite pieces have matching sizes.
		drawStreachedImage(canvas, bgCenter, 0, 0, bgCenter.getWidth(),
				bgCenter.getHeight(), sx + bgBottomleft.getWidth(), sy
						+ bgTopleft.getHeight(), bottomCWidth,
				centerHeightR, paint);
	}

	public static void drawButton(Canvas canvas, Bitmap bgImageleft,
			Bitmap bgImageCenter, Bitmap bgImageRight, float sx, float sy,
			float width, int anchor, String text, float textOffsetX,
			float textOffsetY, Paint paint) {
		// A zero or negative width draws nothing.
		if (width <= 0) {
			return;
		}
		// The left cap sets the button height; the centre strip is tiled to that same height.
		float height = bgImageleft.getHeight();
		float leftw = bgImageleft.getWidth();
		float rightW = bgImageRight.getWidth();

		// anchor bits: 1 horizontal center, 2 vertical center, 8 right, 32 bottom
		if ((anchor & 8) == 8) {
			sx -= width;
		} else if ((anchor & 1) == 1) {
			sx -= width / 2;
		}

		if ((anchor & 32) == 32) {
			sy -= height;
		} else if ((anchor & 2) == 2) {
			sy -= height / 2;
		}

		// 绘制背景
		canvas.drawBitmap(bgImageleft, sx, sy, paint);
		canvas.drawBitmap(bgImageRight, sx + width - rightW, sy, paint);

		// For example, a width of 200 with two 20-pixel caps leaves 160 pixels for the centre
		// strip.
		float centerw = width - leftw - rightW;
		drawStreachedImage(canvas, bgImageCenter, 0, 0,
				bgImageCenter.getWidth(), height, sx + leftw, sy, centerw,
				height, paint);

		if (text != null) {
			paint.getTextBounds(text, 0, text.length(), textBounds);
			float texh = textBounds.bottom - textBounds.top;

			float texw = paint.measureText(text);

			// an offset equal to the sentinel value centres the text
			float transX = textOffsetX == 2.147484E09F ? (width - texw) / 2
					: textOffsetX;
			float transY = textOffsetY == 2.147484E09F ? (height - texh) / 2
					: textOffsetY;
			// textBounds.top is negative above the baseline, so subtracting it moves the baseline
			// down until the text's top sits at sy + transY.
			canvas.drawText(text, sx + transX, sy + transY - textBounds.top,
					paint);
		}

	}

	public static void drawStreachedImage(Canvas canvas, Bitmap image,
			float x, float y, float w, float h, float targetX, float targetY,
			float width, float height, Paint paint) {
		// Tiles the w-by-h source region at (x, y) over the target area. For example, width 50
		// with w 20 gives xCount 2 and restWidth 10, so each full row draws two whole tiles and
		// one piece 10 wide.
		int yCount = (int) (height / h);
		float restHeight = height % h;
		float drawY = targetY;

		int xCount = (int) (width / w);
		float restWidth = width % w;

		for (float i = 0; i < yCount; i++) {

			for (float j = 0; j < xCount; j++) {
				drawRegion(canvas, image, x, y, w, h, targetX + j * w, drawY,
						paint);
			}

			if (restWidth > 0) {
				drawRegion(canvas, image, x, y, restWidth, h, targetX + xCount * w,
						drawY, paint);
			}
			drawY += h;
		}

		// remaining partial-height row
		for (float j = 0; j < xCount; j++) {
			drawRegion(canvas, image, x, y, w, restHeight, targetX + j * w, drawY,
					paint);
		}

		// The bottom-right corner piece is drawn only when both remainders are above zero.
		if (restHeight > 0 && restWidth > 0) {
			drawRegion(canvas, image, x, y, restWidth, restHeight, targetX + xCount * w,
					drawY, paint);
		}

	}

	public static void drawRegion(Canvas canvas, Bitmap image, float x,
			float y, float w, float h, float targetX, float targetY,
			int transform, Paint paint) {

		// transform bits: 1 horizontal center, 8 right, 2 vertical center, 32 bottom
		if ((transform & 1) == 1) {
			targetX += w / 2;
		} else if ((transform & 8) == 8) {
			targetX += w;
		}

		if ((transform & 2) == 2) {
			targetY += h / 2;
		} else if ((transform & 32) == 32) {
			targetY += h;
		}
		// Clipping to the target rectangle and drawing the whole bitmap shifted back by (x, y)
		// shows only the source region. save and restoreToCount keep this clip from affecting
		// later drawing.
		int saveCount = canvas.save();
		canvas.clipRect(targetX, targetY, targetX + w, targetY + h);
		canvas.drawBitmap(image, targetX - x, targetY - y, paint);
		canvas.restoreToCount(saveCount);
	}

	public static void drawRegion(Canvas canvas, Bitmap image, float x,
			float y, float w, float h, float targetX, float targetY,
			Paint paint) {
		// 20 = top | left
		drawRegion(canvas, image, x, y, w, h, targetX, targetY,
				20, paint);
	}

	public static Bitmap rotaBitmap(Bitmap bitmap, float targetTo, float dt,
			Paint paint) {
		// The result is a new bitmap of the same size, so any part turned past its edges is cut
		// off.
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rotaBitmap);

		float mDepthZ = 0.0f;

		Camera mCamera;
		Matrix mMatrix;
		float mFromDegrees = 0.0f;
		float mToDegrees = targetTo;
		float mCenterX;
		float mCenterY;
		// dt scales the angle linearly: targetTo 180 with dt 0.5 gives 90 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * dt;

		mCenterX = bitmap.getWidth() / 2;
		mCenterY = bitmap.getHeight() / 2;
		mMatrix = new Matrix();
		mCamera = new Camera();
		final Matrix matrix = mMatrix;
		mCamera.save();
		mCamera.translate(0, 0, mDepthZ * (1.0f - dt));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// The pre- and post-translation move the rotation axis from the origin to the bitmap
		// centre.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return rotaBitmap;
	}

	public static String getNumberDividerFormat(long l) {
		StringBuffer strBuffer = new StringBuffer(Long.toString(l));
		// Inserts a comma every three digits counting from the right. For a negative number the
		// loop stops before index 1, so no comma follows the minus sign: 1234567 gives 1,234,567
		// and -123456 gives -123,456.
		for (int i = strBuffer.length() - 3; i > (l < 0 ? 1 : 0); i -= 3) {
			strBuffer.insert(i, ',');
		}
		return strBuffer.toString();
	}

	public static String getDollarString(long money) {
		String cou_str;

		// A million or more is shown in millions with two decimal digits, unless the
		// hundred-thousands digit is zero: 2,500,000 gives $2.50M, while 2,050,000 gives $2M.
		if (money >= 1e6) {

			if ((int) (money / 1.0e5f - ((int) (money / 1.0e6f)) * 10) == 0) {
				cou_str = "$" + (int) (money / 1.0e6f) + "M";
			} else {
				cou_str = "$"
						+ (int) (money / 1.0e6f)
						+ "."
						+ (int) (money / 1.0e4f - ((int) (money / 1.0e6f)) * 100)
						+ "M";
			}

		} else if (money < 1e6 && money >= 1e4) {

			// From 10,000 up to just under a million, one decimal is shown unless it is zero:
			// 12,345 gives $12.3K and 12,045 gives $12K.
			if ((int) (money / 100.0f - ((int) (money / 1.0e3f)) * 10) == 0) {
				cou_str = "$" + (int) (money / 1.0e3f) + "K";
			} else {
				cou_str = "$"
						+ (int) (money / 1.0e3f)
						+ "."
						+ (int) (money / 1.0e2f - ((int) (money / 1.0e3f)) * 10)
						+ "K";
			}

		} else {
			// Smaller amounts, including negative ones, are printed in full after the dollar sign.
			cou_str = "$" + money;
		}
		return cou_str;
	}

}
