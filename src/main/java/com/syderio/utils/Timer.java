package com.syderio.utils;

import android.os.Handler;
import android.os.Looper;

import com.syderio.ui.event.Event;
import com.syderio.ui.event.EventDispatcher;

/**
 * Ticks on the main thread: dispatches SCHEDULE every delay milliseconds and FINISHED after the
 * last tick of a finite repeat count (0 repeats forever).
 */
public class Timer extends EventDispatcher implements Runnable {
	private Handler handler = new Handler(Looper.getMainLooper());
	private long delay;
	private int repeatCount;
	private int count;
	private boolean running = false;

	/**
	 * The flag is not read.
	 */
	public Timer(boolean flag) {
		super();
	}

	public void setTimer(long delay, int repeatCount) {
		this.delay = delay;
		this.repeatCount = repeatCount;
	}

	/**
	 * Starts counting again from zero, also when already running.
	 */
	public void start() {
		handler.removeCallbacks(this);
		count = 0;
		running = true;
		handler.postDelayed(this, delay);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		count++;
		boolean last = repeatCount > 0 && count >= repeatCount;
		if (last) {
			running = false;
		} else {
			handler.postDelayed(this, delay);
		}
		dispatchEvent(new Event("SCHEDULE"));
		if (last) {
			dispatchEvent(new Event("FINISHED"));
		}
	}
}
