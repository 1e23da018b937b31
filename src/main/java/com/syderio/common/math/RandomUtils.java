/*
 * Draws ints from one shared Random; nextInt throws IllegalArgumentException unless n is positive.
 */
package com.syderio.common.math;

import java.util.Random;

public class RandomUtils {
	private static final Random RANDOM = new Random();

	/**
	 * A value in [0, n).
	 */
	public static int nextInt(int n) {
		return RANDOM.nextInt(n);
	}
}
