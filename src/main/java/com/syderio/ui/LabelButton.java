/*
 * A text-only button: a PkLabel child drawn in one colour when idle and another while pressed.
 * onTouch switches buttonState and dispatches a "CLICK" UiEvent on release, and doDraw reads that
 * state to recolour the label's paint before drawing it.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;

public class LabelButton extends PkGroup {


    private PkLabel label;

    /**
     * Holds BUTTON_STATE_NORMAL or BUTTON_STATE_PRESSED; onTouch sets it and every draw reads it.
     */
    private int buttonState = BUTTON_STATE_NORMAL;
    private int normalColor, pressColor;

    public static final int BUTTON_STATE_NORMAL = 0;

    public static final int BUTTON_STATE_PRESSED = 1;

    private PkButton.OnClickListener clickListener;

    public LabelButton(GameUi gameUi, float w, float h) {
        super(gameUi, w, h);

        /**
         * 初始化文字paint 如果需要改变文字属性 ，可以在外面初始化该变对象属性
         */
        Paint labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(32);
        labelPaint.setTypeface(PkResouceMng.getTypeface());

        label = new PkLabel(gameUi, null, labelPaint, w, h, 3);
        normalColor = Color.WHITE;
        pressColor = Color.argb(0xff, 0xff, 0xc0, 0x00);

        addChild(label);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setStateColor(int normal, int pressed) {
        normalColor = normal;
        pressColor = pressed;

    }

    @Override
    public boolean onTouch(TouchEvent e) {

        // A hidden button consumes nothing, so its touches pass on.
        if (!isVisible)
            return false;

        boolean result = false;
        // A down inside the rect toggles the state, so a second down while still pressed returns
        // it to normal; returning true consumes the event.
        if (rect.contains(e.x, e.y) && (e.action == MotionEvent.ACTION_DOWN)) {

            if (buttonState == BUTTON_STATE_NORMAL) {
                buttonState = BUTTON_STATE_PRESSED;
            } else {
                buttonState = BUTTON_STATE_NORMAL;
            }
            result = true;
        } else if ((buttonState == BUTTON_STATE_PRESSED)
                && (e.action == MotionEvent.ACTION_UP)) {
            buttonState = BUTTON_STATE_NORMAL;
            if (rect.contains(e.x, e.y)) {
                dispatchEvent(new UiEvent("CLICK"));
            }

            result = true;
        }
        return result;
    }

    @Override
    protected void doDraw(Canvas canvas) {
        switch (buttonState) {
            case BUTTON_STATE_NORMAL:
                // 正常
                label.getPaint().setColor(normalColor);
                break;
            case BUTTON_STATE_PRESSED:
                // 按下状态

                label.getPaint().setColor(pressColor);
                break;
            default:
                break;
        }
        label.doDraw(canvas);

    }
}
