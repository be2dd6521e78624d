/*
 * Hosts a scrolling month calendar that is configured from markup parameters and later script
 * calls. The constructor defers all setup to the handler. It parses "style" and "monthRange" into
 * key-value maps, derives the date bounds, inflates the layout and starts the picker in
 * single-selection mode with today selected. Later calls re-initialize the bounds, mark days
 * unselectable, or attach per-day script objects. Selecting a date reports its string form, day,
 * month and year to the element's onSelect handler.
 */
package cn.valbetor.tiny.ui.widget.impl.calendar.vertical;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VerticalCalendarWidget extends Widget {

	/**
	 * Month and day have no leading zeros; both this widget and its script callers use the pattern
	 * for parsing and formatting.
	 */
	static String DATE_PATTERN = "yyyy-M-d";
	private static final Locale LOCALE = Locale.CHINA;
	/**
	 * Range calendars use this fixed UTC+8 zone, while dateFormat has no zone set and so parses in
	 * the device's default zone.
	 */
	private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT+8");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			DATE_PATTERN, LOCALE);
	/**
	 * Calendar style keys such as dayFont, dayColor and weekLineHeight. The map is static, so each
	 * new widget replaces it, and readers like the day decorator see the one from the most
	 * recently constructed widget.
	 */
	public static HashMap<String, String> styles = new HashMap<String, String>();
	/**
	 * Script objects attached to days, keyed by the exact string given to setDayState; static, and
	 * reset by each constructor.
	 */
	public static HashMap<String, V8Object> dayObjects = new HashMap<String, V8Object>();
	/**
	 * Week row height in pixels: 80 scaled by the screen ratio unless a weekLineHeight style
	 * overrides it; for example, ratio 1.5 gives 120.
	 */
	public static int weekLineHeight = (int)(80 * TinyContext.ratio);
	private Context context;
	String startMonth;
	/**
	 * Kept as text; setEnabledDay compares it with "1" to detect a single-month calendar.
	 */
	String monthCount;

	private CalendarPickerView calendarView;
	/**
	 * Filled from the "monthRange" parameter; only its "start" and "count" keys are read.
	 */
	private HashMap<String, String> monthRange = new HashMap<String, String>();

	public VerticalCalendarWidget(final Context context, final TmlElement element) {
		super(context, element);
		this.context = context;
		styles = new HashMap<String, String>();
		dayObjects = new HashMap<String, V8Object>();
		// calendarView stays null until this runnable runs, so the public methods that use it need
		// setup to have finished.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				String styleClass = ((WidgetElement) element).params.get("style").toString();
				parseStyle(styles, styleClass);
				
				String range = ((WidgetElement) element).params.get("monthRange").toString();
				parseStyle(monthRange, range);
				
				if(styles.containsKey("weekLineHeight")) {
					// Scaled like the default: weekLineHeight:60 with ratio 2 gives 120 pixels.
					weekLineHeight = (int)(TinyContext.ratio * Integer.parseInt(styles.get("weekLineHeight")));
				}

				monthCount = monthRange.get("count");
				
				// Appending "-1" turns a year-month start into the first day of that month, so the
				// default pattern can parse it.
				startMonth = monthRange.get("start") + "-1";
			
				// The upper bound is the first of the start month (the current one if the start
				// does not parse) plus count months, e.g. count 3 in March gives June 1.
				Calendar nextYear = Calendar.getInstance(TIME_ZONE, LOCALE);
				nextYear.set(Calendar.DATE, 1);
				nextYear.add(Calendar.MONTH, Integer.parseInt(monthCount));

				Calendar lastYear = Calendar.getInstance(TIME_ZONE, LOCALE);
				try {
					// On a successful parse both bounds are rebuilt from the parsed start, which
					// replaces the current-month default set just above.
					lastYear.setTime(dateFormat.parse(startMonth));
					nextYear.setTime(lastYear.getTime());
					nextYear.add(Calendar.MONTH, Integer.parseInt(monthCount));
				} catch (ParseException e) {
					// On a parse failure, the lower bound is the first of the current month at the
					// current time of day, and the upper bound keeps the value computed above.
					lastYear.set(Calendar.DATE, 1);
				}

				// Inflating into this widget makes the layout's views its children, so the
				// findViewById calls below can find them.
				LayoutInflater.from(context).inflate(R.layout.sample_calendar_picker, VerticalCalendarWidget.this);
				
				if(styles.containsKey("dayColor")) {
					String dayColor = styles.get("dayColor");
					LinearLayout title = (LinearLayout) findViewById(R.id.day_title);
					// Every child of the weekday header row is cast to TextView. The color goes
					// through Color.parseColor, so a value like "#FF0000" is expected.
					for (int i = 0; i < title.getChildCount(); i++) {
						((TextView) title.getChildAt(i)).setTextColor(Color.parseColor(dayColor));
					}
				}

				calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
				calendarView.init(lastYear.getTime(), nextYear.getTime())
						.inMode(CalendarPickerView.SelectionMode.SINGLE);
				calendarView.setOnDateSelectedListener(dateSelectedListener);
				// The day decorator reads dayFont from the static styles map, which has already
				// been filled above.
				calendarView.setCustomDayView(new DayCellDecorator());
				
				Calendar next = Calendar.getInstance(TIME_ZONE, LOCALE);
				// The listener is attached before this call, so selecting today goes through it.
				// The listener returns early while no script runtime exists.
				calendarView.selectDate(next.getTime());
			}
		});
	}

	/**
	 * Splits "key:value;key:value" into trimmed entries in the given map. Segments without a colon
	 * are skipped, later duplicates overwrite earlier ones, and anything after a second colon is
	 * dropped: " a : b ; c ; d:e:f" gives a→b and d→e.
	 */
	public static void parseStyle(HashMap<String, String> styles, String styleClass) {
		String[] styleArray = styleClass.split(";");
		if (styleArray.length > 0) {
			for (final String style : styleArray) {
				String[] f = style.split(":");
				if (f.length > 1) {
					styles.put(f[0].trim(), f[1].trim());
				}
			}
		}
	}

	/**
	 * The key must be the same string that was used in setDayState. The redraw is only scheduled,
	 * so it takes effect later.
	 */
	public void clearDayState(String date) {
		dayObjects.remove(date);
		calendarView.postInvalidate();
	}

	/**
	 * The date is parsed first, so an unparsable string is only logged and nothing is stored. The
	 * raw string, not a normalized form, becomes the key, so differently padded strings for the
	 * same day are separate keys.
	 */
	public void setDayState(final String date, V8Object object) {
		try {
			Date dd = dateFormat.parse(date);
			dayObjects.put(date, object);
			calendarView.refreshDate(dd);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Re-initializes the bounds from the script's "start" date and "count" in days. If "start"
	 * does not parse, the lower bound stays at now and the upper bound counts from now. "count"
	 * must parse as an integer, or parseInt throws.
	 */
	public void setEnabledDay(V8Object object) {
		String startDate = "";
		String range = "";
		if (object.contains("start")) {
			startDate = object.get("start").toString();
		}
		if (object.contains("count")) {
			range = object.get("count").toString();
		}
		Calendar current = Calendar.getInstance(TIME_ZONE, LOCALE);
		try {
			Date date = dateFormat.parse(startDate);
			current.setTime(date);
		} catch (ParseException e) {
		}

		Calendar last = Calendar.getInstance(TIME_ZONE, LOCALE);
		int r = Integer.parseInt(range);
		int nowDay = current.get(Calendar.DATE);
		int lastDay = current.getActualMaximum(Calendar.DATE);
		// Single-month case: if the start day plus count would pass the month's last day, the
		// upper bound becomes one month after the start. For example, day 25 plus 10 is 35, which
		// is over 30 in a 30-day month, so the bound is one month later.
		if("1".equals(monthCount) && nowDay + r > lastDay) {
			try {
				last.setTime(dateFormat.parse(startDate));
			} catch (ParseException e) {
			}
			last.add(Calendar.MONTH, 1);
		} else {
			try {
				last.setTime(dateFormat.parse(startDate));
			} catch (ParseException e) {
			}
			last.add(Calendar.DATE, r);
		}
		calendarView.init(current.getTime(),
				last.getTime());
	}

	/**
	 * Handles only "monthRange" and resets the bounds to the first of the start month through that
	 * day plus count months; for example, count 2 ends two months later. On a parse failure the
	 * stack trace is printed, and now is used for both bounds before the month offset.
	 */
	@Override
	public void setParam(String name, Object param) {
		if ("monthRange".equals(name)) {
			V8Object range = (V8Object) param;
			startMonth = range.getString("start") + "-1"; 
			monthCount = range.getString("count");
			Calendar current = Calendar.getInstance(TIME_ZONE, LOCALE);
			try {
				current.setTime(dateFormat.parse(startMonth));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	
			Calendar last = Calendar.getInstance(TIME_ZONE, LOCALE);
			try {
				last.setTime(dateFormat.parse(startMonth));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			last.add(Calendar.MONTH, Integer.parseInt(monthCount));
			calendarView.init(current.getTime(), last.getTime());
		}
		
	}

	/**
	 * Takes only an array of date strings and ignores anything else. Parsing stops at the first
	 * bad string, and then nothing is applied, because setNotSelectableCals is reached only after
	 * the whole loop succeeds.
	 */
	public void setUnEnabledDay(V8Object object) {
		if(object instanceof V8Array) {
			try {
				V8Array array = (V8Array) object;
				List<Date> dates = new ArrayList<Date>();
				for(int i = 0; i < array.length(); i++) {
					Date day = dateFormat.parse(array.get(i).toString());
					dates.add(day);
				}
				calendarView.setNotSelectableCals(dates);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Packs the selected date into a one-element array holding {date, day, month, year} for
	 * onSelect. Month is shifted from java.util.Date's 0-based value, and year from its count of
	 * years since 1900.
	 */
	private CalendarPickerView.OnDateSelectedListener dateSelectedListener = new CalendarPickerView.OnDateSelectedListener() {

		@Override
		public void onDateSelected(Date date) {
			TinyLog.i("VerticalCalendarWidget", "onDateSelected:"+ date.getDate());
			// Today is selected while the page still loads, before its script runtime exists.
			if (((TmlDocument) element.getOwnerDocument()).getV8() == null) return;
			V8Array array = new V8Array(((TmlDocument) element.getOwnerDocument()).getV8());
			V8Object object = new V8Object(((TmlDocument) element.getOwnerDocument()).getV8());
			object.add("date", dateFormat.format(date));
			object.add("day", date.getDate());
			object.add("month", date.getMonth() + 1);
			object.add("year", date.getYear() + 1900);
			array.push(object);
			element.onSelect(array);
			// Releases the native handles created above once onSelect returns.
			object.release();
			array.release();
		}

		@Override
		public void onDateUnselected(Date paramDate) {
			
		}
	};


}
