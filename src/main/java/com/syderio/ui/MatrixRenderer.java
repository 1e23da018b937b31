package com.syderio.ui;

import android.graphics.Matrix;

/**
 * Fills a matrix with the transform a sprite is drawn with.
 */
public interface MatrixRenderer {
	public void render(Matrix matrix, PkSprite sprite);
}
