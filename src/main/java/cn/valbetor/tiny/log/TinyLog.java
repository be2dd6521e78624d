/*
 * Routes log messages to Android's Log at levels V through E, gated by the DEBUG switch, the
 * minimum LEVEL and the FILTERS check in match. ii and addLog also queue Base64-encoded JSON debug
 * commands into Tiny.debugLogs while TinyConfig.DEBUG_WITH_IDE is set. logToSD appends timestamped
 * lines to a per-day file under CrashHandler.PATH through writeToFile, adding traffic counters for
 * the "request" tag. All settings are mutable statics, so a change made by any caller affects
 * every later log call.
 */
package cn.valbetor.tiny.log;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class TinyLog {

	private static final String TAG = "tinylog";

	/**
	 * 缺省为DEBUG打开状态
	 */
	public static boolean DEBUG = true;

	/** 大于此级别日志将输出 */
	public static int LEVEL;
	// A call at level X prints only when LEVEL <= X. For example, LEVEL = W (3) lets w and e
	// through but drops v, d and i, and the default of 0 lets every level through.
	public static final int V = 0;
	public static final int D = 1;
	public static final int I = 2;
	public static final int W = 3;
	public static final int E = 4;

	/** 过滤日志中的关键字 */
	public static String FILTERS;

	// Queues the string only while TinyConfig.DEBUG_WITH_IDE is set and otherwise drops it; ii
	// passes an already-built JSON command here.
	public static void addLog(String str) {
		if (TinyConfig.DEBUG_WITH_IDE) {
			Tiny.debugLogs.add(str);
		}
		return;
	}

	// Renders the full stack trace into a string, Base64-encodes its UTF-8 bytes and queues it as
	// a debug command whose priority field carries warnLevel. The Base64 text has no quotes or
	// newlines to break the hand-built JSON.
	public static void addLog(Throwable ex, int warnLevel) {
		if (TinyConfig.DEBUG_WITH_IDE) {
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			printWriter.flush();
			result.flush();
			printWriter.close();

			try {
				result.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				String logMsg = "{\"command\":\"debug\", "
						+ "\"msg\":\""
						+ Base64.encode(result.toString().getBytes("utf-8"))
						+ "\", " + "\"priority\":\"" + warnLevel + "\", "
						+ "\"base64\":\"true\"" + "}";
				Tiny.debugLogs.add(logMsg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return;
	}

	public static void d(String tag, String msg) {
		// Each level method needs DEBUG on, LEVEL at or below its level, and msg passing match;
		// msg must be non-null whenever FILTERS is set, because match calls methods on it.
		if (DEBUG && LEVEL <= D && match(msg, FILTERS))
			Log.d(tag, msg);

	}

	public static void e(String tag, String msg) {
		// msg != null is checked last, so with empty FILTERS it keeps a null message away from
		// Log.e.
		if (DEBUG && LEVEL <= E && match(msg, FILTERS)
				&& msg != null)
			Log.e(tag, msg);

	}

	public static void i(String tag, String msg) {
		if (DEBUG && LEVEL <= I && match(msg, FILTERS))
			Log.i(tag, msg);
	}
	
	// Logs like i and, under DEBUG_WITH_IDE, also forwards the message as a priority 1 debug
	// command; if encoding fails, msg is sent as plain text.
	public static void ii(String tag, String msg) {
		if (DEBUG && LEVEL <= I && match(msg, FILTERS)) {
			Log.i(tag, msg);
			if (TinyConfig.DEBUG_WITH_IDE) {
				try {
					msg = Base64.encode(msg.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				addLog("{\"command\":\"debug\", " + "\"msg\":\"" + msg + "\", "
						+ "\"priority\":\"1\", " + "\"base64\":\"true\"" + "}");
			}
		}
	}

	/**
	 * 记录日志到sd卡
	 */
	public static void logToSD(String tag, String msg) {
		// Ignores LEVEL and FILTERS, always writes type 'I', and prints and swallows any failure.
		if (DEBUG) {
			try {
				writeToFile('I', tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// An empty or null filter accepts everything; otherwise msg passes if it contains the filter
	// or fully matches it as a regex. For example, "net" accepts "net error" by contains, while
	// "^err.*" accepts "error 5" only through matches.
	public static boolean match(String msg, String priority) {
		boolean flag = false;
		if (TextUtils.isEmpty(priority)) {
			return true;
		}

		flag = msg.contains(priority) || msg.matches(priority);
		return flag;
	}

	public static void v(String tag, String msg) {
		if (DEBUG && LEVEL <= V && match(msg, FILTERS)) {
			Log.v(tag, msg);
		}
	}

	// Prefixes the fully qualified class name, e.g. "a.b.Foo | text", but the filter is tested on
	// the bare msg only.
	public static void w(Class className, String tag, String msg) {
		if (DEBUG && LEVEL <= W && match(msg, FILTERS)) {
			Log.w(tag, className.getName() + " | " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG && LEVEL <= W && match(msg, FILTERS)) {
			Log.w(tag, msg);
		}
	}

	// Builds one line, "yyyy-MM-dd HH:mm:ss type tag msg", and appends it to log<yyyyMMdd>.log.
	// Both formats use the same Date, so the line's timestamp and the day file always agree.
	private static void writeToFile(char type, String tagTemp, String msg) {
		String path = CrashHandler.PATH;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.US);
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date();

		String fileName = path + "/log" + dateFormat.format(date) + ".log";
		String tag = timeFormat.format(date) + " " + type + " " + tagTemp + " "
				+ msg;

		tag += "\n";
		// Traffic lines are added only for the exact tag "request", and this try keeps a failure
		// there from stopping the log line itself.
		try {
			// 记录收发的字节数
			if ("request".equals(tagTemp)) {
				long receiveBytes = TrafficStats.getMobileRxBytes();
				long sendBytes = TrafficStats.getMobileTxBytes();
				long receiveTotalBytes = TrafficStats.getTotalRxBytes();
				long sendTotalBytes = TrafficStats.getTotalTxBytes();
				tag += "\t手机接收的字节数,非WiFi状态:" + receiveBytes + "\n";
				tag += "\t手机发送的字节数，非WiFi状态:" + sendBytes + "\n";
				tag += "\t全部接收的字节数:" + receiveTotalBytes + "\n";
				tag += "\t全部发送的字节数:" + sendTotalBytes + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Creates the directory tree if it is absent; if it still cannot be made, opening the file
		// fails and the exception is caught below.
		File dir = new File(CrashHandler.PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		FileOutputStream out = null;
		BufferedWriter bw = null;

		try {
			// true opens in append mode, so earlier lines of the same day are kept; the writer
			// uses the platform default charset.
			out = new FileOutputStream(fileName, true);
			bw = new BufferedWriter(new OutputStreamWriter(out));
			bw.write(tag);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing bw also closes the wrapped stream; out.close covers the case where the
			// writer was never built.
			try {
				if (bw != null) {
					bw.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
