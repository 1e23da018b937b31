package com.syderio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syderio.ui.event.EventDispatcher;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.SizeChangeEvent;

/**
 * Root layout of the start and main screens. Every size change is sent to the listeners as a
 * "SIZE_CHANGED" SizeChangeEvent carrying the size the layout has now.
 */
public class SizeDispatcherFrameLayout extends FrameLayout {
	private EventDispatcher dispatcher = new EventDispatcher() {
	};

	public SizeDispatcherFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addEventListener(String type, IEventListener listener) {
		dispatcher.addEventListener(type, listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		dispatcher.dispatchEvent(new SizeChangeEvent(w, h));
	}
}
