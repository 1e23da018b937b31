/*
 * Shows the server's PayPal purchase page in a WebView for the item id from the launching intent,
 * with session parameters appended. The progress bar hides when a page finishes loading. A URL
 * containing "/notify/cancel/" acts like a back press. Back walks the web history first and then
 * returns to GetChipsActivity.
 */
package com.syderio.pokerking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;

public class PaypalActivity extends BaseMainActivity {
	private WebView _webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stops here if the base class's onCreate has already finished the activity, so no layout
		// or WebView is built.
		if (isFinishing()) return;
		
		setContentView(R.layout.paypal_go);
		ViewGroup vg = (ViewGroup) findViewById(R.id.contentView);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		final Intent intent = this.getIntent();
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
		_webView = new WebView(this);
		vg.addView(_webView, layoutParams);

        // settings of the webview
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebViewClient(new WebViewClient() {
			
        	// Logs every URL. Returning false lets the WebView load it itself, and a cancel URL
        	// additionally triggers onBackPressed.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.i("GetChips", url);
        		if (url.contains("/notify/cancel/")) {
        			onBackPressed();
        		}
        		return false;
        	}
        	
        	public void onPageFinished(WebView view, String url) {
	            pb.setVisibility(View.GONE);
	        }
        });

        // The URL is the mobile server base plus "paypalbuy/", the item id, and the session query
        // after "?".
        _webView.loadUrl(HoldemServerApi.getInstance().getMobileServer() +
            "paypalbuy/" + intent.getStringExtra("id") + "?" + HoldemServerApi.getInstance().getSessionUrl());

        _webView.requestFocus(View.FOCUS_DOWN);
	}
	
	@Override
	public void onBackPressed() {
		// Steps back through the pages visited inside the WebView before leaving the screen.
		if (_webView.canGoBack()) {
			_webView.goBack();
		} else {
			goBack();
		}
	}
	
	@Override
	public void onBackClick(View view) {
		goBack();
	}
	
	/**
	 * Always returns to the chip purchase screen and closes this one with a fade.
	 */
	private void goBack() {
		Utils.startActivity(this, GetChipsActivity.class);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
