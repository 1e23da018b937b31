/*
 * On the first show() only, builds a WebView with JavaScript turned on and a large centered
 * spinner, puts both in the given frame, and loads the mobile server's "mycard_list" page with the
 * session query appended. Through the private WebViewClient, the spinner shows and comes to the
 * front when each page starts and hides when it finishes. Later show() calls do nothing.
 */
package com.syderio.pokerking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syderio.pokerking.api.HoldemServerApi;

public class MycardHold {

	private WebView webView = null;
	private Dialog dialog = null;
	private ProgressBar progressBar;
	final String TAPJOY_OFFERS = "Offers";
	private String offersURL = null;
	private Context activity;
	private FrameLayout mycardView;
	/**
	 * Set before anything is built, so a second show() adds no second WebView to the frame.
	 */
	private boolean showed = false;

	public MycardHold(Context activity, FrameLayout mycardView) {
		this.activity = activity;
		this.mycardView = mycardView;
	}

	/**
	 * Returns null until show() has run.
	 */
	public WebView getWebView() {
		return webView;
	}

	public void show() {
		if (!showed) {
			showed = true;

			// The session string comes right after the '?', so it forms the page's query.
			offersURL = HoldemServerApi.MOBILE_SERVER + "mycard_list?"
					+ HoldemServerApi.getInstance().getSessionUrl();
			webView = new WebView(activity);

			webView.setWebViewClient(new MycardWebViewClient());
			webView.requestFocus(View.FOCUS_DOWN);
			WebSettings webSettings = webView.getSettings();
			// 设置支持Javascript
			webSettings.setJavaScriptEnabled(true);

			progressBar = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleLarge);
			progressBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressParams);

			RelativeLayout layout = new RelativeLayout(activity);
			// -1 is MATCH_PARENT for both width and height; the spinner is added after the
			// WebView, so it draws above it.
			layout.addView(webView, -1, -1);
			layout.addView(progressBar);

			mycardView.addView(layout,
					new FrameLayout.LayoutParams(-1, -1));

			webView.loadUrl(offersURL);
		}
	}

	private class MycardWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			// Brings the spinner back above the web content each time a new page starts, including
			// pages reached from links.
			progressBar.bringToFront();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
