package tv.pps.tpad.alipay;

import android.util.Base64;

/**
 * Base64 of the RSA keys and signatures; characters outside the alphabet (the spaces of the key
 * literals) are skipped.
 */
public class Base64Util {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
