/*
 * Verifies a detached RSA signature over text in one stateless call: decodes the Base64 key into
 * an X.509 public key, feeds the text's UTF-8 bytes to a Signature and checks the decoded
 * signature bytes against them.
 */
package cn.valbetor.tiny.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA signature check (SHA1withRSA). The public key is X.509 DER and the signature is Base64
 * text. Any error (no key, bad key, bad signature text) counts as a failed check.
 */
public class SignUtil {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/**
	 * @param content   the signed text (its UTF-8 bytes are checked)
	 * @param publicKey the Base64 X.509 public key
	 * @param sign      the Base64 signature
	 * @return true only when the signature is valid for the content under the key
	 */
	public static boolean verify(String content, String publicKey, String sign) {
		if (content == null || publicKey == null || sign == null) {
			return false;
		}
		try {
			// DEFAULT decoding accepts line breaks in the key text; malformed Base64 throws
			// IllegalArgumentException, which the catch turns into false.
			byte[] keyBytes = android.util.Base64.decode(publicKey, android.util.Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(key);
			// The bytes must be exactly the signed bytes, so the same text signed in another
			// encoding fails.
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(android.util.Base64.decode(sign, android.util.Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
