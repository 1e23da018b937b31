/*
 * Builds a bar for picking an amount. It holds a title label, a value label, a slider, and OK and
 * Cancel buttons in one container. The constructor creates the labels and buttons and sizes the
 * container. It then lets initpos create the slider and lay everything out from the container's
 * width and height, and finally subscribes to the slider and both buttons. Slider moves refresh
 * the value label with a dollar-prefixed amount, and button clicks are re-dispatched from the bar
 * as CANCEL or FINISHED events; the chosen amount is read back through getValue.
 */
package com.syderio.ui;

import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.common.PKUtils;
import com.syderio.pokerengin.R;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.I18NUtil;

public class SliderBar extends PkContainer implements IEventListener {

    private Slider slider;
    /**
     * min and max keep the range last passed to setDiff; in the shown code they are only written,
     * never read.
     */
    protected double min;
    protected double max;

    private PkLabel mUiTitel;
    private PkLabel mUiValue;
    private PkButton mOk;
    private PkButton mCancel;

    public SliderBar(GameUi gameUi, float w, float h) {
        super(gameUi);
        paint.setColor(Color.RED);

        Paint titelPaint = new Paint();
        titelPaint.setColor(Color.argb(255,255,192,0));
        titelPaint.setStyle(Paint.Style.FILL);
        titelPaint.setFakeBoldText(true);
        titelPaint.setAntiAlias(true);
        titelPaint.setTextSize(32);
        mUiTitel = new PkLabel(gameUi,null,titelPaint,PkLabel.WRAP_CONTENT,h,3);

        Paint valuePaint = new Paint();
        valuePaint.setColor(Color.WHITE);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setFakeBoldText(true);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(32);
        mUiValue = new PkLabel(gameUi,null,valuePaint,PkLabel.WRAP_CONTENT,h,6);

        mCancel = new PkButton(gameUi,"button_cancel","button_cancel_pressed");

        // The size must be set before initpos, because every offset and the slider's size are
        // derived from rect.width and rect.height.
        this.setSize(w, h);
        this.addChild(mUiTitel);
        this.addChild(mUiValue);
        this.addChild(mCancel);

        mOk = new PkButton(gameUi,"button_ok","button_ok_pressed");
        this.addChild(mOk);

        // initpos also creates the slider, so it must run before the slider listener is registered
        // below.
        this.initpos();

        slider.addEventListener("SLIDER_CHANGE", this);
        mCancel.addEventListener("CLICK",this);
        mOk.addEventListener("CLICK",this);
    }

    /**
     * The parameters come max first; the range is forwarded to the slider and mirrored into the
     * min and max fields.
     */
    public void setDiff(double max,double min){
        slider.setDiff(max, min);
        this.min = min;
        this.max = max;
    }

    public void setValue(long value){
        slider.setValue(value);
    }

    /**
     * The slider value is a double, and the cast truncates it toward zero, so 99.9 reads as 99.
     */
    public long getValue(){
        return (long)slider.getValue();
    }

    @Override
    public boolean onReceivingEvent(Event e) {
        boolean isHandle = false;
        if ("SLIDER_CHANGE".equals(e.getType())) {
            Slider.SliderEvent event = (Slider.SliderEvent)e;
            // The new slider value is truncated to long before formatCoin formats it, and a dollar
            // sign is prepended.
            mUiValue.setText("$"+PKUtils.formatCoin((long)event.newValue));
            isHandle = true;
        } else if ("CLICK".equals(e.getType())) {
            // The clicked button is recognised by comparing the event's current target by
            // identity.
            if (mCancel == e.getCurrentTarget()) {
                this.dispatchEvent(new UiEvent("CANCEL"));
            } else if (mOk == e.getCurrentTarget()) {
                this.dispatchEvent(new UiEvent("FINISHED"));
            }
        }
        return isHandle;
    }

    private void initpos(){
        PkResouceMng.ScreenResolution res = PkResouceMng.getInst().getScreenRes();
        float nDisSlider2Btn = 10;
        // Only the LARGE, X_LARGE and XX_LARGE resolutions create the slider and move the buttons,
        // and all three do it identically; any other value leaves slider unassigned.
        switch (res) {
            case LARGE: {
                mUiTitel.getPaint().setTextSize(32);
                mUiValue.getPaint().setTextSize(32);
                // For a 1000 by 80 bar, the slider is 500 wide and full height and is shifted 360
                // right. Cancel is shifted 50 right and down by (80 minus its height)/2, which
                // centres it vertically. OK is shifted so that its right edge lands at 950.
                slider = new Slider(gameUi, rect.width * 0.5f, rect.height);
                this.addChild(slider);
                slider.moveBy(rect.width * 0.36f, 0);
                mCancel.moveBy(rect.width*0.05f, (rect.height-mCancel.rect.height)/2);
                mOk.moveBy(rect.width*0.95f - mOk.rect.width, (rect.height-mOk.rect.height)/2);
            }
            break;
            case X_LARGE: {
                mUiTitel.getPaint().setTextSize(32);
                mUiValue.getPaint().setTextSize(32);
                slider = new Slider(gameUi, rect.width * 0.5f, rect.height);
                this.addChild(slider);
                slider.moveBy(rect.width * 0.36f, 0);
                mCancel.moveBy(rect.width*0.05f, (rect.height-mCancel.rect.height)/2);
                mOk.moveBy(rect.width*0.95f - mOk.rect.width, (rect.height-mOk.rect.height)/2);
            }
            break;
            case XX_LARGE: {
                mUiTitel.getPaint().setTextSize(32);
                mUiValue.getPaint().setTextSize(32);
                slider = new Slider(gameUi, rect.width * 0.5f, rect.height);
                this.addChild(slider);
                slider.moveBy(rect.width * 0.36f, 0);
                mCancel.moveBy(rect.width*0.05f, (rect.height-mCancel.rect.height)/2);
                mOk.moveBy(rect.width*0.95f - mOk.rect.width, (rect.height-mOk.rect.height)/2);
            }
            break;
            default:
                break;
        }

        // 标签位置依赖于上面按屏幕大小布置好的按钮
        this.mUiTitel.setText(I18NUtil.s(R.string.gametable_cmd_buyin));
        // The title starts 10 units past Cancel's right edge, level with the bar's top. The value
        // label follows 10 units after the title's right edge, so its position depends on the
        // width of the title text.
        mUiTitel.moveToPoint(mCancel.rect.getRight()+nDisSlider2Btn,rect.y);
        mUiValue.moveToPoint(mUiTitel.rect.getRight()+10,rect.y);
    }

    /**
     * The title wraps its content, so new text changes its width; the value label is moved again
     * to stay 10 units past it.
     */
    public void setLabel(String label) {
        mUiTitel.setText(label);
        mUiValue.moveToPoint(mUiTitel.rect.getRight()+10,rect.y);
    }

}
