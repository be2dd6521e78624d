// Stands in for Umeng push's message handler (com.umeng.message, not served). PushAgent asks it for
// the notification of a notification message and hands it the custom (pass-through) messages.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    static final String CHANNEL_ID = "push";

    /** The notification shown for msg: its title and text, with the app's icon. */
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        return builder.setContentTitle(msg.title).setContentText(msg.text).setSmallIcon(icon)
                .setAutoCancel(true).build();
    }

    /** A custom message is the app's own business; by default it is dropped. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
