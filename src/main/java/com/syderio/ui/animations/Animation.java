package com.syderio.ui.animations;

import android.os.SystemClock;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.EventDispatcher;
import com.syderio.ui.event.IEventListener;

/**
 * Time-based animation driven by the GameUi's ENTER_FRAME event. Each frame calls onEnterFrame
 * with the progress from 0 to 1; after the frame at 1 it stops and dispatches FINISHED. Time is
 * read from the clock the main looper runs on.
 */
public abstract class Animation extends EventDispatcher implements IEventListener {
	protected GameUi gameUi;
	protected PkSprite sprite;
	protected boolean isRunning = false;
	/**
	 * The FINISHED event this animation dispatches.
	 */
	protected Event finishEvent = new Event("FINISHED");
	private long animationTime;
	private long startTime;

	public Animation(GameUi gameUi, PkSprite sprite) {
		super();
		this.gameUi = gameUi;
		this.sprite = sprite;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setAnimationTime(long time) {
		this.animationTime = time;
	}

	/**
	 * Starts from time 0, also when already running.
	 */
	public void play() {
		resetTime();
		isRunning = true;
		gameUi.addEventListener("ENTER_FRAME", this);
		gameUi.requestUpdateView();
	}

	public void stop() {
		isRunning = false;
		gameUi.removeEventListener("ENTER_FRAME", this);
	}

	protected void resetTime() {
		startTime = SystemClock.uptimeMillis();
	}

	protected abstract void onEnterFrame(float t);

	@Override
	public boolean onReceivingEvent(Event event) {
		if ("ENTER_FRAME".equals(event.getType()) && isRunning) {
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (elapsed >= animationTime) {
				onEnterFrame(1f);
				stop();
				dispatchEvent(finishEvent);
			} else {
				onEnterFrame((float) elapsed / animationTime);
			}
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		stop();
		super.dispose();
	}
}
