/*
 * Script-facing wrapper over the Android calendar provider: insert adds an event, plus a reminder
 * row when alarm is set, open shows an event in the calendar app, and deleteEvant removes one.
 * insert and deleteEvant answer through the script's success or error function; open only prints
 * failures. Times are "yyyy-MM-dd HH:mm" strings parsed in the default time zone. A static zip
 * helper packs files under CrashHandler.PATH into one archive.
 */
package cn.valbetor.tiny.script;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CalendarEvent extends ScriptEmbedObject {

    @Override
    public String getClassName() {
        return "CalendarEvent";
    }

    @Override
    public String init(V8Object opts, String... excliude) {
        return null;
    }

    /**
     * Kept between calls: insert and deleteEvant overwrite them only when options carries them, so
     * an omitted callback reuses an earlier one, and a never-set one throws on call, which is
     * caught and printed.
     */
    private V8Function error;
    private V8Function success;

    String pattern = "yyyy-MM-dd HH:mm";
    /**
     * The pattern is all numeric, so the China locale does not change parsing; results are epoch
     * milliseconds in the default time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);

    /**
     * 添加日历事件
     */
    public void insert(V8Object options) {
        if (options.contains("success")) {
            success = (V8Function) options.get("success");
        }
        if (options.contains("error")) {
            error = (V8Function) options.get("error");
        }
        try {
            ContentValues event = new ContentValues();
            V8Object data = options.getObject("data");

            // 获取添加日历事件相关参数
            event.put("title", data.getString("title"));
            event.put("description", data.getString("description"));

            // 插入账户
            event.put("calendar_id", "1");
            // 事件发生地点
            if (data.contains("location")) {
                event.put("eventLocation", data.getString("location"));
            }
            // 事件发生时区
            event.put("eventTimezone", TimeZone.getDefault().getID());
            event.put("hasAttendeeData", 1);
            try {
                // A bad date is only printed; the event is then inserted without dtstart or dtend.
                event.put("dtstart", format.parse(data.getString("start")).getTime());
                event.put("dtend", format.parse(data.getString("end")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Drives both hasAlarm here and the reminder row added after the insert.
            boolean isReminder = data.getBoolean("alarm");

            if (isReminder) {
                event.put("hasAlarm", 1);
            }

            // The provider returns the new row's URI, whose last segment is the event id, e.g.
            // …/events/42 gives 42.
            Uri newEventUri = tiny.getContext().getContentResolver().insert(Uri.parse(calenderEventURL), event);
//			保存成功
            long id = Long.parseLong(newEventUri.getLastPathSegment());
            TinyLog.d("CalendarEvent", "Create Calendar()->calendar_id = " + id);
            // Written back into options as a double, the JS number type, so the script can hand
            // these options to open, which reads calendar_id.
            options.add("calendar_id", (double) id);
            // 添加提醒事件
            if (isReminder) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, id);
                // Reminders.MINUTES counts minutes before the event start, taken from
                // data.minutes.
                values.put(CalendarContract.Reminders.MINUTES, data.getInteger("minutes"));
                tiny.getContext().getContentResolver().insert(Uri.parse(calenderReminderURL), values);
            }
            // success gets the id as a number; the array is released even when the call throws.
            V8Array n = new V8Array(v8).push((double) id);
            try {
                success.call(v8, n);
            } catch (Exception e) {
                e.printStackTrace();
            }
            n.release();
        } catch (Exception exception) {
            // Any exception above not caught by an inner catch reaches error with its message,
            // which may be null.
            exception.printStackTrace();
            V8Array n = new V8Array(v8).push(exception.getMessage());
            try {
                error.call(v8, n);
            } catch (Exception e) {
                e.printStackTrace();
            }
            n.release();
        }
    }

    /**
     * 打开系统的日历界面查看
     */
    public void open(V8Object options) {
        V8Object data = options.getObject("data");

        try {
            Date starDate = format.parse(data.getString("start"));
            Date endDate = format.parse(data.getString("end"));
            Intent onCreat = new Intent(Intent.ACTION_VIEW);
            // The id is read as an int from options and appended to the events URI after a slash.
            onCreat.setData(Uri.parse(calenderEventURL + "/" + options.getInteger("calendar_id")));
            // Required to start an activity from a non-Activity context.
            onCreat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Epoch milliseconds telling the calendar app which span to show.
            onCreat.putExtra("beginTime", starDate.getTime());
            onCreat.putExtra("endTime", endDate.getTime());
            tiny.getContext().startActivity(onCreat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除系统日历事件
     */
    public void deleteEvant(V8Object options) {
        if (options.contains("success")) {
            success = (V8Function) options.get("success");
        }
        if (options.contains("error")) {
            error = (V8Function) options.get("error");
        }
        try {
            String evantID = options.getObject("data").getString("evantID");
            // A non-numeric evantID throws NumberFormatException and is reported through error.
            long id = Long.parseLong(evantID);
            Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calenderEventURL), id);
            // The deleted-row count is ignored, so success receives "success" even when no event
            // matched.
            tiny.getContext().getContentResolver().delete(deleteUri, null, null);
            V8Array n = new V8Array(v8).push("success");
            try {
                success.call(v8, n);
            } catch (Exception e) {
                e.printStackTrace();
            }
            n.release();
        } catch (Exception e) {
            e.printStackTrace();
            V8Array n = new V8Array(v8).push(e.getMessage());
            try {
                error.call(v8, n);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            n.release();
        }
    }

    public static final String calenderEventURL = "content://com.android.calendar/events";

    // 提醒时间数据库表
    public static final String calenderReminderURL = "content://com.android.calendar/reminders";

    /**
     * 1024 bytes, used both as the read buffer and the BufferedInputStream size.
     */
    private static final int BUFFER_SIZE = 1 * 1024;

    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin;
        // Creates or truncates zipFile; the outer finally closes it even if a source file fails to
        // open.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                // The path is CrashHandler.PATH plus the name by plain concatenation, so one of
                // them must supply the separator.
                FileInputStream fi = new FileInputStream(CrashHandler.PATH +files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Entry name is the part after the last slash, e.g. logs/a.txt gives a.txt,
                    // and a name without a slash is kept whole; two files with the same base name
                    // make putNextEntry throw a ZipException.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                            .lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    // Writes only count bytes, since the last read can fill the buffer partly; -1
                    // marks end of file.
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            // Closing writes the zip's central directory; without it the archive cannot be read.
            out.close();
        }
    }
}
