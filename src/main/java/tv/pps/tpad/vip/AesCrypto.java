/*
 * Encrypts and decrypts strings with AES under a key made from a password, and converts between
 * bytes and uppercase hex text. The password bytes seed a SecureRandom, and a KeyGenerator uses it
 * to produce a 128-bit key. encrypt turns the ciphertext into hex, and decrypt reverses that path.
 * decrypt gets the text back only if deriveKey returns the same key bytes for the same password on
 * both calls. Strings become bytes with the platform default charset in both directions.
 */
package tv.pps.tpad.vip;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tv.pps.tpad.util.DeviceUtils;

public class AesCrypto {

	public static String encrypt(String password, String cleartext) throws Exception {
   	byte[] rawKey = deriveKey(password.getBytes());
   	byte[] result = encryptBytes(rawKey, cleartext.getBytes());
   	return bytesToHex(result);
	}

   public static String decrypt(String password, String encrypted) throws Exception {
   	byte[] rawKey = deriveKey(password.getBytes());
   	byte[] enc = hexToBytes(encrypted);
   	byte[] result = decryptBytes(rawKey, enc);
   	return new String(result);
   }

   private static byte[] deriveKey(byte[] seed) throws Exception {
   	KeyGenerator kgen = KeyGenerator.getInstance("AES");
   	SecureRandom sr = null;
   	// The random source comes from the "Crypto" provider when DeviceUtils.useCryptoProvider() is
   	// true, and from the default lookup otherwise; the key bytes follow from whichever source is
   	// picked.
   	if (DeviceUtils.useCryptoProvider()) {
   		sr = SecureRandom.getInstance("","Crypto");
   	} else {
   		sr = SecureRandom.getInstance("");
   	}
   	// The seed is set before kgen.init, so the key generator draws from the state the password
   	// seeded.
   	sr.setSeed(seed);
   	kgen.init(128, sr);
   	SecretKey skey = kgen.generateKey();
   	byte[] raw = skey.getEncoded();
   	return raw;
   }
    
   private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
   	SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       Cipher cipher = Cipher.getInstance("AES");
       cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
       byte[] encrypted = cipher.doFinal(clear);
       return encrypted;
   }
	   
   private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
       SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
       Cipher cipher = Cipher.getInstance("AES");
       cipher.init(Cipher.DECRYPT_MODE, skeySpec);
       byte[] decrypted = cipher.doFinal(encrypted);
       return decrypted;
   }

  public static byte[] hexToBytes(String str) {
       	// An odd length drops the last character; for example, "ABC" gives len 1 and the single
       	// byte 0xAB. A non-hex pair throws NumberFormatException.
       	int len = str.length() / 2;
       	byte[] buffer = new byte[len];
       	for (int i=0; i<len; i++) {
       		// parseInt returns 0 to 255, and the byte cast wraps the top half; for example, "FF"
       		// becomes 255 and then -1.
       		buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
       	}
       	return buffer;
  }

  public static String bytesToHex(byte[] data) {
  	// A null array gives an empty string rather than an exception.
  	if (null == data) {
  		return "";
  	} else {
  		StringBuffer buffer = new StringBuffer(data.length * 2);
  		for (int i = 0; i < data.length; i++) {
  			appendHexByte(buffer, data[i]);
  		}
  		return buffer.toString();
  	}
  }

  private static void appendHexByte(StringBuffer buffer, byte data) {
  	final String BASE_16 = "0123456789ABCDEF";
  	// The shift sign-extends, so the mask is needed; for example, byte -1 shifted right by 4 is
  	// still -1, and & 0x0f gives 15, so "FF" is written.
  	buffer.append(BASE_16.charAt((data >> 4) & 0x0f)).append(BASE_16.charAt(data & 0x0f));
  }
}
