/*
 * Creates the single default notification channel on Android O and later. Instances come only from
 * create, which stores the NotificationManager that createChannel uses; the channel's name comes
 * from a string resource when an application context can be reached reflectively, else the literal
 * "default".
 */
package cn.valbetor.tiny.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;

import cn.valbetor.tiny.R;

@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannelHelper {

    /**
     * Must match the id createChannel registers, since the receiver assigns it to each
     * notification.
     */
    static public String getDefaultChannelId() {
        return "default";
    }

    private NotificationChannelHelper() {}

    static public NotificationChannelHelper create(NotificationManager notificationManager) {
        NotificationChannelHelper helper = new NotificationChannelHelper();
        helper.notificationManager = notificationManager;
        return helper;
    }

    private NotificationManager notificationManager;

    private NotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    private Context fetchAppContext() {
        try {
            // Calls a static getAppContext on a fixed application class found by name; any failure
            // is printed and null returned.
            Class<?> MyApplication = Class.forName("com.example.hellotiny.OctoTinyApplication");
            Method method = MyApplication.getMethod("getAppContext");
            return (Context) method.invoke(null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void createChannel() {
        Context context = fetchAppContext();
        String default_channel_name = context != null ? context.getString(R.string.noti_channel_default) : "default";

        // Registering an id that already exists does not reset the channel; Android only updates
        // its name, so calling this before each notification keeps user changes.
        NotificationChannel defaultChannel = new NotificationChannel(getDefaultChannelId(), default_channel_name, NotificationManager.IMPORTANCE_DEFAULT);
        defaultChannel.setLightColor(Color.GREEN);
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(defaultChannel);
    }
}
