/*
 * Installs itself as the process-wide default uncaught-exception handler and starts MobclickAgent
 * reporting in init, which must run before any crash so that mContext is set. On an uncaught
 * exception, uncaughtException logs the throwable and writes a trace file to external storage
 * through dumpExceptionToSDCard and dumpPhoneInfo. On API 19 and later it attaches the current top
 * URL, read by reflection, as a suppressed exception. It then reports to MobclickAgent, asks for
 * the app to be relaunched, and kills the process.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import cn.valbetor.tiny.log.TinyLog;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	/**
	 * Trace file names are FILE_NAME, then a 14-digit yyyyMMddHHmmss timestamp, then
	 * FILE_NAME_SUFFIX.
	 */
	private static final String FILE_NAME = "crash";

	private static final String FILE_NAME_SUFFIX = ".trace";

	public static final String TAG = "CrashHandler";

	/**
	 * Evaluated once when the class loads, so it keeps the external storage path found at that
	 * moment.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/tiny/log/";

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	/**
	 * 系统默认的UncaughtException处理器
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 程序的 Context **/
	private Context mContext;

	/**
	 * Set to true only as the last step of init.
	 */
	public boolean initialized = false;

	/**
	 * When false, dumpExceptionToSDCard still creates the directory and builds the file name, but
	 * writes nothing.
	 */
	public static boolean RECORD_LOG = true;

	/**
	 * 保证只有一个CrashHandler 实例
	 */

	private CrashHandler()
	{
	}

	/**
	 * Needs mContext from init. If the reflective lookup fails, or getTopURL returns null and
	 * toString throws, the exception is caught and the TML line stays empty.
	 */
	private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException
	{
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		pw.print("App Version: ");
		pw.print(pi.versionName);
		pw.print('_');
		pw.println(pi.versionCode);

		String tinyUrl = "";
		try {
			Class t = Class.forName("cn.valbetor.tiny.frame.TinyFrame");
			Object obj = t.getMethod("getTopURL").invoke(null);

			tinyUrl = obj.toString();
			TinyLog.i("CrashHandler", "tiny url:" + tinyUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pw.println("TML: " + tinyUrl);
		pw.println();

		// Device Model
		pw.print("手机型号 : " + android.os.Build.MODEL);
		pw.println();
		pw.print("系统信息 : " + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);

		pw.println();
		pw.print("宽*高 : ");
		pw.print(getHeightAndWidth());
		pw.println();
		pw.print("可用内存大小  : ");
		pw.print(getAvailMemory());

		pw.println();
	}

	/**
	 * Returns the available system memory as human-readable text from Formatter.formatFileSize.
	 */
	private String getAvailMemory()
	{
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(mContext, mi.availMem);
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Builds text such as "MainActivity: url, package: pkg, appName: label"; the class-name prefix
	 * is added only for an Activity. If any step throws, the part built so far is returned.
	 */
	public static String getTinyInfo(Context context, String url)
	{
		String tinyInfo = "";
		try {
			if (context instanceof Activity)
			tinyInfo = context.getClass().getSimpleName() + ": ";
			tinyInfo += url + ", ";

			String pkName = context.getPackageName();// 获取包名

			PackageInfo info = context.getPackageManager().getPackageInfo(pkName, 0);
			ApplicationInfo applicationInfo = info.applicationInfo;
			String appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);

			tinyInfo += "package: " + pkName + ", ";
			tinyInfo += "appName: " + appName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tinyInfo;
	}

	/**
	 * The flags let a non-Activity context start the activity and replace the existing task;
	 * nothing is started when the package has no launch intent.
	 */
	private void restart()
	{

		Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(i);
		}
	}

	private void uploadExceptionToServer(Throwable ex)
	{
		System.out.println("CrashHandler reportting error to UMENG...");
		MobclickAgent.reportError(mContext, ex);
		System.out.println("CrashHandler report done...");
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @throws IOException
	 */
	public void dumpExceptionToSDCard(Throwable ex) throws IOException
	{
		// 如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			TinyLog.w(TAG, "sdcard unmounted,skip dump exception");
			return;
		}

		File dir = new File(PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		long current = System.currentTimeMillis();
		// A new formatter is built on each call and uses the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date(current));

		File file = new File(PATH + FILE_NAME + time + FILE_NAME_SUFFIX);
		System.out.println(file.toString());
		if (!RECORD_LOG){
			return;
		}
		try {
			// FileWriter replaces any file of the same name; the stack trace follows the device
			// block after a blank line.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println(time);
			dumpPhoneInfo(pw);
			pw.println();
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			TinyLog.e(TAG, "dump crash info failed");
		}

	}

	/**
	 * Returns the default display size as "width*height", for example "1080*1920".
	 */
	public String getHeightAndWidth()
	{
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int height = manager.getDefaultDisplay().getHeight();
		return width + "*" + height;
	}

	/**
	 * The channel starts as the package name and is replaced only by a non-empty UMENG_CHANNEL
	 * meta-data value. A missing meta-data bundle throws inside the try and keeps the package
	 * name.
	 */
	public void init(Context ctx)
	{

		mContext = ctx;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);

		String channel = ctx.getPackageName();
		MobclickAgent.setCatchUncaughtExceptions(true);

		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(channel, PackageManager.GET_META_DATA);
			String msg = appInfo.metaData.getString("UMENG_CHANNEL");
			if (!TextUtils.isEmpty(msg)) {
				channel = msg;
			}
		} catch (Exception e) {
		}

		TinyLog.d(TAG, " UMENG_CHANNEL == " + channel);

		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext, "YOUR_UMENG_APP_KEY", channel,
				MobclickAgent.EScenarioType.E_UM_NORMAL));
		MobclickAgent.onPause(ctx);
		MobclickAgent.onResume(ctx);
		initialized = true;
		System.out.println("CrashHandler initialized...");
	}

	/**
	 * Runs on the crashing thread. An IOException from the dump skips the upload and the restart,
	 * but the final log and the process kill still happen.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		System.out.println("CrashHandler " + PATH);
		try {
			TinyLog.addLog(ex, 4);
			System.out.println("CrashHandler addIDELog");
			dumpExceptionToSDCard(ex);
			System.out.println("CrashHandler dumpExceptionToSDCard");
			// Throwable.addSuppressed exists only from API 19 (KITKAT), hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String tinyUrl = "";
				try {
					Class t = Class.forName("cn.valbetor.tiny.frame.TinyFrame");
					Object obj = t.getMethod("getTopURL").invoke(null);

					tinyUrl = obj.toString();
					Log.i("CrashHandler", "tiny url:" + tinyUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ex.addSuppressed(new Exception("tiny异常记录: " + tinyUrl));
			}
			uploadExceptionToServer(ex);
			System.out.println("CrashHandler uploadExceptionToServer");

			// The relaunch is requested before the current process is killed below.
			restart();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("CrashHandler " + e.getMessage());
		}

		TinyLog.e("crash1", Log.getStackTraceString(ex));
		// System.exit runs only if killProcess has not already ended the process.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);

	}
}
