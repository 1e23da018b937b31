/*
 * Plays child animations in order. play starts the first child, each FINISHED from the current
 * child starts the next one, and the last child's FINISHED ends the sequence. The sequence never
 * listens to ENTER_FRAME itself, because timing comes from the children.
 */
package com.syderio.ui.animations;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;
import com.syderio.ui.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its child animations one after another and reports FINISHED after the last one.
 */
public class Sequence extends Animation {
	private List<Animation> animations = new ArrayList<Animation>();
	private int current;

	public Sequence(GameUi gameUi, PkSprite component) {
		super(gameUi, component);
	}

	public void addAnimation(Animation animation) {
		animations.add(animation);
		// Without this subscription, the sequence would never advance past this child.
		animation.addEventListener("FINISHED", this);
	}

	public void stopAndClear() {
		stop();
		for (Animation animation : animations) {
			animation.removeEventListener("FINISHED", this);
		}
		animations.clear();
	}

	/**
	 * isRunning is checked, so a child that finishes after stop cannot restart the chain.
	 */
	@Override
	public boolean onReceivingEvent(Event event) {
		// Only the FINISHED of the child now playing moves the sequence on.
		if ("FINISHED".equals(event.getType()) && isRunning
				&& event.getCurrentTarget() == animations.get(current)) {
			current++;
			if (current < animations.size()) {
				animations.get(current).play();
			} else {
				isRunning = false;
				dispatchEvent(this.finishEvent);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onEnterFrame(float t) {
	}

	public void stop() {
		isRunning = false;
		for (Animation ani : animations) {
			ani.stop();
		}
	}

	/**
	 * Restarts the clock of every child.
	 */
	protected void resetTime() {
		for (Animation ani : animations) {
			ani.resetTime();
		}
	}

	public void play() {
		// An empty sequence returns without running, so it never sends FINISHED.
		if (animations.size() == 0) {
			return;
		}
		// Stopping every child first means a replay does not leave an earlier child running
		// alongside the new first one.
		stop();
		current = 0;
		isRunning = true;
		animations.get(0).play();
	}

	@Override
	public void dispose() {
		// super.dispose stops all children through this class's stop before each child is
		// disposed.
		super.dispose();
		for (Animation animation : animations) {
			animation.dispose();
		}
	}
}
