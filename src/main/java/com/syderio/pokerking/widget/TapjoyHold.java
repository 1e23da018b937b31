/*
 * Embeds the Tapjoy offer wall inside a caller-supplied FrameLayout. show() builds the offers URL
 * from TapjoyConnectCore parameters, creates a WebView with a centered spinner in a
 * RelativeLayout, attaches it and starts the load. The inner client shows the spinner while a page
 * loads and handles every link itself: video links are parsed into key/value pairs and passed to
 * TapjoyVideo, links on the offer server reload in the same WebView, and any other link opens
 * externally. The showed flag lets show() build the view only once per instance, and getWebView()
 * returns null before that. The Context must be an Activity because it is cast when launching
 * external links.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.util.Utils;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyVideo;

import java.util.Hashtable;

public class TapjoyHold {

	final String TAPJOY_OFFERS = "Offers";

	private Context activity = null;
	private WebView webView = null;
	private ProgressBar progressBar;
	private Dialog dialog = null;
	private String offersURL = null;
	private String clientPackage = "";
	private String urlParams = "";
	private String userID = "";

	private FrameLayout tapjoyView;

	/**
	 * Toggles the spinner per page load and decides, by URL prefix or host, where each clicked
	 * link goes.
	 */
	private class TapjoyWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		}

		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);			 
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			TapjoyLog.i(TAPJOY_OFFERS, "URL = [" + url + "]");



			if (url.startsWith("tjvideo://")) { // video
				Hashtable<String, String> map = new Hashtable<String, String>();

				int idx = 0;
				idx = url.indexOf("://");
				idx += "://".length();

				int state = 0;
				String k = "";
				String v = "";
				while (idx < url.length() && idx != -1) {
					char ch = url.charAt(idx);

					if (state == 0) {
						if (ch == '=') {
							state = 1;

							k = Uri.decode(v); 
							v = "";
						} else {
							v += ch;
						}
					} else if (state == 1) {
						if (ch == '&') {
							state = 0;

							v = Uri.decode(v);
							TapjoyLog.i(TAPJOY_OFFERS, "k:v: " + k + ", " + v);

							map.put(k, v);

							v = "";
						} else {
							v += ch;
						}
					}			
					idx++;
				}

				// The last pair has no trailing '&', so it is stored here; a last pair with an
				// empty value is dropped.
				if (state == 1 && v.length() > 0) {
					v = Uri.decode(v); 
					TapjoyLog.i(TAPJOY_OFFERS, "k:v: " + k + ", " + v);

					map.put(k, v);
				}


				// Keys missing from the link come back null and are passed to startVideo as null.
				String videoID = map.get("video_id");
				String currencyAmount = map.get("amount");
				String currencyName = map.get("currency_name");
				String clickURL = map.get("click_url");
				String webviewURL = map.get("video_complete_url");

				TapjoyLog.i(TAPJOY_OFFERS, "videoID: " + videoID);
				TapjoyLog.i(TAPJOY_OFFERS, "currencyAmount: " + currencyAmount);
				TapjoyLog.i(TAPJOY_OFFERS, "currencyName: " + currencyName);
				TapjoyLog.i(TAPJOY_OFFERS, "clickURL: " + clickURL);
				TapjoyLog.i(TAPJOY_OFFERS, "webviewURL: " + webviewURL);

				TapjoyVideo tapjoyVideo = TapjoyVideo.getInstance();
				// On failure an alert is shown instead; any exception from show() is logged rather
				// than thrown out of the client.
				if (tapjoyVideo.startVideo(videoID, currencyName,
						currencyAmount, clickURL, webviewURL)) {
					TapjoyLog.i(TAPJOY_OFFERS, "VIDEO");
				} else {
					TapjoyLog.e(TAPJOY_OFFERS, "Unable to play video: " + videoID);
					dialog = new AlertDialog.Builder(activity).setTitle("").setMessage("Unable to play video.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public  void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
					try
					{
						dialog.show();
					}
					catch (Exception e)
					{
						TapjoyLog.e(TAPJOY_OFFERS, "e: " + e.toString());
					}
				}

			} else if (url.contains("ws.tapjoyads.com")) {			
				TapjoyLog.i(TAPJOY_OFFERS, "Open redirecting URL = [" + url + "]");
				view.loadUrl(url);
			} else {
				// Open this URL in a separate browser
				TapjoyLog.i(TAPJOY_OFFERS, "Opening URL in new browser = [" + url + "]");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				Utils.startActivity((Activity)activity, intent);
			}	    

			// Returning true stops the WebView from navigating by itself, so only the explicit
			// loadUrl above changes its page.
			return true;
		}
	}

	public TapjoyHold(Context c, FrameLayout view){
		activity = c;
		tapjoyView = view;
	}

	public WebView getWebView(){
		return webView;
	}

	private boolean showed;
	
	/**
	 * Guarded by showed, so a second call neither adds another layout nor reloads the page.
	 */
	public void show() {
		if (showed){
			return;
		}
		showed = true;
		// Initializes Tapjoy first when TapjoyConnectCore has no context yet, since the URL
		// parameters below are read from it.
		if (TapjoyConnectCore.getContext() == null){
			HoldemApplication.initTapjoyOnce();
		}
		// Initialize URL params
		urlParams = TapjoyConnectCore.getURLParams();
		userID = TapjoyConnectCore.getUserID();

		urlParams += "&publisher_user_id=" + userID;

		// Off wifi with the video cache enabled, only the listed video ids are requested; on wifi
		// or without the cache, all videos are requested.
		if (TapjoyConnectCore.isVideoEnabled()) {
			if (!TapjoyConnectCore.getConnectionType().equals("wifi") && TapjoyConnectCore.isVideoCacheEnabled()) {
				urlParams += "&video_offer_ids=" + TapjoyConnectCore.getVideoIDs();
			} else {
				urlParams += "&all_videos=true";
			}
			TapjoyLog.i(TAPJOY_OFFERS, "getVideoIDs: [" + TapjoyConnectCore.getVideoIDs() + "]");
		}

		TapjoyLog.i(TAPJOY_OFFERS, "urlParams: [" + urlParams + "]");

		// Create the URL for the webview		    
		offersURL = "https://ws.tapjoyads.com/get_offers/webpage?" + urlParams;
		// Only spaces are percent-encoded; other characters in the parameters pass through
		// unchanged.
		offersURL = offersURL.replaceAll(" ", "%20");

		// Get the company's package for this app		
		clientPackage = TapjoyConnectCore.getClientPackage();

		TapjoyLog.i(TAPJOY_OFFERS, "clientPackage: [" + clientPackage + "]");

		// Set-up the content view
		webView = new WebView(activity);
		webView.setWebViewClient(new TapjoyWebViewClient());

		// Set focus on the webview
		webView.requestFocus(View.FOCUS_DOWN);

		// The offers page needs JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//Loading UI
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
		// The spinner is added to the layout after the WebView so it draws above it; onPageStarted
		// also brings it to the front on each load.
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);

		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(progressBar);
		// Attach the offers view
		tapjoyView.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		webView.loadUrl(offersURL);
		TapjoyLog.i(TAPJOY_OFFERS, "Opening URL = [" + offersURL + "]");	
	}

}
