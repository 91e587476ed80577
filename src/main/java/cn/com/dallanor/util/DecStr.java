package cn.com.dallanor.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * used for key generate and encrypting and decrypting.<br>
 *
 */
public class DecStr {

	private static String KEY = "YOUR_XOR_KEY";

	/**
	 * encrypt.<br>
	 * 
	 * @param buffer
	 * @return
	 */
	public static byte[] encrypt(byte[] buffer) {
		byte[] KEYVALUE = null;
		try{
			KEYVALUE = KEY.getBytes("UTF-8");
		}catch (Exception e) {
			return null;
		}
	    int keylen = KEYVALUE.length;
	    int buflen = buffer.length;
	    int pos = 0;
	    for (int i = 0; i < buflen; i++) {
	        // XOR with the key bytes repeated in a cycle. The input array is changed in place, and
	        // the same array is returned.
	        buffer[i] ^= KEYVALUE  [pos];
	        pos ++;

	        if (pos == keylen)
	        {
	            pos = 0;
	        }
	    }
	    return buffer;
	}
	
	/**
	 * decrypt.<br>
	 * 
	 * @param buffer
	 * @return
	 */
	public static byte[] decrypt(byte[] buffer){
		// XOR is its own inverse, so decrypting is the same operation as encrypting.
		return encrypt(buffer);
	}
	
	/**
	 * generate sign.<br>
	 * 
	 * @param source
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws IllegalStateException
	 */
	public static byte[] getSignature(String source) throws NoSuchAlgorithmException, InvalidKeyException {
		// Key and source use the platform default charset. HMAC-SHA1 returns 20 bytes, which
		// convertToHexString turns into 40 characters.
		byte[] keyBytes = "YOUR_SIGNATURE_KEY".getBytes();
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		return mac.doFinal(source.getBytes());
	}
}
