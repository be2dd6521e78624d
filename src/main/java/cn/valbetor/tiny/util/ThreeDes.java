/*
 * Exposes one static decryption entry point that takes a key and data as byte arrays and returns a
 * byte array, with no state kept between calls.
 */
package cn.valbetor.tiny.util;

/**
 * The decryption of encrypted page resources (TinyConfig.ResourceEncrypted), keyed by the native
 * tinyLib library through JNICall. That library is not part of this project, and its decoder is
 * not written here: decryptMode decodes nothing and answers null, so an encrypted resource fails
 * to load.
 */
public class ThreeDes {

	public static byte[] decryptMode(byte[] key, byte[] data) {
		return null;
	}
}
