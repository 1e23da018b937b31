/*
 * Holds one seat's bet as a Pot placed at a spot from SeatPosUtil, and animates that bet to the
 * table's center pot or back. Setting a bet resizes the pot before placing it, so right-aligned
 * pots stay flush with their right edge. A finished collect move resets the pot to zero at its
 * spot.
 */
package com.syderio.ui;

import android.graphics.Canvas;

import com.syderio.ui.animations.Animation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;

public class Seat extends PkSprite implements IEventListener {
	Pot seatPot;
	protected int seatId;
	protected float[] potPlayerPosition;
	
	public Seat(GameUi gameUi, Rectangle rect, int seatId) {
		super(gameUi);
		
		seatPot = new Pot(gameUi);
		this.seatId = seatId;
		final SeatPosUtil.SeatPosData seatPos = SeatPosUtil.initPos(this, seatId);
		
		// Stores x, y and right edge in that order; getCalX reads slots 0 and 2.
		potPlayerPosition = new float[3];
		potPlayerPosition[0] = seatPos.x;
		potPlayerPosition[1] = seatPos.y;
		potPlayerPosition[2] = seatPos.right;
		
		resetSeatPot();	
	}
	
	public void resetSeatPot(){
		seatPot.setAmount(0);
		setSeatPotPos();
	}
	
	public void setSeatPotPos() {
		seatPot.moveToPoint(getCalX(), potPlayerPosition[1]);
	}
	
	public float getCalX() {
		final float absX = potPlayerPosition[0];
		final float absRight = potPlayerPosition[2];
		float x = absX;
		
		// NO_RIGHT marks a pot that is not right-aligned
		if( absRight!= SeatPosUtil.SeatPosData.NO_RIGHT){
			// Right-aligned pots grow leftward: a right edge of 300 with width 80 gives x 220, so
			// the width must already match the current amount.
			x = absRight - seatPot.rect.width;
		}
		return x;
	}
	
	// moves the seat's bet to the center pot
	public boolean collectSeatPot(){
		boolean animation = false;
		long potAmount = seatPot.getPotAmount();
		if(potAmount != 0){			
			final float pointX = seatPot.rect.x;
			final float pointY = seatPot.rect.y;
			
			final float centerPointX = GameUi.POTS_CENTER_POS[0];
			final float centerPointY = GameUi.POTS_CENTER_POS[1];
			
			seatPot.movePot(pointX, pointY, centerPointX, centerPointY);
			// When the move ends, onReceivingEvent resets the pot to zero at the seat.
			seatPot.addEventListener("FINISHED", this);
			
			animation = true;
		}
		return animation;
	}
	
	public Animation winSeatPotAnim() {
		Animation animation = null;
		if (seatPot.getPotAmount() != 0) {
  		final float pointX = seatPot.rect.x;
  		final float pointY = seatPot.rect.y;
  		
  		final float centerPointX = GameUi.POTS_CENTER_POS[0];
  		final float centerPointY = GameUi.POTS_CENTER_POS[1];
  		// The listener is removed so this reverse move, from the center back to the seat, does not
  		// clear the amount; the animation is returned unplayed, or null when the amount is zero.
  		seatPot.removeEventListener("FINISHED", this);
  		animation = seatPot.movePotAnim(centerPointX, centerPointY, pointX, pointY);
		}
		return animation;
	}

	public boolean onReceivingEvent(Event e) {
		if ("FINISHED".equals(e.getType())) {
			resetSeatPot();
			return true;
			
		}
		return false;
	}

  @Override
  public void dispose() {
    super.dispose();
    seatPot.dispose();
  }

  @Override
	protected void doDraw(Canvas canvas) {
		seatPot.onDraw(canvas);
	}

	public void setSeatBet(long seatBet) {
		// The amount is set first, then the position, because getCalX uses the width that
		// setAmount produced.
		seatPot.setAmount(seatBet);
		setSeatPotPos();
	}
}
