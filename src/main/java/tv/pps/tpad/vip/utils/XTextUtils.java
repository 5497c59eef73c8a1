/*
 * Treats null, zero-length and the literal text "null" as empty.
 */
package tv.pps.tpad.vip.utils;

public class XTextUtils {
	
	public static boolean isEmpty(String string){
		if (string!=null && string.length()>=1 && !string.equals("null")) {
			return false;
		}else {
			return true;
		}
	}
	
}
