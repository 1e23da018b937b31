/*
 * Drives a tab bar of text labels over a HorizontalPager and moves a selector image under the
 * chosen label with a matrix animation. show must run first: it looks up the bar, pager and
 * selector in the given view and registers for screen switches. addBarButton then appends labels
 * tagged with their index. A click on a label switches the pager, and a swipe reported through
 * onScreenSwitched selects the matching label, so both paths end in selectPage.
 */
package com.syderio.pokerking.widget;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderio.pokerkingprovip.R;

public class BaseTab implements HorizontalPager.OnScreenSwitchListener, View.OnClickListener {
	protected LinearLayout tabWidget;
	protected HorizontalPager tabHolder;
	protected ImageView tabSelector;
	protected View activity;

	public BaseTab(View activity) {
		this.activity = activity;
	}

	public void show() {
		tabSelector = (ImageView) activity
				.findViewById(R.id.TabSelector);
		tabWidget = (LinearLayout) activity
				.findViewById(R.id.TabWidget);
		tabHolder = (HorizontalPager) activity
				.findViewById(R.id.TabHolder);
		tabHolder.setOnScreenSwitchListener(this);
		initSelector();
	}

	/**
	 * Width 0 with weight 1 gives each label an equal share of the bar; the index stored as tag is
	 * used as the pager screen number, so labels must be added in screen order.
	 */
	protected void addBarButton(boolean select, int textId) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;

		TextView tv = new TextView(tabWidget.getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setText(textId);
		tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tv.setFocusable(true);
		tv.setOnClickListener(this);
		tabWidget.addView(tv, params);
		int p = tabWidget.getChildCount() - 1;
		tv.setTag(p);
		tv.getPaint().setFakeBoldText(true);
		if (select) {
			tv.setTextColor(activity.getResources().getColor(
					R.color.red));
		}
	}

	protected void initSelector() {
		tabSelector.clearAnimation();
		tabWidget.requestLayout();
		// Posted so the bar's size is read after layout, which also counts labels added right
		// after show.
		tabWidget.post(new Adjusted());
	}

	protected class Adjusted implements Runnable {
		public void run() {
			Rect scrap = new Rect();
			tabWidget.getHitRect(scrap);

			// Example: a 480-pixel bar with 4 labels gives a selector 120 pixels wide and as tall
			// as the bar.
			int width = scrap.right - scrap.left;
			int wc = tabWidget.getChildCount();
			width = width / wc;
			int height = scrap.bottom - scrap.top;

			tabSelector.setLayoutParams(new FrameLayout.LayoutParams(
					width, height));
		}
	};

	public void onClick(View v) {

		int p = (Integer) v.getTag();
		if (tabHolder.getCurrentScreen() != p) {
			tabHolder.setCurrentScreen(p, true);
			selectPage(v, p);
		}
	}

	/**
	 * Last screen reported by the pager, so a repeated report for the same screen does not restart
	 * the animation.
	 */
	protected int curChild;

	public void onScreenSwitched(int screen) {
		if (screen != curChild) {
			View v = tabWidget.getChildAt(screen);
			selectPage(v, screen);
		}
		curChild = screen;
	}

	protected void selectPage(View v, int index) {
		MatrixAnimation ma = (MatrixAnimation) tabSelector
				.getAnimation();
		Rect rect = new Rect();
		Matrix target = new Matrix();
		v.getHitRect(rect);

		int wc = tabWidget.getChildCount();
		for (int i = 0; i < wc; i++) {
			TextView tv = (TextView) tabWidget.getChildAt(i);
			tv.setTextColor(getSelectColor(i));
		}
		TextView tv = (TextView) v;
		tv.setTextColor(activity.getResources().getColor(R.color.red));

		// The target only translates, to the label's top-left corner inside the bar.
		target.postTranslate(rect.left, rect.top);

		final Matrix start = new Matrix();

		MatrixAnimation anim;
		// The first animation starts from the identity matrix; later ones start from the previous
		// animation's current values.
		if (ma == null) {
			anim = new MatrixAnimation(start, target);
			anim.setDuration(300);
			anim.setFillAfter(true);
			tabSelector.startAnimation(anim);
		} else {
			float[] targetValues = new float[9];
			target.getValues(targetValues);
			float[] startValues = ma.getValues();
			anim = new MatrixAnimation(startValues, targetValues);
		}
		anim.setDuration(300);
		anim.setFillAfter(true);
		tabSelector.startAnimation(anim);
	}

	/**
	 * Color for labels that are not selected; the index lets a subclass vary it, while the base
	 * returns white for every index.
	 */
	protected int getSelectColor(int index) {
		return activity.getResources().getColor(
				android.R.color.white);
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}

}
