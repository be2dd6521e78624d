/*
 * Builds a single-selection calendar inside this widget, configured from the element's "style" and
 * "month" params in a runnable posted to the handler, so calendarView exists only after that
 * runnable runs. Selected dates go to the element's onSelect as a one-object script array. Script
 * calls reset the shown range (setParam "options", setEnabledDay) or replace the per-date entries
 * (setParam "data") and then redraw. The style map, data map, line height and date format are
 * static, so all instances share them; onDestroy clears both maps.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.plus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.WidgetElement;
import cn.valbetor.tiny.ui.widget.Widget;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarPlusWidget extends Widget {

	private Context                                     context;
	String                                              month;
	String                                              monthOffset;
	private HashMap<String, String>                     attributes;
	/**
	 * Every date string read or written here uses this pattern, parsed in the fixed GMT+8 zone and
	 * China locale below.
	 */
	static String                                       datePattern = "yyyy-MM-dd";
	private static final Locale                         locale      = Locale.CHINA;
	private static final TimeZone                       timeZone    = TimeZone.getTimeZone("GMT+8");
	public static SimpleDateFormat                      dateFormat  = new SimpleDateFormat(datePattern, locale);
	public static HashMap<String, String>               styleMap    = new HashMap<String, String>();
	public static HashMap<String, V8Array>              dataMap     = new HashMap<String, V8Array>();
	/**
	 * Defaults to 80 scaled by the screen ratio and is replaced when the style has a
	 * weekLineHeight entry.
	 */
	public static int                                   lineHeight  = (int) (80 * TinyContext.ratio);
	private cn.valbetor.tiny.ui.widget.impl.calendar.plus.CalendarPickerView calendarView;

	public CalendarPlusWidget(Context context, TmlElement element) {
		super(context, element);
		attributes = new HashMap<String, String>();
		this.context = context;

		// Reassigning the shared static maps drops whatever an earlier instance had stored.
		styleMap = new HashMap<String, String>();
		dataMap = new HashMap<String, V8Array>();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The style param must be present, since toString is called on it directly.
				String style = ((WidgetElement) element).params.get("style").toString();
				parseStyle(styleMap, style);

				Object monthParam = ((WidgetElement) element).params.get("month");
				// Without a month param the current month is used: the first seven characters of a
				// yyyy-MM-dd string are its year and month part.
				String month = dateFormat.format(new Date()).substring(0, 7);
				if (monthParam != null) {
					month = monthParam.toString();
				}

				if (styleMap.containsKey("weekLineHeight")) {
					lineHeight = (int) (Integer.parseInt(styleMap.get("weekLineHeight")) * TinyContext.ratio);
				}

				TinyLog.d("CalendarPlusWidget", "lineHeight:" + lineHeight);

				// 设置默认当前是一个月
				monthOffset = "1";
				CalendarPlusWidget.this.month = month;

				Calendar nextYear = Calendar.getInstance(timeZone, locale);
				nextYear.set(Calendar.DAY_OF_MONTH, 1);
				// The range end is the first day of the month after the shown one, so with
				// offset "1" in March the end is April 1.
				nextYear.add(Calendar.MONTH, Integer.parseInt(monthOffset));

				Calendar date_month = Calendar.getInstance(timeZone, locale);
				try {
					// A "yyyy-MM" month is completed to its first day so it matches the pattern.
					date_month.setTime(dateFormat.parse(CalendarPlusWidget.this.month + "-01"));
					// When parsing succeeds, the end computed from today above is replaced by one
					// counted from the parsed month; on failure the end stays one month past the
					// current month's first day.
					nextYear.setTime(date_month.getTime());
					nextYear.add(Calendar.MONTH, Integer.parseInt(monthOffset));
				} catch (ParseException e) {
					// first day of current month as default
					date_month.set(5, 1);
				}

				// The layout must be inflated before the findViewById calls below can find the
				// title row and picker.
				LayoutInflater.from(context).inflate(R.layout.sample_calendar_plus_picker, CalendarPlusWidget.this);

				if (styleMap.containsKey("titleFontColor")) {
					// 设置字体颜色
					String color = styleMap.get("titleFontColor");
					LinearLayout ll = (LinearLayout) findViewById(R.id.day_title);
					for (int i = 0; i < ll.getChildCount(); i++) {
						View view = ll.getChildAt(i);
						TextView triview = ((TextView) view);
						triview.setTextColor(Color.parseColor(color));
						// A titleFontColor entry also requires titleFontSize, titleNormalBG and
						// titleWeekendBG, because each is parsed without a check.
						triview.setTextSize(Integer.parseInt(styleMap.get("titleFontSize")));

						// 设置背景颜色
						String normalBg = styleMap.get("titleNormalBG");
						String weekendBg = styleMap.get("titleWeekendBG");

						// The first and last title cells, index 0 and 6, get the weekend
						// background.
						view.setBackgroundColor(i == 0 || i == 6 ? Color.parseColor(weekendBg) : Color.parseColor(normalBg));
					}
				}

				calendarView = (cn.valbetor.tiny.ui.widget.impl.calendar.plus.CalendarPickerView) findViewById(R.id.calendar_view);
				calendarView.init(date_month.getTime(), nextYear.getTime())
						.withSelectionMode(CalendarPickerView.SelectionMode.SINGLE);

				calendarView.setOnDateSelectedListener(dateSelectedListener);
				calendarView.setCustomDayView(new CustomDayView());

				Calendar today = Calendar.getInstance(timeZone, locale);
				calendarView.selectDate(today.getTime());
			}
		});
	}

	/**
	 * 样式转换: 把 "key:value;key:value" 形式的样式写入 map
	 */
	public static void parseStyle(HashMap<String, String> map, String arrts) {
		// Each segment must contain a colon, and only the text between the first and second colon
		// is kept, so "color:#333; size:12" gives color=#333 and size=12.
		String[] aStr = arrts.split(";");
		for (String str : aStr) {
			String aa = str;
			String[] strings = aa.split(":");
			map.put(strings[0].trim(), strings[1].trim());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The maps are static, so clearing them here also empties them for any other instance.
		if (styleMap != null)
			styleMap.clear();

		if (dataMap != null)
			dataMap.clear();
	}

	private final cn.valbetor.tiny.ui.widget.impl.calendar.plus.CalendarPickerView.OnDateSelectedListener dateSelectedListener = new
             cn.valbetor.tiny.ui.widget.impl
	               .calendar
	               .plus.CalendarPickerView.OnDateSelectedListener() {
		@Override
		public void onDateSelected(Date date) {
			TinyLog.i("CalendarPlusWidget", "onDateSelected:" + date.getDate());
			// Today is selected while the page still loads, before its script runtime exists.
			if (((TmlDocument) element.getOwnerDocument()).getV8() == null) return;

			// The array and object belong to the page's script runtime and hold one entry with the
			// date string and its numeric parts.
			V8Array result = new V8Array(
					((TmlDocument) element.getOwnerDocument()).getV8());

			V8Object obj = new V8Object(
					((TmlDocument) element.getOwnerDocument()).getV8());
			obj.add("date", dateFormat.format(date));
			obj.add("day", date.getDate());
			// Date months start at zero and years count from 1900, so both are shifted to calendar
			// values.
			obj.add("month", (date.getMonth() + 1));
			obj.add("year", (date.getYear() + 1900));

			result.push(obj);

			element.onSelect(result);

			// 释放资源
			obj.release();
			result.release();
		}

		@Override
		public void onDateUnselected(Date date) {
		}
	};

	/**
	 * Re-ranges the calendar to start at "start". For example, with start on day 25 of a 30-day
	 * month and count 10, 25 + 10 > 30, so the range ends on the first day of the next month; with
	 * count 3 it ends three days after start. A start that does not parse keeps today as the
	 * start; count must be an integer string.
	 */
	public void setEnabledDay(V8Object config) {
		String start = config.contains("start") ? config.get("start")
				.toString() : "";
		String _count = config.contains("count") ? config.get("count")
				.toString() : "";

		Calendar date_startMonth = Calendar.getInstance(timeZone, locale);
		try {
			date_startMonth.setTime(dateFormat.parse(start));
		} catch (ParseException e) {
		}

		Calendar date_endMonth = (Calendar) date_startMonth.clone();
		int days = Integer.parseInt(_count);

		int currentDate = date_startMonth.get(Calendar.DATE);// 当前日期
		int currentDateMaxDay = date_startMonth
				.getActualMaximum(Calendar.DAY_OF_MONTH);// 当前号具体日期的最大天数

		if ("1".equals(monthOffset) && currentDate + days > currentDateMaxDay) { // 若指定的月份内可用天数不足
			date_endMonth.set(Calendar.DAY_OF_MONTH, 1);
			date_endMonth.add(Calendar.MONTH, 1);
		} else {
			try {
				date_endMonth.setTime(dateFormat.parse(start));
			} catch (ParseException e) {
			}

			date_endMonth.add(Calendar.DAY_OF_MONTH, days);
		}

		calendarView.init(date_startMonth.getTime(), date_endMonth.getTime());
	}

	@Override
	public void setParam(String key, Object param) {
		// 修改当前日历的显示月份
		if ("options".equals(key)) {
			// options包含了month，month包含了选择的月份
			V8Object options = (V8Object) param;
			if (options.contains("month")) {
				// The month from script is completed to its first day, and the range always spans
				// exactly one month from there.
				month = options.getString("month") + "-01";
				monthOffset = "1";

				Calendar date_startMonth = Calendar.getInstance(timeZone, locale);
				try {
					date_startMonth.setTime(dateFormat.parse(month));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar date_endMonth = Calendar.getInstance(timeZone, locale);
				try {
					date_endMonth.setTime(dateFormat.parse(month));
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				date_endMonth.add(Calendar.MONTH, Integer.parseInt(monthOffset));

				calendarView.init(date_startMonth.getTime(), date_endMonth.getTime());
			}
		} else if ("data".equals(key)) {
			// New data replaces all old entries; each array item needs a "date" key and a "data"
			// array, and refreshView redraws the picker after the map is rebuilt.
			dataMap.clear();
			V8Array ar = (V8Array) param;

			for (int j = 0; j < ar.length(); j++) {
				V8Object js1 = (V8Object) ar.get(j);

				String date = js1.getString("date");
				dataMap.put(date, js1.getArray("data"));
			}

			calendarView.refreshView();
		}
	}
}
