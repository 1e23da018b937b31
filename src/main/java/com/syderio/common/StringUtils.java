package com.syderio.common;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String checks in the manner of commons-lang; all accept null.
 */
public class StringUtils {
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * True when the string has at least one character and only digits.
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every character of separatorChars separates; empty tokens are dropped.
	 */
	public static String[] split(String str, String separatorChars) {
		if (str == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(str, separatorChars);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list.toArray(new String[list.size()]);
	}

	public static String[] split(String str, char separatorChar) {
		return split(str, String.valueOf(separatorChar));
	}

	public static boolean startsWith(String str, String prefix) {
		if (str == null || prefix == null) {
			return str == null && prefix == null;
		}
		return str.startsWith(prefix);
	}

	/**
	 * Length with each character above Latin-1 (e.g. Chinese) counted as 2.
	 */
	public static int getStrLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0xFF ? 2 : 1;
		}
		return len;
	}
}
