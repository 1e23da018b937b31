/*
 * Gives the layout for a five-seat table: a fixed top-left point for each seat index, the fixed
 * point (113, 166) from getSeatRect, and the table background image. Seat indices outside 0 to 4
 * throw IllegalArgumentException.
 */
package com.syderio.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.syderio.pokerking.ResUtils;

public class PositionUtil5 extends PositionUtil{
	private int[] seatx = new int[] { 10, 668, 668, 335, 10 };
	private int[] seaty = new int[] { 10, 10, 190, 262, 200 };

	@Override
	public Point getSeatPoint(int seat) {

		if ((seat >= 0 && seat <= 4)) {
			return new Point(seatx[seat], seaty[seat]);
		}
		throw new IllegalArgumentException();
	}

	@Override
	public Point getSeatRect() {
		return new Point(113, 166);
	}

	@Override
	public Bitmap getTabeBack() {
		return ResUtils.getBitmapFromFile800_480("table.png");
	}
	
	

}
