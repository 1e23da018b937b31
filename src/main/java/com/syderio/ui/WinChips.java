/*
 * Animates a won amount as a stack of chip images sliding from one point to another. setAmount
 * breaks the amount into chip denominations, and movePot or getMovePotAnim sets up the shared move
 * animation. doDraw then draws every chip in the stack with one strip image, each chip slightly
 * further along the same move than the one before. When the move finishes, the group dispatches a
 * FINISHED event of its own.
 */
package com.syderio.ui;

import android.graphics.Canvas;

import com.syderio.ui.animations.Animation;
import com.syderio.ui.animations.MoveAnimation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;
import com.syderio.ui.event.UiEvent;

import java.util.ArrayList;

public class WinChips extends PkGroup implements IEventListener{
    /**
     * Chip denominations in ascending order; the array index doubles as the frame index in the
     * chip strip, which has one frame per entry. Index 0 holds value 0 and is never picked by
     * createChipStack.
     */
    final static int CHIP_VALUES[] = new int[19];
    static {
        int ii=0;
        CHIP_VALUES[ii++]=0;
        CHIP_VALUES[ii++]=1;
        CHIP_VALUES[ii++]=2;
        CHIP_VALUES[ii++]=5;
        CHIP_VALUES[ii++]=10;
        CHIP_VALUES[ii++]=20;
        CHIP_VALUES[ii++]=25;
        CHIP_VALUES[ii++]=50;
        CHIP_VALUES[ii++]=100;
        CHIP_VALUES[ii++]=250;
        CHIP_VALUES[ii++]=500;
        CHIP_VALUES[ii++]=1000;
        CHIP_VALUES[ii++]=2000;
        CHIP_VALUES[ii++]=5000;
        CHIP_VALUES[ii++]=10000;
        CHIP_VALUES[ii++]=20000;
        CHIP_VALUES[ii++]=50000;
        CHIP_VALUES[ii++]=100000;
        CHIP_VALUES[ii++]=1000000;
    }

    private long amount = 0;
    private PkStripImage chipImages;
    protected MoveAnimation moveAnimation ;
    /**
     * Frame indices of the chips to draw, smallest denomination first.
     */
    private ArrayList<Integer> chipStack;
    /**
     * Created once and reused for every finish notification.
     */
    private UiEvent finishEvent;

    public WinChips(GameUi ui) {
        super(ui);
        chipImages = new PkStripImage(ui, "chips_strip", true, CHIP_VALUES.length, false,false);
        moveAnimation = new MoveAnimation(ui, chipImages);
        moveAnimation.setAnimationTime(500);
        moveAnimation.addEventListener("FINISHED", this);
        chipStack = new ArrayList<Integer>();
        setSize(ui.getBackgroundWidth(), ui.getBackgroundHeight());
    }


    public void movePot(float fromX, float fromY, float toX, float toY) {
        moveAnimation.setStartingPosition(fromX, fromY);
        moveAnimation.setDestination(toX, toY);
        moveAnimation.play();
    }

    /**
     * Sets up the animation the same way as movePot but returns it without playing it, so the
     * caller must start it.
     */
    public Animation getMovePotAnim(float fromX, float fromY, float toX, float toY){

        moveAnimation.setStartingPosition(fromX, fromY);
        moveAnimation.setDestination(toX, toY);
        return moveAnimation;
    }



    /**
     * Greedy breakdown from the largest denomination down, inserting each chip at the front so the
     * list ends smallest first. For 1260, it picks 1000 (index 11), 250 (index 9) and 10 (index
     * 4), giving [4, 9, 11]. Because 1 is in the table, any positive amount is fully covered,
     * while zero or a negative amount leaves the stack empty. 5,000,000 yields five 1,000,000
     * chips.
     */
    private void createChipStack(long totalAmount) {
        chipStack.clear();
        long remain = totalAmount;

        for (int chipIndex = CHIP_VALUES.length - 1; chipIndex > 0 && remain > 0; chipIndex--) {
            while (CHIP_VALUES[chipIndex] <= remain && remain > 0) {
                chipStack.add(0, chipIndex);
                remain -= CHIP_VALUES[chipIndex];
            }
        }
    }

    @Override
    protected void doDraw(Canvas canvas) {
        // Nothing is drawn until setAmount has stored a positive amount.
        if (amount > 0) {
            float progressOffset = 0;
            for (int ind : chipStack) {
                // Each later, larger chip is 0.02 further along the move and drawn over the
                // earlier ones. With three chips, the last one is 0.04 ahead of the first.
                float progress = moveAnimation.getInterpolatedTime() + progressOffset;
                // The single strip image is reused: its frame and position are set for each chip
                // just before that chip is drawn.
                chipImages.setCurrentFrame(ind);
                moveAnimation.setPos(chipImages, progress);
                chipImages.onDraw(canvas);
                progressOffset += 0.02f;
            }
        }
    }

    @Override
    public boolean onReceivingEvent(Event e) {
        boolean isHandle = false;

        if ("FINISHED".equals(e.getType())) {
            if (finishEvent == null)
                finishEvent = new UiEvent("FINISHED");

            this.dispatchEvent(finishEvent);
            isHandle = true;

        }

        return isHandle;
    }

    /**
     * Rebuilds the chip stack, so the amount must be set before the move is drawn.
     */
    public void setAmount(long value) {
        this.amount = value;
        createChipStack(value);
    }
}
