/*
 * Stand-in for the one member of the Tencent ad SDK's StringUtil that the app calls.
 */
package com.qq.e.v2.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
