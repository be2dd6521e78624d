/*
 * Process-wide network settings held as mutable statics; NetClient reads them directly, so a
 * change affects every instance. By default the file cache is on and the memory cache off.
 */
package cn.valbetor.tiny.net;

public class NetClientConfig {
	/** connection timeout */
	public static long connectionTimeout = 20000;
	/** read data timeout*/
	public static long readTimeout = 20000;
	public static boolean memoryCache = false;
	public static boolean fileCache = true;
	public static boolean gzip = true;
	public static boolean httpsVerifyCertificate = true;
	public static int densityDpi = 320;
	public static int resDensityDpi = 320;
	public static String resStuff = "@2x";
}
