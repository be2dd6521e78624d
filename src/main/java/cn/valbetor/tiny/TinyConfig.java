/*
 * Holds global settings as mutable static fields that any code can read or change at runtime. Also
 * holds a few instance fields, such as lockable, errorPage and frameIndex, that each TinyConfig
 * object carries separately. Most statics have defaults set here; keystoreId, keystoreDefKey,
 * KEYSTORE_PASSWORD, requestErrorMsg and savedInstanceState start as null until assigned.
 */
package cn.valbetor.tiny;

import android.os.Bundle;

import cn.valbetor.tiny.net.KeyStoreModul;

import java.util.Map;

public class TinyConfig {

	public static final String TINY_VERSION = "1.0.0";
	public static final int animationDuration = 200;
	public static final int animationDurationVertical = 600;
	public static Map<String, KeyStoreModul> keystoreId;
	public static String keystoreDefKey;
	public static char[] KEYSTORE_PASSWORD;
	public static String requestErrorMsg;
	public static long clickInterval = 1000;
	public static boolean progressable;
	public static boolean DEBUG_WITH_IDE;
	/**
	 * CONTENT_VIEW_ID, FRAGMENT_ID and embedListId start at -1 until code assigns them.
	 */
	public static int CONTENT_VIEW_ID = -1;
	public static boolean windowCancelable;
	public static boolean windowLockCancelable;
	public static int LOCK_DELAY = 500;
	public static int PRESENT_DELAY = 500;
	public static String ActivityNotFound_MSG = "未找到相关应用";
	public static Bundle savedInstanceState;

	/**
	 * KEYSTORE是否经过tinyKey加密的标记
	 */
	public static boolean ResourceEncrypted;

	public static boolean externalFonts;

	public static boolean PAD_MODE;
	public static int FRAGMENT_ID = -1;
	/**
	 * Resolved to the drawable resource id when the class is first loaded.
	 */
	public static int INPUT_CLEAR_DRAWABLE = R.drawable.input_clear_button;
	
	public static boolean ENCODE_URL = false;
	
	public static int STATUS_BAR_COLOR = 0;

	/**
	 * Unlike the static fields, this and the fields after it hold separate values for each
	 * TinyConfig instance.
	 */
	public int navigatorIndex;
	
	/**是否用google地图**/
	public static boolean USE_GOOGLE_MAP = false;
	
	/**Embed组件用回调函数的id**/
	public static int embedListId = -1;
	
	public static boolean multiLanguage = false; //是否开启多语言
	public static boolean LanguageFile = false;  //是否多语言的转换以js文件加载
	
	/**是否开启样式自适应字体大小模式**/
	public static boolean FollowSystemFont = true;
	
	/**全局取消标题栏**/
	public static boolean hidesStatusBar = false;
	
	/**启用毛玻璃效果**/
	public static boolean OpenFrostedGlass = false;
	
	/**控制页面弹窗**/
	public static boolean SINGLE_DIALOG = false;
	
	/**
	 * Starts at 1.
	 */
	public static int IM_PAGE_INDEX = 1 ;
	
	/**控制是否使用Tiny 框架**/
	public static boolean USE_TINY_FRAME = false ;
	
	/**公钥**/
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZAm4nuYBnXim5E3UPAymQ4fTYkImiFizz2i0CCT7MaQonWsBEXbLyF8X57xQQAV9dzqFEqVJVLTXTIvn5ybgqIW/nvj2AdLOUg53EAs64FSQ2Ty/s06KSrLgtq01glKBvOwyeJS/OR2Qwgx/HRGqcF2b0d/CLtS/0DP3fZLeQZwIDAQAB";
	
	public static boolean Support_Appium = true;//H5对象控件卸载Appium上，支持元素数组查找

	/**
	 * parent layout disabled state
	 */
	public boolean lockable = true;

	/**
	 * dialog 忽略present?
	 */
	public boolean disableDialog = false;

	/**
	 * singleNetClient
	 */
	public boolean singleNetClient = true;

	/**
	 * Starts as an empty string rather than null.
	 */
	public String errorPage = "";

	public boolean clipChildren = true;

	public boolean DO_NOT_LAYOUT = false;

	public int frameIndex;

	/**
	 * Untyped field with no type check; whoever reads it must know what was stored.
	 */
	public Object param;
	
	
}
