/*
 * Shows a chip amount as a chip icon beside a label on a three-piece background, and can slide
 * itself across the screen. The constructor reads resolution-dependent sizes first, then builds
 * the chip strip, the label and one MoveAnimation. setAmount sets the label text, resizes the pot
 * to the label and picks the chip frame. The animation's FINISHED event is forwarded as the pot's
 * own.
 */
package com.syderio.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syderio.ui.animations.Animation;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.UiEvent;
import com.syderio.ui.utils.UIUtil;

public class Pot extends PkGroup implements IEventListener {
	protected int POT_TEXT_SIZE;
	private long amount = 0;
	protected MoveAnimation moveAnimation;
  private PkLabel text;
  private PkStripImage chipImages;
  private boolean community;
  private UiEvent finishEvent;

	private int CHIP_Y_OFFSET;
  private int POT_MIN_WIDTH;
  private int POT_PADDING_TEXT_WIDTH;

  /**
   * Ascending denominations where index i is frame i of the chip strip, which is created with this
   * array's length as its frame count.
   */
  private static final int[] CHIP_VALUES = new int[] {
      0,1,2,5,10,20,25,50,100,250,500,1000,2000,5000,10000,20000,50000,100000,1000000
  };

	public Pot(GameUi uiManager) {
		this(uiManager, false);
	}

	public Pot(GameUi uiManager, boolean community) {
		super(uiManager);
		this.community = community;
    // Runs before the paint and label are built because it fills the text size and widths they
    // use; community must already be set for the width doubling.
    initAttrsPosition();

    chipImages = new PkStripImage(uiManager, "chips_strip", true, CHIP_VALUES.length, false, false);

		Paint potPaint = new Paint();
		potPaint.setColor(Color.BLACK);

    Bitmap leftBg = null;
    Bitmap centerBg = null;
    Bitmap rightBg = null;
		if (community) {
      leftBg = PkResouceMng.getInst().getResBitmap("pot2_left_bg", true);
      centerBg = PkResouceMng.getInst().getResBitmap("pot2_center_bg", true);
      rightBg = PkResouceMng.getInst().getResBitmap("pot2_right_bg", true);
      potPaint.setColor(Color.WHITE);
    } else {
      leftBg = PkResouceMng.getInst().getResBitmap("pot_left_bg", true);
      centerBg = PkResouceMng.getInst().getResBitmap("pot_center_bg", true);
      rightBg = PkResouceMng.getInst().getResBitmap("pot_right_bg", true);
    }

		potPaint.setStyle(Paint.Style.FILL);
		potPaint.setFakeBoldText(true);
		potPaint.setAntiAlias(true);
		potPaint.setTextSize(POT_TEXT_SIZE);
    potPaint.setTypeface(PkResouceMng.getTypeface());

    text = new PkLabel(uiManager, null, potPaint, PkLabel.WRAP_CONTENT, centerBg.getHeight(), 3);
    text.setBgImages(leftBg, centerBg, rightBg);
    text.setMinDim(POT_MIN_WIDTH, 0);
    // The first padding value adds the chip strip's width so the text clears the chips drawn at
    // the pot's origin; on LARGE, for example, it is the chip width plus 1.2.
    text.setPadding(chipImages.rect.width + POT_PADDING_TEXT_WIDTH * 0.1f, POT_PADDING_TEXT_WIDTH, 0f, 0);
    text.moveBy(0, 0);
    addChild(text);

    setSize(POT_MIN_WIDTH, chipImages.rect.height);

		setAmount(0);

		moveAnimation = new MoveAnimation(uiManager, this);
		moveAnimation.setAnimationTime(400);
		moveAnimation.addEventListener("FINISHED", this);
	}

	public boolean isCommunity() {
		return community;
	}

	public boolean isMoving() {
		return moveAnimation.isRunning();
	}

	/**
	 * interface IEventListener
	 */
	public boolean onReceivingEvent(Event ev) {
		// Forwards the animation's end as the pot's own FINISHED event, reusing one lazily made
		// UiEvent.
		if ("FINISHED".equals(ev.getType())) {
			if (finishEvent == null) {
				finishEvent = new UiEvent("FINISHED");
			}
			dispatchEvent(finishEvent);
      return true;
		}

    return false;
	}

  private void initAttrsPosition() {
  	PkResouceMng.ScreenResolution resolution = PkResouceMng.getInst().getScreenRes();

    switch (resolution) {
      case SMALL:
      	CHIP_Y_OFFSET = 2;
      	POT_TEXT_SIZE = 10;
        POT_MIN_WIDTH = 40;
        POT_PADDING_TEXT_WIDTH = 4;
  			break;
      case MEDIUM:
      	CHIP_Y_OFFSET = 2;
        POT_TEXT_SIZE = 10;
        POT_MIN_WIDTH = 50;
        POT_PADDING_TEXT_WIDTH = 8;
        break;
      case LARGE:
      	CHIP_Y_OFFSET = 2;
      	POT_TEXT_SIZE = 18;
      	POT_MIN_WIDTH = 50;
        POT_PADDING_TEXT_WIDTH = 12;
        break;
      case X_LARGE:
      	CHIP_Y_OFFSET = 2;
      	POT_TEXT_SIZE = 20;
        POT_MIN_WIDTH = 50;
        POT_PADDING_TEXT_WIDTH = 12;
        break;
      case XX_LARGE:
      	CHIP_Y_OFFSET = 2;
      	POT_TEXT_SIZE = 22;
        POT_MIN_WIDTH = 60;
        POT_PADDING_TEXT_WIDTH = 12;
        break;
  	}

    if (community) {
      POT_MIN_WIDTH *= 2;
    }
  }

	// show the frame of the largest chip value not above the amount
	private void createChipStack(long amount) {
		long value = amount;
		// Scans from the largest value down, and any amount of 1 or more stops by index 1. For
		// example, 30 stops at 25 (frame 6), and anything above 1000000 shows frame 18. An amount
		// of zero or below skips the loop and leaves the previous frame.
		for (int i = CHIP_VALUES.length-1; value > 0; i --) {
			if (CHIP_VALUES[i] <= value) {
				chipImages.setCurrentFrame(i);
				break;
			}
		}
	}

	public void movePot(float x1, float y1, float x2, float y2) {
		moveAnimation.setStartingPosition(x1, y1);
		moveAnimation.setDestination(x2, y2);
		moveAnimation.play();
	}

	/**
	 * Sets up the shared animation without playing it, so the caller runs it; this method and
	 * movePot re-target the same animation.
	 */
	public Animation movePotAnim(float x1, float y1, float x2, float y2) {
		moveAnimation.setStartingPosition(x1, y1);
		moveAnimation.setDestination(x2, y2);
		return moveAnimation;
	}

	public long getPotAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
		this.text.setText(UIUtil.getDollarString(amount));

    // The pot takes the label's x and its new width, so rect.width read after this call reflects
    // the new text.
    this.rect.x = this.text.rect.x;
		this.setSize(this.text.rect.width, this.rect.height);
		createChipStack(amount);
	}

	protected void doDraw(Canvas canvas) {
		if (amount > 0) {
			// While the pot is moving only the chip icon is drawn; the label comes back once the
			// animation stops.
			if (!moveAnimation.isRunning()) {
		    super.doDraw(canvas);
			}

			chipImages.moveToPoint(rect.x, rect.y);
			chipImages.onDraw(canvas);
		}
	}

  @Override
  public void dispose() {
    super.dispose();
    chipImages.dispose();
    text.dispose();
    moveAnimation.stop();
  }
}
