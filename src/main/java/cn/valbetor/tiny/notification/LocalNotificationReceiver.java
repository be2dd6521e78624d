/*
 * Turns a broadcast into a local notification that opens the component named by the intent's
 * packageName and className extras, with text from its title and description extras.
 */
package cn.valbetor.tiny.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.valbetor.tiny.R;

public class LocalNotificationReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reassigned on every broadcast from the context passed in.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        /*
            检查参数
         */
        intent.getStringExtra("id"); // 通知id

        // 应用包名
        final String packageName = intent.getStringExtra("packageName");
        // 对应的类名，这个为Java的
        final String className = intent.getStringExtra("className");

        // Without both names there is no component to launch, so nothing is posted.
        if (packageName == null || className == null) {
            return;
        }

        /*
            构建通知
         */

        Intent d = new Intent();
        // The launched component always receives id "0".
        d.putExtra("id","0");
        d.setComponent(new ComponentName(packageName, className));

        // Fixed request code 1 with FLAG_UPDATE_CURRENT: broadcasts targeting the same component
        // share one PendingIntent whose extras are replaced.
        PendingIntent pi = PendingIntent.getActivity(context, 1, d, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Missing title or description become empty text; auto-cancel dismisses the notification
        // when tapped, and since notify always uses id 1 each new one replaces the previous.
        builder.setContentTitle(intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "")
                .setContentText(intent.getStringExtra("description") != null ? intent.getStringExtra("description") : "")
                .setSmallIcon(R.drawable.btn_back)
                .setDefaults(NotificationCompat.DEFAULT_ALL) //设置默认的提示音，振动方式，灯光
                .setContentIntent(pi)
                .setAutoCancel(true);

        // From Android O a notification needs an existing channel, so the default channel is
        // created first and assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.create(notificationManager).createChannel();
            builder.setChannelId(NotificationChannelHelper.getDefaultChannelId());
        }

        // 弹出通知
        notificationManager.notify(1, builder.build());
    }
}
