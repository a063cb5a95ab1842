/*
 * Static helpers for null-safe string checks, joining the strings of a collection, the SMS number
 * separator pattern and number formatting; each method stands alone and none keeps any state.
 */
package cn.mellerex.framework.android.utils;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;

/**
 * 常用工具方法
 */
public class Utils {

	/**
	 * 短信号码分隔符，用作 split 的正则
	 */
	private static final String SMS_SEPARATOR = "[,;，；]";

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null 返回 ""
	 */
	public static String returnNotNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 用分隔符连接集合中的字符串
	 */
	public static String collection2String(Collection<String> collection, String separator) {
		StringBuilder sb = new StringBuilder();
		if (collection != null) {
			Iterator<String> it = collection.iterator();
			while (it.hasNext()) {
				sb.append(it.next());
				// The separator goes only between items, so [a, b, c] joined with "," gives
				// "a,b,c"; a null or empty collection gives "".
				if (it.hasNext()) {
					sb.append(separator);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * This returns a regular expression, not a literal, so callers pass it to split; it matches
	 * both ASCII and full-width commas and semicolons.
	 */
	public static String getSmsSeparator() {
		return SMS_SEPARATOR;
	}

	public static boolean collectionIsNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 按 DecimalFormat 的格式输出数字，如 "0.00"
	 */
	public static String formatNumber(double number, String pattern) {
		return new DecimalFormat(pattern).format(number);
	}
}
