/*
 * Builds a tabbed page of chip-purchase options from server-supplied flags. show() copies the
 * flags from HoldemServerApi, adds one page per enabled option to tabHolder in a fixed order, adds
 * matching bar buttons in the same order, and records each page's tab index in the _*_id fields,
 * which stay -1 for absent pages. Those indexes drive the rest: showView() and selectPage() open
 * the tapjoy or MyCard page, getSelectColor() tints the VIP tab, and onKeyDown() routes Back into
 * a page's web history. PayPal and checkout pages are each wired to a bill object by initPaypal()
 * and initCheckout().
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syderio.pokerking.HoldemApplication;
import com.syderio.pokerking.api.HoldemServerApi;
import com.syderio.pokerking.api.HoldemSocketApi;
import com.syderio.pokerking.billing.PkPaypalBill;
import com.syderio.pokerkingprovip.R;

public class GetChipsTab extends BaseTab {

	private MycardHold mycardHold;
	private TapjoyHold tapjoyHold;
	private PkPaypalBill bill;

	private FrameLayout mycardView;
	private View paypalView;
	private View buyVipView;

	private ProgressBar paypalBar;
	private ProgressBar checkoutBar;
	private FrameLayout tapjoyView;
	private GridView listView;
	private Activity context;

	private boolean showMycard = false;
	private boolean showTapjoy = false;
	private boolean showPaypal = false;
	private boolean showSponsor = true;
	private boolean showCheckout = true;
	private View checkoutView;
	private FrameLayout sponsorView;

	private Button buyVip;
	private Button buyVip2;
	private Button buyVip3;

	/**
	 * Tab index of each page, or -1 while the page is absent. They are set only in show().
	 */
	private int _paypal_id = -1;
	private int _tapjoy_id = -1;
	private int _sponsor_id = -1;
	private int _buyvip_id = -1;
	private int _mycard_id = -1;
	private int _checkout_id = -1;

	public GetChipsTab(Activity context, View activity) {
		super(activity);
		this.context = context;
	}

	@Override
	public void show() {
		super.show();

		HoldemSocketApi.getInst().calShowPaypal();

		showTapjoy = HoldemServerApi.showTapjoy;
		showMycard = HoldemServerApi.showMyCard;
		showSponsor = HoldemServerApi.showSponsor;
		showPaypal = HoldemServerApi.showPaypal;
		showCheckout = HoldemServerApi.showCheckout;

		paypalView = LayoutInflater.from(activity.getContext()).inflate(R.layout.paypal_buy, null);
		buyVipView = LayoutInflater.from(activity.getContext()).inflate(R.layout.buyvip, null);
		tapjoyView = new FrameLayout(activity.getContext());
		sponsorView = new FrameLayout(activity.getContext());

		// Indexes are handed out in the order pages are added. For example, with PayPal and MyCard
		// off and the rest on: checkout 0, tapjoy 1, sponsor 2, buy VIP 3. MyCard is added after
		// the bar buttons but still takes the next index, so it stays last and matches its button.
		int _id = 0;
		if (showPaypal) {
			tabHolder.addView(paypalView);
			_paypal_id = _id++;
		}

		if (showCheckout) {
			// Checkout uses the same layout as the PayPal page, so the progressBar and gridview
			// lookups work on either view.
			checkoutView = LayoutInflater.from(activity.getContext()).inflate(R.layout.paypal_buy, null);
			tabHolder.addView(checkoutView);
			_checkout_id = _id++;
		}

		if (showTapjoy) {
			tabHolder.addView(tapjoyView);
			_tapjoy_id = _id++;
			tapjoyHold = new TapjoyHold(activity.getContext(), tapjoyView);
		}

		if (showSponsor) {
			tabHolder.addView(sponsorView);
			_sponsor_id = _id++;
		}

		// A single buy-VIP page serves both payment methods, so it is added once if either is
		// enabled.
		if (showPaypal || showCheckout) {
			tabHolder.addView(buyVipView);
			_buyvip_id = _id++;
		}

		if (showPaypal) {
			addBarButton(true, R.string.pay_paypal);
		}

		if (showCheckout) {
			addBarButton(true, R.string.pay_checkout);
		}

		if (showTapjoy) {
			addBarButton(false, R.string.pay_tapjoy);
		}

		if (showSponsor) {
			addBarButton(false, R.string.pay_sponsor);
		}

		if (showPaypal || showCheckout) {
			addBarButton(false, R.string.vip);
		}

		if (showMycard) {
			mycardView = new FrameLayout(activity.getContext());
			mycardHold = new MycardHold(activity.getContext(), mycardView);
			tabHolder.addView(mycardView);
			addBarButton(false, R.string.mycard);
			_mycard_id = _id++;
		}

		// When checkout is also shown, the checkout block below binds the VIP buttons and tints
		// the tab instead. initCheckout then runs after initPaypal, and the shared bill and
		// listView fields end up holding the checkout ones.
		if (showPaypal) {
			if (!showCheckout) {
				// The tab widget child at the buy-VIP index is cast to TextView so its label can
				// take the VIP color.
				TextView tp = (TextView) tabWidget.getChildAt(_buyvip_id);
				tp.setTextColor(tp.getResources().getColor(R.color.vipcolor));
				buyVip = (Button) buyVipView.findViewById(R.id.buyVipBtn);
				buyVip2 = (Button) buyVipView.findViewById(R.id.buyVipBtn2);
				buyVip3 = (Button) buyVipView.findViewById(R.id.buyVipBtn3);
			}
			// The bar must be looked up before initPaypal(), which passes it to the bill.
			paypalBar = (ProgressBar) paypalView.findViewById(R.id.progressBar);
			initPaypal();
		}

		if (showCheckout) {
			TextView tp = (TextView) tabWidget.getChildAt(_buyvip_id);
			tp.setTextColor(tp.getResources().getColor(R.color.vipcolor));
			buyVip = (Button) buyVipView.findViewById(R.id.buyVipBtn);
			buyVip2 = (Button) buyVipView.findViewById(R.id.buyVipBtn2);
			buyVip3 = (Button) buyVipView.findViewById(R.id.buyVipBtn3);
			checkoutBar = (ProgressBar) checkoutView.findViewById(R.id.progressBar);
			initCheckout();
		}
		
		// Opens the first page. If PayPal and checkout are both off, that page is tapjoy, and its
		// hold is shown immediately.
		showView(0);
	}

	/**
	 * Binds the PayPal page's grid and progress bar to a new bill and then calls init(). The VIP
	 * buttons are handed over only when checkout is absent; otherwise the checkout bill takes
	 * them. Requires paypalView and paypalBar from show().
	 */
	public void initPaypal() {
		listView = (GridView) paypalView.findViewById(R.id.gridview);
		bill = HoldemApplication.get().createNewBill();
		if(!showCheckout){
			bill.setBuyVip(buyVip);
			bill.setBuyVip2(buyVip2);
			bill.setBuyVip3(buyVip3);
		}
		
		bill.setListView(listView);
		bill.setPaypalBar(paypalBar);
		bill.init();
	}

	/**
	 * Same wiring as initPaypal() for the checkout page. It always takes the VIP buttons, which
	 * show() has already looked up.
	 */
	public void initCheckout() {
		listView = (GridView) checkoutView.findViewById(R.id.gridview);
		bill = HoldemApplication.get().createCheckout();
		bill.setBuyVip(buyVip);
		bill.setBuyVip2(buyVip2);
		bill.setBuyVip3(buyVip3);

		bill.setListView(listView);
		bill.setPaypalBar(checkoutBar);

		bill.init();
	}

	@Override
	protected void selectPage(View view, int index) {
		super.selectPage(view, index);
		showView(index);
	}
	
	
	/**
	 * The flag checks stop an index left over from an earlier show() from reaching a hold that is
	 * not shown now.
	 */
	protected void showView(int index) {
		if (index == _tapjoy_id && showTapjoy) {
			tapjoyHold.show();
		} else if (index == _mycard_id && showMycard) {
			mycardHold.show();
		} else if (index == _sponsor_id && showSponsor) {
			
		}
	}
	
	@Override
	protected int getSelectColor(int index) {
		int color;
		// An id of -1 never matches, and the flags drop an id left from an earlier show(), so the
		// VIP color is used only when the buy-VIP tab exists.
		if (index == _buyvip_id && (showPaypal || showCheckout)) {
			color = activity.getResources().getColor(R.color.vipcolor);
		} else {
			color = super.getSelectColor(index);
		}
		return color;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// On the tapjoy and MyCard pages, Back first steps back through that page's web history,
		// before the base handling. The show flags keep an unset hold from being used.
		if (curChild == _tapjoy_id || curChild == _mycard_id) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (showTapjoy && curChild == _tapjoy_id && tapjoyHold.getWebView() != null && tapjoyHold.getWebView().canGoBack()) {
					tapjoyHold.getWebView().goBack();
				} else if (showMycard && curChild == _mycard_id && mycardHold.getWebView() != null && mycardHold.getWebView().canGoBack()) {
					mycardHold.getWebView().goBack();
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
			} else
				handled = super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

}
