/*
 * Draws one playing card sprite. It shows either the card's face bitmap with an optional highlight
 * overlay or, while a deal is animating, a frame from a six-frame sprite sheet. The face bitmap
 * comes from a shared holder: requested() is called when the card gets it and released() when
 * setCard replaces it or the card is disposed, so each request is matched by one release. dealCard
 * starts an inner move animation from above the top edge to a target. The animation's progress
 * picks the sheet frame that doDraw shows until the move stops.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syderio.common.PKApplication;
import com.syderio.common.PkBitmapHolder;
import com.syderio.utils.PokerCard;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.utils.UIUtil;

public class Card extends PkSprite {

	/**
	 * Read once in the constructor, so changing it only affects cards built afterwards.
	 */
	public static long CARD_DEAL_ANIMATION_TIME = 500;
	public static final int NO_CARD = Integer.MIN_VALUE;

	private PokerCard cardId = PokerCard.NULL;
	private PkBitmapHolder cardNumber;
	private PkBitmap cardHighlight;

	private CardAnimation cardAnimation;

	private Bitmap cardBG = PkResouceMng.getInst().getResBitmap("card_frames",
			true);
	/**
	 * The sheet holds six frames side by side, so frame k starts at k times this width.
	 */
	private int cardBgFrameW = cardBG.getWidth() / 6;
	private int cardBgFrameH = cardBG.getHeight();

	public Card(GameUi gameUi) {
		super(gameUi);
		cardAnimation = new CardAnimation(gameUi, this);
		cardAnimation.setAnimationTime(CARD_DEAL_ANIMATION_TIME);

		cardHighlight = new PkBitmap(gameUi);
		cardHighlight.setBitmap("card_highlight", true);
		cardHighlight.setVisible(false);

		// Starts with the holder for PokerCard.NULL so the sprite has a size before any card is
		// set; setCard releases this holder when it swaps cards.
		cardNumber = PKApplication.app.getPokerCard().getCard(
				cardId);
		cardNumber.requested();
		setSize(cardNumber.getBitmap().getWidth(), 
				cardNumber.getBitmap().getHeight());
	}
	
	@Override
	public void moveBy(float moveX, float moveY) {
		super.moveBy(moveX, moveY);
		// The highlight is a separate sprite, so it must move with the card or it would be left
		// behind.
		cardHighlight.moveBy(moveX, moveY);
	}
	
	@Override
	public void moveToPoint(float x, float y) {
		super.moveToPoint(x, y);
		cardHighlight.moveToPoint(x, y);
	}

	public void setCard(PokerCard card) {
		this.cardId = card;
		if(cardNumber != null){
			// Release the old holder before requesting the new one to keep requests and releases
			// paired.
			cardNumber.released();
		}
		cardNumber = PKApplication.app.getPokerCard().getCard(cardId);
		cardNumber.requested();
		// Restores full alpha and hides the highlight, so a new card never inherits the old card's
		// look.
		reset();
	}

	public void setHighLight(boolean isHightLight) {
		cardHighlight.setVisible(isHightLight);
	}

	public void reset() {
		setAlpha(1f);
		setHighLight(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		if(cardNumber != null){
			cardNumber.released();
		}
		cardAnimation.dispose();
		cardHighlight.dispose();
	}

	@Override
	protected void doDraw(Canvas canvas) {
		if (cardId != PokerCard.NULL &&
				cardNumber != null && 
				!cardNumber.isRecycled()) {

			// While dealing, the sheet frame chosen by currentFrame is drawn instead of the face
			// and highlight.
			if (cardAnimation.isRunning()) {
				UIUtil.drawRegion(canvas, cardBG,
						cardBgFrameW * cardAnimation.currentFrame, 0,
						cardBgFrameW, cardBgFrameH, rect.x, rect.y, paint);
			} else {
				// draw with the resource density, then restore the original one
				int cardNumDensity = cardNumber.getBitmap().getDensity();
				PkResouceMng.setBitmapDensity(cardNumber.getBitmap());
				
				canvas.drawBitmap(cardNumber.getBitmap(), rect.x, rect.y, paint);
				// Drawn after the face so the highlight lies on top of it.
				cardHighlight.doDraw(canvas);
				cardNumber.getBitmap().setDensity(cardNumDensity);
			}
		}
	}

	public void dealCard(float dx, float dy) {
		// Calls made during a running deal are ignored, so a card is not dealt twice at once.
		if (!cardAnimation.isRunning()) {
			cardAnimation.currentFrame = 0;
			// Starts centred horizontally and one card height above the top; e.g. a background 800
			// wide and a card 60 wide give a start of (370, -height).
			cardAnimation.setStartingPosition(
					(gameUi.getBackgroundWidth() - rect.width) / 2.0F,
					-rect.height);
			cardAnimation.setDestination(dx, dy);
			cardAnimation.moveToStartPosition();
			cardAnimation.play();
		}
	}

	private class CardAnimation extends MoveAnimation {

		public int currentFrame = 0;

		public CardAnimation(GameUi gameUi, PkSprite target) {
			super(gameUi, target);
		}

		@Override
		protected void onEnterFrame(float percentage) {
			super.onEnterFrame(percentage);

			// A card with no value keeps the first frame.
			if (cardId == PokerCard.NULL) {
				currentFrame = 0;
				return;
			}

			if (percentage >= 1f) {
				currentFrame = 5;
			}

			// Progress maps to frames 0 to 5; e.g. 0.5 gives (int) 2.5 = 2, and 1.0 gives 5, the
			// last sheet frame.
			currentFrame = (int) (percentage * 5);
		}
	}

	public PokerCard getCardId() {
		return this.cardId;
	}
}
