package com.syderio.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.syderio.ui.event.EventDispatcher;
import com.syderio.ui.event.TouchEvent;
import com.syderio.ui.event.UiEvent;

/**
 * Base of everything drawn on the table. rect holds position and size in table coordinates; the
 * paint carries the alpha.
 */
public abstract class PkSprite extends EventDispatcher {
	public Rectangle rect = new Rectangle();
	protected GameUi gameUi;
	protected Paint paint = new Paint();
	/**
	 * Alignment inside rect: 1 horizontal centre, 8 right, 4 left, 2 vertical centre, 0x20 bottom.
	 */
	protected int anchor;
	public boolean isVisible = true;
	/**
	 * A touchable sprite consumes touches inside its rect.
	 */
	protected boolean touchable = false;
	protected Matrix matrix;
	protected float minWidth;
	protected float minHeight;
	protected float maxWidth;
	protected float paddingLeft;
	protected float paddingRight;
	protected float paddingTop;
	protected float paddingBottom;
	protected boolean autoExpanding;

	private boolean clickable;
	private boolean pressed;
	private PkGroup parent;
	private int animateState;
	private float xRatio = 1;
	private float yRatio = 1;
	private float rotate;
	private float rotatePivotX;
	private float rotatePivotY;
	private float scalePivotX;
	private float scalePivotY;

	public PkSprite(GameUi gameUi) {
		super();
		this.gameUi = gameUi;
	}

	/**
	 * Hidden sprites draw nothing. The canvas state is restored afterwards, so clips and
	 * translations made in doDraw stay local.
	 */
	public void onDraw(Canvas canvas) {
		if (!isVisible) {
			return;
		}
		int count = canvas.save();
		doDraw(canvas);
		canvas.restoreToCount(count);
	}

	protected abstract void doDraw(Canvas canvas);

	/**
	 * A clickable sprite is pressed by a DOWN inside rect and sends CLICK on the UP that follows
	 * inside rect. Otherwise only a touchable sprite consumes a touch inside rect.
	 */
	public boolean onTouch(TouchEvent event) {
		if (!isVisible) {
			return false;
		}
		boolean inside = rect.contains(event.x, event.y);
		if (clickable) {
			if (event.action == MotionEvent.ACTION_DOWN && inside) {
				pressed = true;
				return true;
			} else if (event.action == MotionEvent.ACTION_UP && pressed) {
				pressed = false;
				if (inside) {
					dispatchEvent(new UiEvent("CLICK"));
				}
				return true;
			}
		}
		return touchable && inside;
	}

	/**
	 * A sprite holds nothing to release; its listeners stay, because Player.init disposes the avatar
	 * image and shows it again, still clickable.
	 */
	@Override
	public void dispose() {
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void moveBy(float dx, float dy) {
		rect.x += dx;
		rect.y += dy;
	}

	public void moveToPoint(float x, float y) {
		rect.x = x;
		rect.y = y;
	}

	public void setSize(float width, float height) {
		if (rect.width != width || rect.height != height) {
			rect.width = width;
			rect.height = height;
			setRepaint();
		}
	}

	/**
	 * Sets the paint alpha only; children keep theirs. Returns true when the alpha changed.
	 */
	public boolean setAlpha(float alpha) {
		int value = (int) (alpha * 255);
		if (paint.getAlpha() == value) {
			return false;
		}
		paint.setAlpha(value);
		setRepaint();
		return true;
	}

	public void setVisible(boolean visible) {
		if (isVisible != visible) {
			isVisible = visible;
			setRepaint();
		}
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void setMinDim(float minWidth, float minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	public void setPadding(float paddingLeft, float paddingRight, float paddingBottom, float paddingTop) {
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
		this.paddingTop = paddingTop;
	}

	public void setAutoExpanding(boolean autoExpanding) {
		this.autoExpanding = autoExpanding;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setParent(PkGroup parent) {
		this.parent = parent;
	}

	public PkGroup getParent() {
		return parent;
	}

	public void bringToFront() {
		getParent().bringToFront(this);
	}

	/**
	 * Asks the GameUi for a frame, so a change made outside the frame loop gets drawn.
	 */
	public void setRepaint() {
		gameUi.requestUpdateView();
	}

	public void setAnimateState(int animateState) {
		this.animateState = animateState;
	}

	public float getxRatio() {
		return xRatio;
	}

	public float getyRatio() {
		return yRatio;
	}

	public float getRotate() {
		return rotate;
	}

	public float getRotatePivotX() {
		return rotatePivotX;
	}

	public float getRotatePivotY() {
		return rotatePivotY;
	}

	public float getScalePivotX() {
		return scalePivotX;
	}

	public float getScalePivotY() {
		return scalePivotY;
	}

	/**
	 * Scales to the given height keeping the aspect ratio, so the width may exceed the given
	 * width. The unscaled size is rect divided by the current ratios.
	 */
	public void scaleWithSaveRatio(float width, float height, boolean keepRatio) {
		float srcWidth = rect.width / xRatio;
		float srcHeight = rect.height / yRatio;
		float ratio = height / srcHeight;
		xRatio = ratio;
		yRatio = ratio;
		setSize(srcWidth * ratio, srcHeight * ratio);
	}
}
