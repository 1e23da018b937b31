package com.syderio.pokerking.widget;

import android.widget.Button;

/**
 * A content view whose buttons a dialog or overlay moves into its own button row.
 */
public interface OptionButton {
	Button[] getButtons();
}
