package tv.pps.tpad.vip.util;

public class StringUtil {

	// Treats the literal text "null" as empty as well
	public static boolean isNullOrEmpty(final String s) {
		// A string of only spaces is not counted as empty.
		return s == null || s.length() < 1 || s.equals("null");
	}
}
