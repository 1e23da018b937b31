/*
 * Shows a custom view inside a dialog sized from the screen and the rates returned by
 * DialogUtil.getDialogRct, without subtracting any padding. The view given to setMessageView is
 * placed to fill the layout's content container. When that view is an OptionButton, its buttons
 * are moved into the layout's button row, ahead of whatever is already there. The only visible
 * built-in button is yes, which dismisses the dialog. setMessageView and setDismiss must be called
 * before the first show, because onCreate reads them then.
 */
package com.syderio.pokerking.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syderio.pokerkingprovip.R;

public class PKWrapViewDialog extends Dialog{

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {40, 30};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

    protected LinearLayout mContent;
    private Runnable dismiss;
    private View messageView;

    private float widthRate;
    private float heightRate;
    private float paddRate;
    private float wpaddRate;


    public PKWrapViewDialog(Context context) {
        super(context, R.style.dialog);

    }

    private void initSize(){
        DialogUtil.DialogRct rct = DialogUtil.getDialogRct();
        widthRate = rct.widthRate;
        heightRate = rct.heightRate;
        paddRate = rct.paddRate;
        wpaddRate = rct.wpaddRate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent =new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        initSize();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        width = Math.round(width*widthRate);
        height = Math.round(height*heightRate);
        // Example: on a 1280 by 720 display with widthRate 0.8 and heightRate 0.9, the container
        // is 1024 by 648 pixels.
        this.addContentView(mContent, new LinearLayout.LayoutParams(width, height));

        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup localView = (ViewGroup)inflater.inflate(R.layout.message_dialog2, null);
        localView.setLayoutParams(FILL);
        mContent.addView(localView);

        LinearLayout msgContent = (LinearLayout) localView.findViewById(R.id.contentView);
        msgContent.removeAllViews();
        // messageView is required here: unlike the other dialogs there is no text fallback, and
        // ViewGroup rejects a null child.
        msgContent.addView(messageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if(messageView instanceof OptionButton){
            LinearLayout opView = (LinearLayout) localView.findViewById(R.id.btnContainer);
            OptionButton op = (OptionButton)messageView;
            Button btns[] = op.getButtons();
            int len = btns.length;

            // Walking backwards and inserting each button at index 0 keeps the array order. For
            // buttons A, B, C the inserts give C, then B C, then A B C, all placed before the
            // container's earlier children.
            for(int i = len-1 ; i > -1 ; i--){
                Button bt = btns[i];
                // A view can have only one parent, so a button still attached to the OptionButton
                // is detached first; otherwise addView would throw.
                if(bt.getParent()!=null)
                    ((ViewGroup)bt.getParent()).removeView(bt);
                opView.addView(bt,0);
            }
        }

        Button yesBtn  =(Button) localView.findViewById(R.id.msg_yes);
        Button noBtn  =(Button) localView.findViewById(R.id.msg_no);
        noBtn.setVisibility(View.GONE);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(dismiss!=null){
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss.run();
                }
            });
        }
    }

    public LinearLayout getmContent() {
        return mContent;
    }

    public void setmContent(LinearLayout mContent) {
        this.mContent = mContent;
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
}
