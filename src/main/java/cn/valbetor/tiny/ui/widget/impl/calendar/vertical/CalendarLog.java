/*
 * Sends calendar debug messages to the shared log under one fixed tag, and does nothing (not even
 * formatting) unless debug logging is on.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import cn.valbetor.tiny.log.TinyLog;

public final class CalendarLog {

	public static void logDebug(String msg) {
		if(TinyLog.DEBUG){
			TinyLog.d("TimesSquare", msg);
		}
	}

	public static void logDebugFormat(String format, Object... args) {
		if(TinyLog.DEBUG){
			String msg = String.format(format, args);
			logDebug(msg);
		}
	}
}
