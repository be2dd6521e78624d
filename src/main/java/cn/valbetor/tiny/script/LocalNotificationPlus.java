/*
 * Turns a script call into a timed alarm whose broadcast intent carries the notification's id,
 * title, description and target activity. add reads the options, builds the intent and registers
 * it with AlarmManager. It then reports the id or the error message back through the script
 * callbacks. Those callbacks are kept in fields, so they outlive the options object.
 */
package cn.valbetor.tiny.script;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.valbetor.tiny.notification.LocalNotificationReceiver;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Script object that schedules a local notification: at the given time an alarm sends the
 * broadcast that LocalNotificationReceiver turns into a notification opening an activity of the
 * app.
 */
public class LocalNotificationPlus extends ScriptEmbedObject {

    @Override
    public String getClassName() {
        return "LocalNotificationPlus";
    }

    /**
     * Kept across calls: an add without success or error reuses the callback from an earlier add.
     */
    private V8Function error;
    private V8Function success;

    /**
     * Times look like "2024-05-01 09:30", read in the device time zone, as CalendarEvent reads them.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * options.data: id, title, description, time (missing: now) and className, the activity to
     * open (missing: the app's launch activity). A new notification with an id already scheduled
     * replaces that one. success receives the id.
     */
    public void add(V8Object options) {
        if (options.contains("success")) {
            success = (V8Function) options.get("success");
        }
        if (options.contains("error")) {
            error = (V8Function) options.get("error");
        }
        try {
            Context context = tiny.getContext();
            V8Object data = options.getObject("data");

            String id = data.contains("id") ? data.get("id").toString() : String.valueOf(java.lang.System.currentTimeMillis());
            // A time that does not match the pattern throws ParseException and goes to error; a
            // time already past fires as soon as the alarm is set.
            long time = data.contains("time") ? format.parse(data.getString("time")).getTime() : java.lang.System.currentTimeMillis();
            // getLaunchIntentForPackage gives null for an app without a launch activity, and the
            // dereference then ends in the error callback.
            String className = data.contains("className") ? data.getString("className")
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();

            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.putExtra("id", id);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", className);
            intent.putExtra("title", data.contains("title") ? data.getString("title") : null);
            intent.putExtra("description", data.contains("description") ? data.getString("description") : null);
            // data is read in full before release, since the extras hold their own copies of the
            // strings.
            data.release();

            // The request code comes from id, so the same id gives the same PendingIntent and
            // FLAG_UPDATE_CURRENT swaps in the new extras; Android 12 and later require a
            // mutability flag such as FLAG_IMMUTABLE.
            PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP measures the time on the wall clock and wakes the device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);

            callBack(success, id);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null message into "null", so the callback always gets a
            // string.
            callBack(error, String.valueOf(e.getMessage()));
        }
    }

    private void callBack(V8Function function, String value) {
        // The callback may be absent, or released or undefined by the engine; then nothing is
        // reported.
        if (function == null || function.isReleased() || function.isUndefined()) {
            return;
        }
        V8Array n = new V8Array(v8).push(value);
        try {
            function.call(v8, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The argument array is released even when the call throws, as the exception is caught
        // just before.
        n.release();
    }
}
