package com.syderio.pokerking.widget;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from one matrix to another by interpolating the nine matrix values; getValues()
 * gives the values reached so far, so a following animation can start from there.
 */
public class MatrixAnimation extends Animation {
	private float[] from;
	private float[] to;
	private float[] values = new float[9];

	public MatrixAnimation(Matrix from, Matrix to) {
		this(valuesOf(from), valuesOf(to));
	}

	public MatrixAnimation(float[] from, float[] to) {
		this.from = from;
		this.to = to;
		System.arraycopy(from, 0, values, 0, 9);
	}

	private static float[] valuesOf(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		for (int i = 0; i < 9; i++) {
			values[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
		}
		t.getMatrix().setValues(values);
	}

	public float[] getValues() {
		return values.clone();
	}
}
