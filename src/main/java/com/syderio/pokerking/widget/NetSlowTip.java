/*
 * Builds a horizontal strip that tells the user the network is slow. It shows a small spinner
 * followed by a text label read from string resources, both over the slow_tip drawable background.
 */
package com.syderio.pokerking.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

public class NetSlowTip extends LinearLayout {

    private ProgressBar slowBar;
    private TextView slowText;

    public NetSlowTip(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        init();
    }

    private void init(){
        this.setBackgroundResource(R.drawable.slow_tip);
        slowBar = new ProgressBar(getContext(),null, android.R.attr.progressBarStyleSmall);
        this.addView(slowBar);

        slowText = new TextView(getContext());
        slowText.setText(Utils.getString(R.string.slow_network));
        // The 4-pixel left padding keeps the text off the spinner, because the row adds no other
        // spacing between its two children.
        slowText.setPadding(4,0,0,0);
        this.addView(slowText);

    }


}
