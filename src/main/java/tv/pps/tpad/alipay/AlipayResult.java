/*
 * Checks a payment result string: it takes the result field, splits off the signed part that
 * precedes the sign_type parameter, and verifies its RSA signature against the embedded public
 * key, returning 0, 1 or 2.
 */
package tv.pps.tpad.alipay;

import org.json.JSONObject;

public class AlipayResult {
	String result;

	public AlipayResult(String st) {
		result = st;
	}

	/**
	 * @return 0 on a parse error, 1 if the result does not carry a verifying RSA signature, 2 otherwise
	 */
	public int verifyResult() {
		int ret = 1;
		try {
			JSONObject resultObj = DialogHelper.parseKeyValues(result, ";");
			String resultString = resultObj.getString("result");
			// Drops the first and last character of the value, so a value of "xabcx" becomes
			// "abc".
			resultString = resultString.substring(1, resultString.length() - 1);
			// Without "&sign_type=" in the text, indexOf gives -1, substring throws and the method
			// returns 0.
			String signString = resultString.substring(0, resultString.indexOf("&sign_type="));
			resultObj = DialogHelper.parseKeyValues(resultString, "&");
			String signType = resultObj.getString("sign_type").replace("\"", "");
			String sign = resultObj.getString("sign").replace("\"", "");
			if (!signType.equalsIgnoreCase("RSA")) {
				return ret;
			}
			{
				boolean succ = RsaVerifier.verify(signString, sign,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCI63eYhpYFyV14OJ2DdZS8DTh8JzFmqY0Y3v3w mHbo94H81Zkvj9onlRokS7uafpsErGEueSbKewNhU/9R51jjx0o3Xnm05YXbPUsXpZT6+Su2/LNl 9UZNoDhIDIo1jdHxgUZM1rLIUaM2HJcggw4B4CdUzutbq6SfBQI3MjkhRwIDAQAB");
				if (!succ) {
					return ret;
				}
			}
			ret = 2;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		}
		return ret;

	}

}
