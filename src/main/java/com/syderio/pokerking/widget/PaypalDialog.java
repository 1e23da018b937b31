package com.syderio.pokerking.widget;

import android.content.Context;
import android.content.Intent;

import com.syderio.pokerking.PaypalActivity;

/** Opens the PayPal page of one offer (PaypalActivity, extra "id" = the offer id). */
public class PaypalDialog {
	private final Context context;
	private String payId;

	public PaypalDialog(Context context) {
		this.context = context;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public void show() {
		context.startActivity(new Intent(context, PaypalActivity.class).putExtra("id", payId));
	}
}
