package tv.pps.tpad.alipay.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests used to sign the order requests.
 */
public class EncoderHandler {

	public static String encodeByMD5(String str) {
		return encode("MD5", str);
	}

	public static String encodeBySHA1(String str) {
		return encode("SHA-1", str);
	}

	/**
	 * Lower-case hex of the digest of the UTF-8 bytes; null for a null input.
	 */
	private static String encode(String algorithm, String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
