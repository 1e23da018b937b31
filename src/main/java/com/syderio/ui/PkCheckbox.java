/*
 * Checkbox that draws one of two bitmaps, picked by the checked flag, with a text label to its
 * right. The label colour follows a separate pressed state driven by touches. A DOWN inside the
 * bounds presses it. The next UP releases it and, when inside, toggles checked, calls the
 * listener, dispatches a CLICK event and plays a click sound.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.PokerSoundMng;

public class PkCheckbox extends PkGroup {
	public static final int BUTTON_STATE_NORMAL = 0;
	public static final int BUTTON_STATE_PRESSED = 1;
	public interface OnClickListener {
		public void onClick(PkCheckbox button);
	}
	private int buttonState = BUTTON_STATE_NORMAL;
	private PkBitmap bgNormal;
	private PkBitmap bgPressed;
	private boolean checked;
	private OnClickListener clickListener;
	private PkLabel mUilabel;
	private int normalColor;
	private int pressColor;
	public PkCheckbox(GameUi gameUi, String backgroundNormal, String backgroundPressed, float width, float height) {
		super(gameUi, width, height);
		touchable = true;
		bgNormal = new PkBitmap(gameUi);
		bgPressed = new PkBitmap(gameUi);
		bgNormal.setBitmap(backgroundNormal, true);
		bgPressed.setBitmap(backgroundPressed, true);
		addChild(bgNormal);
		addChild(bgPressed);
		// Centres the bitmaps vertically using bgNormal's height, e.g. a height of 60 with a 40 px
		// bitmap moves both down by 10.
		float byY = (rect.height - bgNormal.rect.height)/2;
		bgNormal.moveBy(0, byY);
		bgPressed.moveBy(0, byY);
		checked = false;

		Paint pointPaint = new Paint();
		pointPaint.setColor(Color.WHITE);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setAntiAlias(true);
		pointPaint.setTextSize(32);
		// The label starts right of the bitmap and fills the remaining width. Wrapping is turned
		// off, so setLabel leaves the checkbox size as it is by default.
		mUilabel = new PkLabel(gameUi, null, pointPaint, PkLabel.WRAP_CONTENT, rect.height, 3);
		addChild(mUilabel);
		mUilabel.moveBy(bgNormal.rect.width, 0);
		mUilabel.setSize(width - bgNormal.rect.width, height);
		mUilabel.setWrapTextWidth(false);
		normalColor = Color.WHITE;
		pressColor = Color.argb(0xFF, 0xFF, 0xC0, 0x00);

	}
	
	public void setStateColor(int normal, int pressed) {
		this.normalColor = normal;
		this.pressColor = pressed;
	}
	
	public void setLabel(String label) {
		mUilabel.setText(label);
		
		// Only with width wrapping on does the checkbox resize to bitmap width plus label width,
		// at the bitmap's height.
		if (mUilabel.wrapTextWidth) {
			super.setSize(bgNormal.rect.width + mUilabel.rect.width, bgNormal.rect.height);
		}
	}
	
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	
	public void setChecked(boolean checked) {
		// Changes state silently; only a touch release notifies the listener and dispatches CLICK.
		this.checked = checked;
	}

	@Override
	protected void doDraw(Canvas canvas) {
		// Drawn directly rather than through the child loop, so the other background is never
		// painted.
		PkBitmap bg = ((checked) ? bgPressed : bgNormal);
		bg.doDraw(canvas);
		// Label colour reflects the touch press, not the checked state.
		switch (buttonState) {
		case BUTTON_STATE_NORMAL:
			mUilabel.getPaint().setColor(normalColor);
			break;
		case BUTTON_STATE_PRESSED:
			mUilabel.getPaint().setColor(this.pressColor);
			break;
		}
		
		mUilabel.doDraw(canvas);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		boolean eventHandled = false;
		// A DOWN inside the bounds presses the box, even one left pressed by a lost release.
		if(rect.contains(event.x, event.y) && event.action == MotionEvent.ACTION_DOWN) {
			buttonState = BUTTON_STATE_PRESSED;
			eventHandled = true;
		} else if(buttonState == BUTTON_STATE_PRESSED && event.action == MotionEvent.ACTION_UP) {
			buttonState = BUTTON_STATE_NORMAL;
			if(rect.contains(event.x, event.y)) {
				// Toggles before notifying, so the listener and CLICK handlers see the new state.
				this.setChecked(!checked);
				if(clickListener != null) {
					clickListener.onClick(this);
				}
				dispatchEvent(new UiEvent("CLICK"));
				PokerSoundMng.playButtonClick();
			}
			eventHandled = true;
		}
		return eventHandled;
	}
	
}
