/*
 * Offers blank checks, concatenation and single suffix removal.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isBlank(CharSequence str) {
		// trim removes leading and trailing characters up to space, so "  " and "\t" both count as
		// blank.
		return str == null || str.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

	/**
	 * 拼接各对象的字符串值，null 拼为 "null"
	 */
	public static String build(Object... objs) {
		StringBuilder builder = new StringBuilder();
		for (Object obj : objs) {
			builder.append(String.valueOf(obj));
		}
		return builder.toString();
	}

	/**
	 * 去掉一次结尾的后缀
	 */
	public static String trimSufffix(String str, String suffix) {
		if (str == null || suffix == null || !str.endsWith(suffix)) {
			return str;
		}
		// Removes the suffix only once: "a.txt.txt" with ".txt" gives "a.txt".
		return str.substring(0, str.length() - suffix.length());
	}
}
