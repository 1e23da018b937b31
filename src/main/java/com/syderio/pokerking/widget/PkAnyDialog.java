/*
 * Shows a message dialog whose bottom row holds any number of buttons, each registered with
 * addButton as a label and a Runnable before the dialog is first shown. onCreate sizes a vertical
 * container from the screen and the DialogUtil rates. init then inflates message_dialog3, fills in
 * the title and either the text message or a custom view, and rebuilds the button row from the
 * registered list in insertion order. Every generated button shares this dialog's onClick, which
 * runs the Runnable stored in the button's tag; tapping a button does not close the dialog by
 * itself.
 */
package com.syderio.pokerking.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderio.pokerkingprovip.R;

import java.util.ArrayList;
import java.util.List;

public class PkAnyDialog extends Dialog implements View.OnClickListener {

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

    protected LinearLayout mContent;
    private CharSequence title;
    private CharSequence message;
    private Runnable dismiss;
    private View messageView;

    private float widthRate;
    private float heightRate;
    private float paddRate;
    private float wpaddRate;

    /**
     * Filled by addButton and read once in init, so buttons added after the first show do not
     * appear.
     */
    private List<BtnHold> btns = new ArrayList<BtnHold>();

    public PkAnyDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * A null run is allowed: the button is still drawn, and onClick simply skips it.
     */
    public void addButton(CharSequence label, Runnable run) {
        BtnHold bh = new BtnHold();
        bh.label = label;
        bh.run = run;
        btns.add(bh);
    }

    /**
     * Uses the same sizing as onCreate, applied to the existing layout params; it runs when the
     * container itself is tapped.
     */
    private void changeView() {
        if (mContent != null) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            width = Math.round(width * widthRate);
            height = Math.round(height * heightRate);
            int padding = (int) (display.getWidth() * paddRate);
            int widthPadding = (int) (display.getHeight() * wpaddRate);
            mContent.getLayoutParams().width = width - widthPadding;
            mContent.getLayoutParams().height = height - padding;
            mContent.getParent().requestLayout();
        }
    }

    private void initSize() {
        DialogUtil.DialogRct rct = DialogUtil.getDialogRct();
        widthRate = rct.widthRate;
        heightRate = rct.heightRate;
        paddRate = rct.paddRate;
        wpaddRate = rct.wpaddRate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        initSize();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        width = Math.round(width * widthRate);
        height = Math.round(height * heightRate);
        // Both paddings cross axes: the height loses a share of the display width, and the width
        // loses a share of the display height. With a 1280 by 720 display, paddRate 0.05 and
        // wpaddRate 0.1, the height drops by 64 and the width by 72.
        int padding = (int) (display.getWidth() * paddRate);
        int widthPadding = (int) (display.getHeight() * wpaddRate);

        this.addContentView(mContent, new LinearLayout.LayoutParams(width - widthPadding, height - padding));

        mContent.setClickable(true);
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView();
            }
        });

        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View localView = inflater.inflate(R.layout.message_dialog3, null);
        localView.setLayoutParams(FILL);
        mContent.addView(localView);

        if (title != null) {
            TextView titleTv = (TextView) localView.findViewById(R.id.msg_title);
            titleTv.setText(title);
        }

        if (messageView != null) {
            LinearLayout msgContent = (LinearLayout) localView.findViewById(R.id.contentView);
            // Without a contentView id, the second child of the inflated root is taken as the
            // container, and it must then be a LinearLayout or the cast fails.
            if (msgContent == null) {
                msgContent = (LinearLayout) ((ViewGroup) localView).getChildAt(1);
            }

            msgContent.removeAllViews();
            msgContent.addView(messageView);
        } else {
            TextView msgContent = (TextView) localView.findViewById(R.id.msg_content);
            msgContent.setText(message);
        }

        if (dismiss != null) {
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss.run();
                }
            });
        }

        {
            LinearLayout btnContent  =(LinearLayout) localView.findViewById(R.id.linearLayout1);
            // Clearing the row first drops whatever buttons the layout declares, so only the
            // registered buttons show.
            btnContent.removeAllViews();
            for(BtnHold bh : btns){
                Button btn = new Button(getContext());
                btn.setBackgroundResource(R.drawable.red_state_btn);
                Resources resources = getContext().getResources();
                btn.setTextColor(resources.getColorStateList(R.color.text_color));
                btn.getPaint().setFakeBoldText(true);
                // setTextAppearance is applied after setTextColor, so a text color defined in the
                // btn_red style would replace the color state list set above.
                btn.setTextAppearance(getContext(), R.style.btn_red);
                btn.setText(bh.label);
                // The Runnable rides on the view tag, so the single onClick below can serve every
                // button without a separate listener object per button.
                btn.setTag(bh.run);
                btn.setOnClickListener(this);

                btnContent.addView(btn);
            }
        }

    }

    public LinearLayout getmContent() {
        return mContent;
    }

    public void setmContent(LinearLayout mContent) {
        this.mContent = mContent;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public Runnable getDismiss() {
        return dismiss;
    }

    public void setDismiss(Runnable dismiss) {
        this.dismiss = dismiss;
    }

    public View getMessageView() {
        return messageView;
    }

    public void setMessageView(View messageView) {
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        // A view whose tag is not a Runnable would fail this cast; only the buttons built in init
        // register this listener.
        Runnable r = (Runnable)v.getTag();
        if(r!=null)r.run();
    }

    /**
     * Holds one addButton call until init turns it into a Button.
     */
    private class BtnHold {
        CharSequence label;
        Runnable run;
    }
}
