/*
 * Draws a countdown outline around a rounded rectangle; the outline shrinks and shifts from yellow
 * to red while a timed animation runs. The caller sets the width, height, stroke, corner and
 * duration, calls init to build and measure the outline path, then calls start. Each frame, the
 * inner animation records its interpolated time, and doDraw strokes only the remaining fraction of
 * the path. Nothing is drawn while the animation is not running.
 */
package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.syderio.ui.animations.Animation;
import com.syderio.ui.event.Event;
import com.syderio.ui.event.IEventListener;

public class TImerProgress extends PkSprite implements IEventListener{
    private int rectWidth;
    private int rectHeight;
    private int corner = 30;
    private int stoke;
    private int color = Color.argb(255,255,255,0);
    private int duration;
    private Path path = new Path();
    private PathMeasure pathMeasure = new PathMeasure();

    /**
     * The animation writes its interpolated time each frame and doDraw reads it; this is the only
     * link between timing and drawing.
     */
    private TimerAnimation timerAnimation;

    private class TimerAnimation extends Animation {
        /**
         * Holds the last value passed to onEnterFrame; doDraw treats it as running from 0 at the
         * start to 1 at the end.
         */
        protected float interpolatedTime;

        public TimerAnimation(GameUi ui, PkSprite sprite) {
            super(ui, sprite);
            setIdentity("TimerAnimation");
        }

        @Override
        protected void onEnterFrame(float interpolatedTime) {
            this.interpolatedTime = interpolatedTime;
        }
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public void setStoke(int stoke) {
        this.stoke = stoke;
    }

    public int getStoke() {
        return stoke;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    /**
     * Takes seconds and stores milliseconds, so 15 becomes 15000. It can be called any time after
     * construction, since the animation is created in the constructor.
     */
    public void setDuration(int duration) {
        this.duration = duration*1000;
        timerAnimation.setAnimationTime(this.duration);
    }

    /**
     * Must run after the size, stroke and corner setters, which only store values. The path is
     * rebuilt and remeasured from scratch, so call init again after changing any of them.
     */
    public void init(){
        path=new Path();
        // Each corner box is corner by corner, which gives arcs of radius corner/2. Everything is
        // shifted by half the stroke using integer division, so a stroke of 5 shifts by 2.
        RectF r0 = new RectF(stoke/2,stoke/2,corner+stoke/2,corner+stoke/2);
        RectF r1 = new RectF(rectWidth-corner+stoke/2,stoke/2,rectWidth+stoke/2,corner+stoke/2);
        RectF r2 = new RectF(stoke/2+0,rectHeight-corner+stoke/2,corner+stoke/2,rectHeight+stoke/2);
        RectF r3 = new RectF(rectWidth-corner+stoke/2,rectHeight-corner+stoke/2,rectWidth+stoke/2,rectHeight+stoke/2);
        // The path starts at the top middle and runs counterclockwise through the top-left,
        // bottom-left, bottom-right and top-right corners. Each arcTo adds a straight line from
        // the previous point to the arc's start, and close returns the path to the top middle.
        path.moveTo(rectWidth/2+stoke/2,stoke/2);
        path.arcTo(r0, 270, -90);
        path.arcTo(r2, 180, -90);
        path.arcTo(r3, 90, -90);
        path.arcTo(r1, 0, -90);
        path.close();
        pathMeasure.setPath(path,false);
        this.setSize(rectWidth, rectHeight);
    }

    public TImerProgress(GameUi ui){
        super(ui);

        timerAnimation = new TimerAnimation(ui, this);
        timerAnimation.addEventListener("FINISHED", this);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        Paint paint = null;
        if(timerAnimation.isRunning()){
            float progress=timerAnimation.interpolatedTime;
            // Progress is the remaining fraction. At interpolated time 0.25 it is 0.75, so green
            // is 191, the colour is (255,191,0), and three quarters of the outline's length is
            // drawn from the top middle.
            progress = 1 - progress;
            int r = 255;
            int g = (int)(255 * progress);
            color = Color.argb(255,r,g,0);
            paint = new Paint();
            Path dst = new Path();
            pathMeasure.getSegment(0, pathMeasure.getLength() * progress, dst, true);
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStrokeWidth(stoke);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The canvas is shifted so that the path's local coordinates land at the sprite
            // position, pulled back by one stroke width on each axis.
            canvas.translate(rect.x - stoke, rect.y - stoke);
            canvas.drawPath(dst, paint);
        }
    }

    public void start(){
        timerAnimation.play();
    }

    public void stop(){
        timerAnimation.stop();
    }

    public boolean isRuning(){
        return timerAnimation.isRunning();
    }

    @Override
    public boolean onReceivingEvent(Event e) {
        boolean isHandle = false;
        if ("FINISHED".equals(e)) {


        }
        return isHandle;
    }
}
