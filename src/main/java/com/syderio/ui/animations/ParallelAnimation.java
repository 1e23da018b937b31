/*
 * Runs a group of child animations together and reports its own finish once no child is running
 * any more. Each added child gets this object as its FINISHED listener. play, stop, resetTime and
 * setAnimationTime pass the call on to every child. When any child finishes, onReceivingEvent
 * checks the others before clearing isRunning and dispatching finishEvent. onEnterFrame is left
 * empty here.
 */
package com.syderio.ui.animations;

import com.syderio.ui.GameUi;
import com.syderio.ui.PkSprite;
import com.syderio.ui.event.Event;

import java.util.ArrayList;
import java.util.List;

public class ParallelAnimation extends Animation {
	private List<Animation> animations = new ArrayList<Animation>();
	
	public ParallelAnimation(GameUi gameUi, PkSprite component) {
		super(gameUi, component);
		
	}

	public void addAnimation(Animation animation) {
		animations.add(animation);
		// Subscribing here means every child's finish runs the all-finished check in
		// onReceivingEvent.
		animation.addEventListener("FINISHED", this);
	}
	
	public void stopAndClear(){
		stop();
		for(Animation animation:animations){
			// Listeners are removed before the list is cleared, so dropped children no longer call
			// back into this group.
			animation.removeEventListener("FINISHED", this);
		}
		animations.clear();
	}
	
	@Override
	public void setAnimationTime(long time) {
		super.setAnimationTime(time);
		for (Animation ani : animations) {
			ani.setAnimationTime(time);
		}
	}

	@Override
	public boolean onReceivingEvent(Event event) {

		if ("FINISHED".equals(event.getType())) {

			boolean allfinish = true;
			for (Animation ani : animations) {
				if (ani.isRunning()) {
					allfinish = false;
					break;
				}
			}

			if (allfinish) {
				isRunning = false;
				dispatchEvent(this.finishEvent);
			}
			return true;
		} else {
			return true;
		}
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

	protected void resetTime() {
		for (Animation ani : animations) {
			ani.resetTime();
		}
	}

	public void play() {
		// With no children, nothing would ever send FINISHED, so the group is not marked running.
		if (animations.size() == 0) {
			return;
		}
		for (Animation ani : animations) {
			ani.play();
		}
		isRunning = true;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		stop();
		for(Animation animation:animations){
			animation.dispose();
		}
		
	}

}
