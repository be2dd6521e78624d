// Stands in for Umeng push's notification click handler (com.umeng.message, not served). PushAgent
// calls it when the user opens a push notification.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Opens the app (its launcher activity). */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A notification with a custom action; what it does is the app's business. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
