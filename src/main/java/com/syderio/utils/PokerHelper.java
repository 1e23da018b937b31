/*
 * Small generic helpers for arrays and lists.
 */
package com.syderio.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数组与列表的小工具
 */
public class PokerHelper {

	public static <T> List<T> newArrayList() {
		return new ArrayList<T>();
	}

	/** start 包含, end 不包含; 返回与原数组同类型 */
	public static <T> T[] subarray(T[] array, int start, int end) {
		return Arrays.copyOfRange(array, start, end);
	}

	public static boolean contains(Object[] array, Object value) {
		// Compares by equals, and a null value matches a null element.
		return Arrays.asList(array).contains(value);
	}

	/**
	 * Returns the first matching index, or -1 when the value is absent or the array is empty.
	 */
	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value)
				return i;
		}
		return -1;
	}
}
