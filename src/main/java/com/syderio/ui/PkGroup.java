/*
 * Sprite holding an ordered child list: list order is drawing order, and touches go to children in
 * reverse order. Moving the group shifts every child by the same delta. Adding sets a child's
 * parent and removing clears it. dispose cascades to the children.
 */
package com.syderio.ui;

import android.graphics.Canvas;

import com.syderio.ui.event.TouchEvent;

import java.util.ArrayList;

public class PkGroup extends PkSprite {
	/**
	 * Package-visible so subclasses such as PkContainer can walk it directly; later entries are
	 * drawn on top.
	 */
	ArrayList<PkSprite> components;

	public PkGroup(GameUi gameUi, float width, float height) {
		super(gameUi);
		components = new ArrayList<PkSprite>();
		touchable = false;
		setSize(width, height);
	}

	public PkGroup(GameUi gameUi) {
		// Float.MAX_VALUE leaves the group unbounded in size.
		this(gameUi, Float.MAX_VALUE, Float.MAX_VALUE);
	}

	public void addChild(PkSprite child) {
		// Null and already-present children are ignored, so a child is never listed twice.
		if (child != null && !components.contains(child)) {
			components.add(child);
			child.setParent(this);
		}
	}

	public void addChildAt(int location, PkSprite child) {
		// A child already present is ignored even if a different index is given; an index out of
		// range throws from ArrayList.
		if (child != null && !components.contains(child)) {
			components.add(location, child);
			child.setParent(this);
		}
	}

	public boolean removeChild(PkSprite child) {
		if (child != null && components.remove(child)) {
			child.setParent(null);
			return true;
		}
		return false;
	}

	/**
	 * Removes the PkSprite at the 'location' from the group list.
	 * 
	 * @param location
	 *            the index of the element to be removed
	 * @return PkSprite the removed PkSprite
	 * @throws IndexOutOfBoundsException
	 *             if index < 0 or index >= size()
	 */
	public PkSprite removeChildAt(int location) throws IndexOutOfBoundsException {
		PkSprite result = components.remove(location);
		if (result != null) {
			result.setParent(null);
		}
		return result;
	}

	/**
	 * 这个函数把子组件放到队列最后，这样会后绘制，可以显示到在前面
	 * 
	 * @param child
	 */
	public void bringToFront(PkSprite child) {
		// Moving the child to the end of the list makes it drawn last and offered touches first.
		if (child.getParent() != this) {
			throw new IllegalArgumentException("Can't ask group that is not the parent of the child to bring him to front");
		}
		removeChild(child);
		addChild(child);
	}

	public PkSprite getChildAt(int location) {
		return components.get(location);
	}

	/**
	 * Returns the number of elements currently in the group.
	 * 
	 * @return int The number of elements currently in the group.
	 */
	public int numOfChildren() {
		return components.size();
	}

	@Override
	protected void doDraw(Canvas canvas) {
		for (int i = 0; i < components.size(); i++) {
			components.get(i).onDraw(canvas);
		}
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		// An invisible group consumes nothing, and its children receive no touches.
		if (isVisible) {
			boolean result = false;
			for (int i = components.size() - 1; i >= 0; i--) {
				// 按照从上到下的绘制循序反向分发事件，使得上面的组件能优先处理事件
				if (components.get(i).onTouch(event)) {
					result = true;
					break;
				}
			}
			if (!result) {// 事件的处理权先交给子组件，子组件都不处理时，才交给group自己
				result = super.onTouch(event);
			}
			return result;
		}
		return false;
	}

	@Override
	public void moveBy(float dx, float dy) {
		super.moveBy(dx, dy);
		moveChildrenBy(dx, dy);
	}
	
	@Override
	public void moveToPoint(float x, float y) {
		// The delta is taken from the position after super.moveToPoint, e.g. moving from (10,10)
		// to (50,30) shifts children by (40,20).
		float orgX = rect.x;
		float orgY = rect.y;
		super.moveToPoint(x, y);
		moveChildrenBy(rect.x - orgX, rect.y - orgY);
	}

	private void moveChildrenBy(float dx, float dy) {
		// Requests a repaint only when the group actually moved.
		if (dx != 0 || dy != 0) {
			setRepaint();
		}

		for (int i = 0; i < components.size(); i++) {
			components.get(i).moveBy(dx, dy);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Children are disposed but stay in the list.
		for (PkSprite sprite : components) {
			sprite.dispose();
		}
	}

}
