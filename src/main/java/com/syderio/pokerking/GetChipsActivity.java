package com.syderio.pokerking;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.syderio.pokerking.widget.GetChipsTab;
import com.syderio.pokerkingprovip.R;

/**
 * The pay tabs of GetChipsTab as a screen. Keys go to the tab first, so Back steps back in its web
 * pages before leaving.
 */
public class GetChipsActivity extends BaseMainActivity {
	private GetChipsTab tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		View root = LayoutInflater.from(this).inflate(R.layout.get_chips, null);
		setContentView(root);
		tab = new GetChipsTab(this, root);
		tab.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return tab.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
