/*
 * Shows a rounded dark bar of up to seven chip buttons, with denominations that start at the first
 * CHIPS_ARRAY entry not below a minimum and stop above a maximum. Tapping a button adds its amount
 * to an attached SliderBar, capped at the maximum. show must be called to lay out and size the
 * bar, and setSliderBar must be called for clicks to take effect.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;

public class SelectAssistBar extends PkContainer implements IEventListener {
	private static final int [] CHIPS_ARRAY = new int [] {
		1, 2, 5,
		10, 20, 25,
		50, 100, 250, 
		500, 1000, 2000,
		5000, 10000, 20000, 
		50000, 100000, 1000000, 
		5000000, 10000000, 50000000
	};
	private int min;
	private int max;
	private SliderBar sliderBar;
	protected float padding = 0;
	public SelectAssistBar(GameUi gameUi) {
		super(gameUi);
		for (int i = 0; i < 7; i++) {
			SelectAssistItem item = new SelectAssistItem(gameUi);
			addChild(item);
			// The bar listens to its own items, so onReceivingEvent sees each item as the current
			// target.
			item.addEventListener("CLICK", this);
		}
		paint.setColor(0xBB000000);
		initpos();
	}
	
	@Override
	public boolean onReceivingEvent(Event event) {
		if ("CLICK".equals(event.getType())) {
			if (event.getCurrentTarget() instanceof SelectAssistItem) {
				if (sliderBar != null) {
					SelectAssistItem item = (SelectAssistItem) event.getCurrentTarget();
					long val = sliderBar.getValue();
					val += item.getAmount();
					// Only the upper bound is enforced here; any CLICK is consumed even without a
					// slider.
					if (val > max) {
						val = max;
					}
					sliderBar.setValue(val);
				}
			}
			return true;
		}
		return false;
	}
	
	public void setSliderBar(SliderBar sliderBar) {
		this.sliderBar = sliderBar;		
	}
	
	public void hide() {
		setVisible(false);
	}
	public void show(int min, int max) {
		this.min = min;
		this.max = max;
		int initVal = 0;
		int idx = -1;
		for (int i = 0; i < CHIPS_ARRAY.length; i++) {
			if (CHIPS_ARRAY[i] >= min) {
				initVal = CHIPS_ARRAY[i];
				idx = i;
				break;
			}
		}
		
		// initVal stays 0 only when every denomination is below min, and then the bar is hidden.
		if (initVal == 0) {
			this.setVisible(false);
			return;
		} else {
			float ix = padding;
			float w = padding;
			float h = 0;
			for (int i = 0; i < 7; i++) {
				SelectAssistItem item = (SelectAssistItem) getChildAt(i);
				// The length test runs first, so the array is never read past its end. Example:
				// min 15 and max 120 start at 20 and show 20, 25, 50 and 100; 250 exceeds max, so
				// the other three are hidden.
				if ((idx + i + 1) > CHIPS_ARRAY.length || CHIPS_ARRAY[i + idx] > max) {
					item.setAmount(0);
					item.setVisible(false);					
				} else {
					item.setVisible(true);
					item.setAmount(CHIPS_ARRAY[idx + i]);
					item.moveToPoint(rect.x + ix, rect.y + padding);
					ix += (item.rect.width + w);
					h = item.rect.height;
				}
			}
			setVisible(true);
			// Drops the gap after the last item. With padding 3 and four items 40 wide: 3 + 4 × 43
			// − 3 + 3 = 175.
			if (ix > padding) {
				ix -= w;
			}
			ix += padding;
			h += padding * 2;
			setSize(ix, h);
		}
	}

	private void initpos() {
		PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();
		switch (resolution) {			
		case SMALL:
			break;
		case MEDIUM:
			break;
		case LARGE:
			padding = 3;
			break;
		case X_LARGE:
			padding = 4;
			break;
		case XX_LARGE:
			padding = 8;
			break;
		}
	}
	
	@Override
	protected void doDraw(Canvas canvas) {
		RectF fRect = new RectF();
		fRect.left = rect.x;
		fRect.top = rect.y;
		fRect.right = rect.getRight();
		fRect.bottom = rect.getBottom();
		canvas.drawRoundRect(fRect, 10, 10, paint);
		super.doDraw(canvas);
	}
	

}
