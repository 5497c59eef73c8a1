/*
 * Parses trimmed text to an int; null, non-integer or out-of-range text gives 0.
 */
package tv.pps.tpad.util;

/**
 * 数字转换帮助
 */
public class NumberUtil {

	/**
	 * 字符串转int，空值或非数字时返回0
	 */
	public static int toInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
