/*
 * Counts how often each value occurs in a list, and how often each count occurs in such a map,
 * returning fresh HashMaps.
 */
package com.syderio.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计数工具: 每个值出现的次数
 */
public class PokerHelper {

	public static Map<Integer, Integer> arrayCountValues(List<Integer> values) {
		return arrayCountValues(values, null);
	}

	/** ignore 的值不计数 */
	public static Map<Integer, Integer> arrayCountValues(List<Integer> values, Integer ignore) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (Integer v : values) {
			// With ignore null, equals is false for every element, so all are counted; a null
			// element itself throws here.
			if (!v.equals(ignore))
				counts.put(v, keyValue(counts, v) + 1);
		}
		return counts;
	}

	/** 二次计数: 每个次数出现的次数 */
	public static Map<Object, Integer> arrayCountValues(Map<?, Integer> map) {
		Map<Object, Integer> counts = new HashMap<Object, Integer>();
		// Example: {5:2, 9:2, 3:1} gives {2:2, 1:1}.
		for (Integer v : map.values()) {
			Integer n = counts.get(v);
			counts.put(v, n == null ? 1 : n + 1);
		}
		return counts;
	}

	public static int keyValue(Map<Integer, Integer> map, int key) {
		Integer v = map.get(key);
		return v == null ? 0 : v;
	}
}
