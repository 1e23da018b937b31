/*
 * Group that clips drawing to its own rect before painting its children in list order, so anything
 * children draw outside its bounds is cut off.
 */
package com.syderio.ui;

import android.graphics.Canvas;

public class PkContainer extends PkGroup {
	public PkContainer(GameUi gameUi) {
		super(gameUi);
	}

	public PkContainer(GameUi gameUi, float width, float height) {
		super(gameUi, width, height);
	}

	@Override
	protected void doDraw(Canvas canvas) {
		canvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y+rect.height);
		for (int i = 0; i < components.size(); i++) {
			components.get(i).onDraw(canvas);
		}
	}
}
