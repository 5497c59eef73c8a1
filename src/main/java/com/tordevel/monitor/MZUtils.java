/*
 * Static helpers: the current time in whole seconds as an Integer, and an MD5 digest written as
 * lowercase hex.
 */
package com.tordevel.monitor;

import java.security.MessageDigest;

public class MZUtils {
	
	public static Integer getCurrentTimestamp(){
		// Milliseconds are divided by 1000 and truncated to whole seconds, which is the unit of
		// the stored log timestamps.
		return (int) (System.currentTimeMillis()/1000);
	}
	
	
	
	public static boolean isExpired(Integer timestamp) {
		return false;
	}
	
	
	public static String getMD5(String s) {
		// Null or empty input returns "", as does any digest or encoding failure; otherwise the
		// result is 32 hex characters.
		if (s == null || s.length() == 0) {
			return "";
		}
		String output = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] bytes;
			bytes = digest.digest(s.getBytes("UTF-8"));
			output = toHexString(bytes, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	
	
	private static String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes to 0 to 255, so byte -1 gives "ff" and 10
            // gives "a", which is padded to "0a".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
            	hexString.append("0").append(hex);
            }else{
            	hexString.append(hex);
            }
        }
        return hexString.toString();
    }
	
	
}
