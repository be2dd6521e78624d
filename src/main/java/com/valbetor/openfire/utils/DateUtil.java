package com.valbetor.openfire.utils;

import android.content.Context;

import com.valbetor.openfire.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages, stored as text in the form yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Messages closer together than this share one time label. */
	private static final long SAME_LABEL_MILLIS = 5 * 60 * 1000;

	public static String now() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
	}

	private static Date parse(String time) throws ParseException {
		return new SimpleDateFormat(FORMAT, Locale.US).parse(time);
	}

	/** True when cur was sent less than five minutes after prev, so its time label is hidden. */
	public static boolean compareTime(String prev, String cur) {
		try {
			long diff = parse(cur).getTime() - parse(prev).getTime();
			return diff >= 0 && diff < SAME_LABEL_MILLIS;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * The time label of a message: "just now" in its first minute, "n minutes ago" in its first
	 * hour, else today, yesterday or the day before with the time of day, else the date with it.
	 */
	public static String getRecentTime_forCIMB(Context context, String time) {
		Date date;
		try {
			date = parse(time);
		} catch (ParseException e) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0 && diff < 60 * 1000) {
			return context.getString(R.string.just_now);
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			return context.getString(R.string.minutes_ago, diff / (60 * 1000));
		}
		Calendar sent = Calendar.getInstance();
		sent.setTime(date);
		Calendar cal = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.set(sent.get(Calendar.YEAR), sent.get(Calendar.MONTH), sent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long days = Math.round((cal.getTimeInMillis() - day.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

		int hour = sent.get(Calendar.HOUR);
		String clock = context.getString(sent.get(Calendar.AM_PM) == Calendar.AM ? R.string.time_am : R.string.time_pm)
				+ " " + (hour == 0 ? 12 : hour) + String.format(Locale.US, ":%02d", sent.get(Calendar.MINUTE));
		if (days <= 0) {
			return context.getString(R.string.today) + " " + clock;
		} else if (days == 1) {
			return context.getString(R.string.yesterday) + " " + clock;
		} else if (days == 2) {
			return context.getString(R.string.the_day_before_yesterday) + " " + clock;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + " " + clock;
	}
}
