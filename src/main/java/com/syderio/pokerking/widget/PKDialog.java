/*
 * Shows a modal message box whose title, message text or custom view, button labels and callbacks
 * are all set through setters before the dialog is first shown. onCreate sizes a vertical content
 * container from the screen size and the rates returned by DialogUtil.getDialogRct. init then
 * inflates the message layout into that container and wires the buttons. The yes button dismisses
 * and runs yesCk; the no button appears only when cancelCk is set, and it cancels before running
 * that callback. changeView recomputes the same size whenever the container itself is tapped.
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
import android.widget.TextView;

import com.syderio.pokerkingprovip.R;

public class PKDialog extends Dialog{

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

    protected LinearLayout mContent;
    private CharSequence title;
    private CharSequence noLabel;
    private CharSequence yesLabel;
    private CharSequence message;
    private Runnable yesCk;
    private Runnable cancelCk;
    private Runnable dismiss;
    private View messageView;

    private float widthRate;
    private float heightRate;
    private float paddRate;
    private float wpaddRate;


    public PKDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Repeats the size arithmetic of onCreate and writes the result into the container's existing
     * layout params. It then asks the parent to lay out again so the new size takes effect.
     */
    private void changeView(){
        if(mContent!=null){
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            width = Math.round(width*widthRate);
            height = Math.round(height*heightRate);
            int padding = (int)(display.getWidth()*paddRate);
            int widthPadding = (int)(display.getHeight()*wpaddRate);
            // The padding taken off the width comes from the display height, and the padding taken
            // off the height comes from the display width, exactly as in onCreate.
            mContent.getLayoutParams().width = width-widthPadding;
            mContent.getLayoutParams().height = height-padding;
            mContent.getParent().requestLayout();
        }
    }

    private void initSize(){
        DialogUtil.DialogRct rct = DialogUtil.getDialogRct();
        widthRate = rct.widthRate;
        heightRate = rct.heightRate;
        paddRate = rct.paddRate;
        wpaddRate = rct.wpaddRate;
    }

    /**
     * Runs on the first show, so every setter below must be called before then; values set later
     * are not read again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent =new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        initSize();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Example: with widthRate 0.8, heightRate 0.9, paddRate 0.05 and wpaddRate 0.1 on a 1280
        // by 720 display, width is 1024 minus 72, giving 952, and height is 648 minus 64, giving
        // 584.
        width = Math.round(width*widthRate);
        height = Math.round(height*heightRate);
        int padding = (int)(display.getWidth()*paddRate);
        int widthPadding = (int)(display.getHeight()*wpaddRate);

        this.addContentView(mContent, new LinearLayout.LayoutParams(width-widthPadding, height-padding));

        // Making the container clickable lets taps that reach the container itself, rather than a
        // child, re-run changeView.
        mContent.setClickable(true);
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView();
            }
        });

        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View localView = inflater.inflate(R.layout.message_dialog_xxxx, null);
        localView.setLayoutParams(FILL);
        mContent.addView(localView);

        if(title!=null){
            TextView titleTv = (TextView) localView.findViewById(R.id.msg_title);
            titleTv.setText(title);
        }

        // A custom view replaces all children of the contentView container. When the layout has no
        // such container, the msg_content text view is removed from its parent, and the custom
        // view is appended at the end of that parent rather than at the text view's old position.
        if(messageView!=null){
            LinearLayout msgContent = (LinearLayout) localView.findViewById(R.id.contentView);
            if(msgContent != null){
                msgContent.removeAllViews();
                msgContent.addView(messageView);
            }else{
                TextView msgContent2 = (TextView) localView.findViewById(R.id.msg_content);
                ViewGroup vg = (ViewGroup)msgContent2.getParent();
                if(vg!=null){
                    vg.removeView(msgContent2);
                    vg.addView(messageView);
                }
            }
        }else{
            // With no custom view, the plain message goes into msg_content; a null message leaves
            // that text empty.
            TextView msgContent = (TextView) localView.findViewById(R.id.msg_content);
            msgContent.setText(message);
        }

        // The listener is registered only when a callback exists. Because cancel also dismisses
        // the dialog, this callback fires after the yes button, the no button and any other
        // dismissal.
        if(dismiss!=null){
            this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss.run();
                }
            });
        }

        Button yesBtn  =(Button) localView.findViewById(R.id.msg_yes);
        Button noBtn  =(Button) localView.findViewById(R.id.msg_no);

        if(yesLabel!=null){
            yesBtn.setText(yesLabel);
        }

        if(noLabel!=null){
            noBtn.setText(noLabel);
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running yesCk, so the callback runs while the dialog is already
                // closing.
                dismiss();
                if(yesCk!=null)yesCk.run();
            }
        });

        if(cancelCk!=null){
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PKDialog.this.cancel();
                    cancelCk.run();
                }
            });
        }else{
            // Without a cancel callback there is no second button at all, and GONE also frees the
            // space it took.
            noBtn.setVisibility(View.GONE);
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

    public Runnable getYesCk() {
        return yesCk;
    }

    public void setYesCk(Runnable yesCk) {
        this.yesCk = yesCk;
    }

    public Runnable getCancelCk() {
        return cancelCk;
    }

    public void setCancelCk(Runnable cancelCk) {
        this.cancelCk = cancelCk;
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

    public CharSequence getYesLabel() {
        return yesLabel;
    }

    public void setYesLabel(CharSequence yesLabel) {
        this.yesLabel = yesLabel;
    }

    public CharSequence getNoLabel() {
        return noLabel;
    }

    public void setNoLabel(CharSequence noLabel) {
        this.noLabel = noLabel;
    }
}
