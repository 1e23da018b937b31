package com.syderio.pokerking;

import android.os.Bundle;

import com.syderio.pokerking.widget.TableTab;
import com.syderio.pokerkingprovip.R;

/**
 * Table list: five pages of tables by stake; TableTab starts the chosen table.
 */
public class HoldemTableActivity extends BaseMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.holdem_tables);
		new TableTab((HoldemApplication) getApplication(), this).show();
	}
}
