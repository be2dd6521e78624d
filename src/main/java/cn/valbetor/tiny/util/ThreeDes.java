package cn.valbetor.tiny.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding). The key holds at least 24 bytes; only the first 24
 * are used.
 */
public class ThreeDes {

	private static final String ALGORITHM = "DESede";

	/**
	 * Decrypts data with the key; null when the key or the data is not valid.
	 */
	public static byte[] decryptMode(byte[] key, byte[] data) {
		try {
			SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(key));
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
