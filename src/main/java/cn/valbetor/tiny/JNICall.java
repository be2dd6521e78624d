package cn.valbetor.tiny;

/**
 * Loading tinyLib happens on first use of this class; a missing library fails there.
 */
public class JNICall
{
	static{
		System.loadLibrary("tinyLib");
	}
	
	/**
	 * 统一从jni获取tinykey
	 * @return tinykey
	 */
	public static native String getTinyKey();
	
	/**
	 * 统一从jni获取3des
	 * @return des密钥
	 */
	public static native String get3DES();
}
