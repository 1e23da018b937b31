/*
 * Hosts one content view in a centered panel on an overlay that covers its parent, and slides it
 * in to show it and out to hide or close it. addContentView swaps the hosted view. The option
 * buttons of an OptionButton move into opView, and a Loadingable view drives the panel's progress
 * bar through onLoadStart and onLoadComplete. hide only makes the overlay GONE, while close also
 * detaches it, so isOpen needs it both visible and attached. checkIfNeedTempClose and
 * checkIfNeedTempOpen toggle it through hide and show.
 */
package com.syderio.pokerking.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syderio.common.AnimationListenerAdapter;
import com.syderio.pokerking.util.Utils;
import com.syderio.pokerkingprovip.R;
import com.syderio.test.CheckIfNeedTempOpenClose;
import com.syderio.ui.PkResouceMng;

public class CheckIfNeedTempOpenCloseAdapter extends LinearLayout implements CheckIfNeedTempOpenClose , Loadingable.LoadingListener{
	private LinearLayout contentView;
	private LinearLayout opView;
	private ProgressBar loadingBar;
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = new float[] { 100, 20 };
	static final float[] DIMENSIONS_DIFF_LANDSCAPE2 = new float[] { 200, 160 };
	private Activity context;
	public CheckIfNeedTempOpenCloseAdapter(Context context) {
		super(context);
		this.context = (Activity) context;
		init();
	}

	public CheckIfNeedTempOpenCloseAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0x1f000000);
		setClickable(true);
		// A click on the overlay outside the panel closes it.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		contentView = (LinearLayout)inflater.inflate(R.layout.block_show, null);
		contentView.setBackgroundResource(R.drawable.dlg_bg);
		
		
		// The panel takes 80% of the screen's width and height; for example, a 480 by 800 screen
		// gives a 384 by 640 panel.
		float w=  PkResouceMng.getInst().getScreenWidth()*0.8f;
		float h = PkResouceMng.getInst().getScreenHeight()*0.8f;
		LayoutParams params =new LayoutParams((int)(w), (int)(h));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL ;
		addView(contentView, params);
		Button btn = (Button)contentView.findViewById(R.id.closeBtn);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		opView = (LinearLayout)contentView.findViewById(R.id.opView);
		loadingBar = (ProgressBar)contentView.findViewById(R.id.loadingBar);
	}

	/**
	 * Keeps the overlay attached, so checkIfNeedTempOpen can bring it back with show.
	 */
	public void hide() {
		Animation a = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_out_up);
		a.setAnimationListener(new AnimationListenerAdapter() {
			public void onAnimationEnd(Animation arg0) {
				clearAnimation();
				setVisibility(View.GONE);
			}
		});
		startAnimation(a);
	}
	/**
	 * Does nothing when already detached; otherwise it slides out, then hides and removes itself
	 * from its parent.
	 */
	public void close(){
		if(getParent()!=null){
			Animation a = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_out_up);
			a.setAnimationListener(new AnimationListenerAdapter() {
				public void onAnimationEnd(Animation arg0) {
					clearAnimation();
					setVisibility(View.GONE);
					ViewGroup group = (ViewGroup)getParent();
					if(group != null){
						group.removeView(CheckIfNeedTempOpenCloseAdapter.this);
					}
				}
			});
			startAnimation(a);
		}
	}
	public void show() {
		Animation a = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_down);
		setVisibility(View.VISIBLE);
		if (a != null) {
			startAnimation(a);
		} else {
			// Used when no animation was loaded: slides down from one own height above into place
			// over 300 ms.
			TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			move.setDuration(300);
			move.setFillAfter(false);
			startAnimation(move);
		}
	}

	private View wrapView;

	public void addContentView(View v) {
		// The previous view's loading listener is cleared so its later events cannot toggle this
		// bar, and the bar it showed is hidden (the new view shows it again if it is loading). Its
		// option buttons, inserted before closeBtn, leave opView with it.
		if(wrapView!=null){
			if(wrapView instanceof Loadingable){
				((Loadingable)wrapView).setLoadingListener(null);
				loadingBar.setVisibility(View.GONE);
			}
			contentView.removeView(wrapView);
			opView.removeViews(0, opView.getChildCount() - 1);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.weight = 1;
		// Index 0 puts the content before the panel's other children, and weight 1 lets it fill
		// the space they leave.
		contentView.addView(v, 0, params);
		if (v instanceof OptionButton) {
			OptionButton ob = (OptionButton) v;
			Button[] buttons = ob.getButtons();
			// Walking backwards while inserting at 0 keeps the buttons in order ahead of opView's
			// last child; for example, A and B end as A, B, close.
			for (int i = buttons.length - 1; i > -1; i--) {
				Button button = buttons[i];
				// A view can have only one parent, so each button is detached before it is added.
				if(button.getParent()!=null){
					((ViewGroup)button.getParent()).removeView(buttons[i]);
				}
				opView.addView(buttons[i],0);
			}
		}
		if(v instanceof Loadingable){
			Loadingable loadable = (Loadingable)v;
			// Covers a load already in progress when the view is added.
			if(loadable.isInLoading()){
				loadingBar.setVisibility(VISIBLE);
			}
			loadable.setLoadingListener(this);
		}
		wrapView = v;
	}
	
	public View getWrapView() {
		return wrapView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, so views under the overlay receive none.
		super.onTouchEvent(event);
		return true;
	}
	@Override
	public void checkIfNeedTempClose() {
		if(getVisibility() ==  View.VISIBLE){
			hide();
		}
	}

	@Override
	public void checkIfNeedTempOpen() {
		if(getVisibility() != View.VISIBLE){
			show();
		}
	}
	
	@Override
	public void onLoadStart() {
		// The change is handed to Utils.runInUIThread rather than applied on the calling thread.
		Utils.runInUIThread(new Runnable() {
			
			@Override
			public void run() {
				loadingBar.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onLoadComplete() {
		Utils.runInUIThread(new Runnable() {
			
			@Override
			public void run() {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean isOpen() {
		return getVisibility() == VISIBLE  && getParent() != null;
	}

}
