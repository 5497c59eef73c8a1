package tv.pps.tpad.alipay.sign;

import tv.pps.tpad.alipay.util.EncoderHandler;

/**
 * The two digests of the order signatures: hash (MD5) for the plain signature and the key,
 * finalHash (SHA-1) for the signature over content + hash(key).
 */
public class Hasher {

    public static String hash(String content) {
        return EncoderHandler.encodeByMD5(content);
    }

    public static String finalHash(String content) {
        return EncoderHandler.encodeBySHA1(content);
    }
}
