/*
 * Verifies signatures with an RSA public key given as Base64 X.509 text, checking the UTF-8 bytes
 * of the content against the Base64-decoded signature.
 */
package tv.pps.tpad.alipay;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaVerifier {
	public RsaVerifier() {
	}

	/**
	 * Checks a Base64 SHA1withRSA signature of the content against a Base64 X.509 public key.
	 */
	public static boolean verify(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64Util.decode(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));

			return signature.verify(Base64Util.decode(sign));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
