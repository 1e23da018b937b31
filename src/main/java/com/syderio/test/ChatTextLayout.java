package com.syderio.test;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syderio.network.TXSocketManager;
import com.syderio.pokerking.util.Utils;

/**
 * Chat layer of the table: the log of the table's chat lines and an input line whose text is sent
 * to the table.
 */
public class ChatTextLayout extends TableOverlay {
	private TextView text;
	private EditText input;

	public ChatTextLayout(Activity activity) {
		super(activity, R.layout.chattext);
		text = (TextView) findViewById(R.id.chatview_text);
		input = (EditText) findViewById(R.id.chatview_input);
		findViewById(R.id.chatview_button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String line = input.getText().toString().trim();
				if (line.length() > 0) {
					TXSocketManager.getInstance().speak(line);
					input.setText("");
				}
			}
		});
	}

	public void appearChatTextLayout() {
		appear();
	}

	public void disappearChatTextLayout() {
		close();
	}

	@Override
	public void close() {
		super.close();
		Utils.hideSoftInput(activity);
	}

	/**
	 * Adds one line at the end of the log and scrolls to it.
	 */
	public void appendChatText(CharSequence line) {
		if (text.length() > 0) {
			text.append("\n");
		}
		text.append(line);
		final ScrollView scroll = (ScrollView) text.getParent();
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
