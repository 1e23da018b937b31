/*
 * Draws one line of text as a custom View that positions and sizes itself through RelativeLayout
 * margins. setString measures the text with a Paint and stores its width, height and descent.
 * setPosition, setClickRect and onDraw then read those values, so the text should be set before
 * positioning relies on its size. With isOffset on, (x, y) is the centre of the view; with it off,
 * (x, y) is the top-left corner. An optional click rect replaces the measured size for both layout
 * and drawing, and touch events switch to a pressed colour.
 */
package com.syderio.gengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class CCLabel extends View{
	private int width = 0;
	private int height = 0;
	private String text = null;
	private int x = 0;
	private int y = 0;
	private int size = 0;
	private int color = 0xFFFFFFFF;
	private int pressed_color = 0xFFFFFFFF;
	private boolean isAllowPressedColor = false;
	private boolean isPressed = false;
	private float descent = 0;
	private int alpha = 255;
	/**
	 * Maximum number of characters before truncation; 0 or less disables it.
	 */
	private int max = 0;
	/**
	 * True when the text was truncated; onDraw then draws with a font one size smaller.
	 */
	private boolean isCut = false;
	
	/**
	 * When both click dimensions are 0, the view is sized from the measured text instead.
	 */
	private int click_width = 0;
	private int click_height = 0;
	
	private Typeface tf;
	
	public static CCLabel label(Context context, String str, Typeface typeface, int size, int max){
		CCLabel label = new CCLabel(context, typeface, size, max);
		label.setString(str);
		return label;
	}
	public static CCLabel label(Context context, String str, Typeface typeface, int size){
		CCLabel label = new CCLabel(context, typeface, size);
		label.setString(str);
		return label;
	}
	@SuppressWarnings("deprecation")
	public CCLabel(Context context, Typeface tf, int size) {
		super(context);
		// Zero-size params until setString measures the text and replaces them.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		setLayoutParams(layoutParams);
		this.size = size;
		this.tf = tf;
		this.text = "";
		setClickable(true);
	}
	
	/**
	 * Unlike the three-argument constructor, this one sets a character limit and does not call
	 * setClickable.
	 */
	@SuppressWarnings("deprecation")
	public CCLabel(Context context, Typeface tf, int size,int max) {
		super(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		setLayoutParams(layoutParams);
		this.size = size;
		this.tf = tf;
		this.text = "";
		this.max = max;
	}
	
	/**
	 * Chooses whether (x, y) is the centre (true) or the top-left corner (false); setIsOffset
	 * re-applies the current position so the switch takes effect at once.
	 */
	private boolean isOffset = true;
	public void setIsOffset(boolean flag){
		isOffset = flag;
		setPosition(x, y);
		
	}
	
	@SuppressWarnings("deprecation")
	public void setClickRect(int w, int h){
		click_width = w;
		click_height = h;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(click_width, click_height);
		// Centres the click rect on (x, y): with x=200 and a click width of 80, the left margin is
		// 160.
		layoutParams.leftMargin = isOffset ? x - click_width/2 : x;
		layoutParams.topMargin = isOffset ? y - click_height/2 : y;
		setLayoutParams(layoutParams);
	}
	
	public void setString(String str){
		// Keeps max-1 characters and appends two dots, so max=5 turns "abcdefg" into "abcd..",
		// which is six characters.
		if(max>0&&str.length()>max){
			this.text = str.substring(0, max-1)+"..";
			isCut = true;
		}else{
			this.text = str;
			isCut = false;
		}
		{
			@SuppressWarnings("deprecation")
			Paint p = new Paint();
			Rect bounds = new Rect();
			p.setTextSize(size);
			p.setTypeface(tf);
			// The bounds are the tight ink box of the text, so the descent is stored separately to
			// leave room below the baseline in the view's height.
			p.getTextBounds(text, 0, text.length(), bounds);
			descent = p.descent();
			width = bounds.width();
			height = bounds.height();
			
			if(!isOffset){
				setPosition(x, y);
			}else if(click_width==0&&click_height==0){
				// Ten extra pixels of width and the descent below the baseline keep glyph edges
				// from being clipped; the margins subtract half the measured size to centre the
				// view on (x, y).
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width()+10, (int) (bounds.height()+descent));
				layoutParams.leftMargin = x - width/2;
				layoutParams.topMargin = y - height/2;
				setLayoutParams(layoutParams);
			}else{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(click_width, click_height);
				layoutParams.leftMargin = x - click_width/2;
				layoutParams.topMargin = y - click_height/2;
				setLayoutParams(layoutParams);
			}
			postInvalidate();
		}
	}
	
	public void setPressedColor(int color){
		pressed_color = color;
		isAllowPressedColor = true;
	}
	
	public String getString(){
		return text;
	}
	/**
	 * Returns the click rect width when one is set, otherwise the measured text width.
	 */
	public int getLabelWidth() {
		if (click_width>0){
			return click_width;
		}
		return width;

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The pressed state only changes the drawn colour if setPressedColor was called; the event
		// is still passed to View for click handling.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			isPressed = true;
			postInvalidate();
		}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE){
			isPressed = false;
			postInvalidate();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		@SuppressWarnings("deprecation")
		Paint p = new Paint();
		p.setAntiAlias(true);
		if(isPressed&&isAllowPressedColor)
			p.setColor(pressed_color);
		else
			p.setColor(color);
		if(isCut)
			p.setTextSize(size-1);
		else
			p.setTextSize(size);
		p.setTypeface(tf);
		p.setAlpha(alpha);
		// Centres the text in the click rect, using the text height as the baseline offset: a
		// 100x40 rect with 60x20 text draws at x=20 with the baseline at 30.
		if(click_height>0&&click_width>0){
			canvas.drawText(text, (click_width-width)/2, click_height-(click_height-height)/2, p);
		}else{
			// Without a click rect, the text starts at the left edge with its baseline at the
			// measured height.
			canvas.drawText(text, 0, height, p);
		}
	}

	@SuppressWarnings("deprecation")
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		if(isOffset){
			if(click_width==0&&click_height==0){
				// Uses the same sizing as setString, so moving a label keeps the size computed
				// from its last text.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width+10, (int) (height+descent));
				layoutParams.leftMargin = x - width/2;
				layoutParams.topMargin = y - height/2;
				setLayoutParams(layoutParams);
			}else{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(click_width, click_height);
				layoutParams.leftMargin = x - click_width/2;
				layoutParams.topMargin = y - click_height/2;
				setLayoutParams(layoutParams);
			}
		}else{
			// Without offset, the view is sized by the click rect, or by the text when none is set.
			RelativeLayout.LayoutParams layoutParams = click_width==0&&click_height==0
					? new RelativeLayout.LayoutParams(width+10, (int) (height+descent))
					: new RelativeLayout.LayoutParams(click_width, click_height);
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			setLayoutParams(layoutParams);
		}
		
	}
	
	public void runAction(Animation at){
		startAnimation(at);
	}
	public void stopAllAction(){
		clearAnimation();
	}
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}
	public void setVisible(boolean visable) {
		if(visable)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
	}
	/**
	 * Only affects the next setString call; the current text is not re-truncated.
	 */
	public void setMax(int num) {
		max = num;
	}
}
