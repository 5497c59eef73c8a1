/*
 * Checks trimmed text against one email pattern: a local part, a domain of dot-separated labels,
 * and a final label of at least two letters.
 */
package tv.pps.tpad.util;

import java.util.regex.Pattern;

/**
 * 输入校验帮助
 */
public class Validator {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 检验邮箱地址格式
	 */
	public static boolean isValidEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email.trim()).matches();
	}
}
