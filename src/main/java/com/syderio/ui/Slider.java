/*
 * A horizontal slider made of a stretched track bitmap and a draggable button. Dragging maps the
 * button's offset along the track to a value between min and max. setValue clamps the value and
 * moves the button. When the value changes, it snaps the value down to a step multiple above min
 * and dispatches a SliderEvent carrying the old and new values.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.UIUtil;

public class Slider extends PkGroup{
	private double max = 100, min = 0, step = 0, value = 0;
	private Bitmap mLine;
	private PkBitmap btn;
	private float offsetX;
	private boolean pressed = false;
	private Rectangle lineRect;
	public static class SliderEvent extends UiEvent {
		public final static String SLIDER_CHANGE = "SLIDER_CHANGE";
		public SliderEvent () {
			super(SLIDER_CHANGE);
		}
		public double newValue;
		public double oldValue;
	}
	
	public Slider(GameUi gameUi, float width, float height) {
		super(gameUi);
		this.touchable = true;
		setSize(width, height);
		mLine = PkResouceMng.getInst().getResBitmap("slider_line", true);
		btn = new PkBitmap(gameUi);
		btn.setAnchor(3);
		btn.setBitmap("button_slider", true);
		lineRect = new Rectangle();
		
		addChild(btn);
		btn.moveBy(btn.rect.width / 2, (this.rect.height - btn.rect.height) / 2);
	}
	
	/**
	 * The step defaults to the table's small blind.
	 */
	public void setDiff(double max, double min) {
		setDiff(max, min, gameUi.getTableData().baseSmallBlind);
	}
	
	public void setDiff(double max, double min, double step) {
		if (min > max) {
			throw new RuntimeException("Max must great than min.");
		} else {
			this.max = max;
			this.min = min;
			// A step of 0 or less becomes 1; the current value is then reapplied so it is clamped
			// to the new range.
			this.step = (step <= 0 ? 1 : step);
		}
		setValue(value);
	}

	public void setValue(double value) {
		if (value > max) {
			value = max;
		} else if (value < min) {
			value = min;
		}
		
		double d = max - min;
		// A range of one value puts the button at the end of the track.
		double d2 = d == 0 ? 1 : (value - min) / d;
		// The track is inset by half a button on each side, so the button's centre can travel its
		// whole width.
		lineRect.setRectangle(rect.x + btn.rect.width / 2, rect.y + rect.height/2, rect.width - this.btn.rect.width, this.mLine.getHeight());
		// The button is placed from the clamped value before snapping, e.g. min 10, max 110 and
		// value 55 put it at 45% of the track.
		btn.moveToPoint(lineRect.x - btn.rect.width / 2 + (float)d2 * lineRect.width, btn.rect.y);
		if (value != this.value) {
			// Endpoints are left unsnapped; with step 20, 55 becomes 55 − 5 = 50. The change test
			// above compares the value before snapping.
			if (value < max && value > min && ((value - min) % step) != 0) {
				value -= (value - min) % step;
			} 
			if (value < min) {
				value  = min;
			}
			SliderEvent evt = new SliderEvent();
			evt.newValue = value;			
			evt.oldValue = this.value;
			
			this.value = value;
			this.dispatchEvent(evt);
		}
	}
	
	public double getValue() {
		return this.value;
	}
	
	@Override
	protected void doDraw(Canvas canvas) {
		lineRect.setRectangle(rect.x + btn.rect.width / 2, rect.y + rect.height/2, rect.width - this.btn.rect.width, this.mLine.getHeight());
		UIUtil.drawStreachedImage(canvas, mLine, 0, 0, this.mLine.getWidth(), this.mLine.getHeight()
				,lineRect.x, lineRect.y, lineRect.width, lineRect.height, paint);
		btn.onDraw(canvas);
	}
	

	@Override
	public boolean onTouch(TouchEvent event) {
		float x = event.x + offsetX;
		if (btn.rect.contains(event.x, event.y)) {
			if (event.action == MotionEvent.ACTION_DOWN) {
				pressed = true;
				// Remembers where on the button the finger landed, so the drag keeps that grip.
				offsetX = this.btn.rect.x - event.x;
			}
		} else {
			if (event.action == MotionEvent.ACTION_DOWN) {
				pressed = false;
			}
		}
		// Touches that did not start on the button return false.
		if (!pressed ) {
			return false;
		} else {
			if (event.action == MotionEvent.ACTION_MOVE) {
				float ix = 0;
				if (x < this.lineRect.x - btn.rect.width / 2) {
					ix = this.lineRect.x - btn.rect.width / 2;
				} else {
					ix = x;
				}
				if (x > this.lineRect.getRight() - btn.rect.width / 2) {
					ix = this.lineRect.getRight() - btn.rect.width / 2;
				}
				btn.moveToPoint(ix, btn.rect.y);
				// Fraction of the track: the left limit gives 0 and the right limit gives 1.
				// Within 1% of either end it snaps, so for a range of 0–1000 a fraction of 0.995
				// gives 1000.
				float w = (ix -this.lineRect.x + this.btn.rect.width / 2) / this.lineRect.width;
				if (w > 0.99) {
					w = 1;
				} else if (w < 0.01){
					w = 0;
				}
				double d = max - min;
				double v = w * d + min;
				this.setValue(v);
			} else if (event.action == MotionEvent.ACTION_UP){
				pressed = false;
			}
		}
		return true;
	}
	

}
