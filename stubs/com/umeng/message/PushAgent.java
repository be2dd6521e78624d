// Stands in for Umeng's PushAgent (com.umeng.message, not served). Registration and delivery are the
// push service's part, and there is no service here: whoever plays it (a test) hands in the device
// token (deliverToken, deliverRegisterFailure), a notification or a custom message (deliverNotification,
// deliverCustomMessage) and the user's opening of a notification (openNotification, openCustomAction).
// The agent passes them to the app's callbacks and shows notifications as the app set it up to.
package com.umeng.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final List<IUmengRegisterCallback> registerCallbacks = new ArrayList<>();
    private String deviceToken;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private boolean notificationOnForeground = true;
    private int displayNotificationNumber; // 0: no limit
    private int playSound, playLights, playVibrate;
    private final ArrayDeque<Integer> shown = new ArrayDeque<>();
    private int nextNotificationId = 1;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    /** Registers with the push service; callback hears of the device token (now, if it is known already). */
    public void register(IUmengRegisterCallback callback) {
        // No request goes out here, so a token arrives only through deliverToken; Umeng's register
        // asks its push service for one itself.
        String token;
        synchronized (this) {
            registerCallbacks.add(callback);
            token = deviceToken;
        }
        if (token != null) callback.onSuccess(token);
    }

    /** The app has started (the service counts starts; there is none here). */
    public void onAppStart() {
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** At most number push notifications stay in the status bar; older ones go. */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    /** 1: always play the sound, 2: never, other values: as the notification says. */
    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    /** 1: always flash the lights, 2: never, other values: as the notification says. */
    public void setNotificationPlayLights(int mode) {
        playLights = mode;
    }

    /** 1: always vibrate, 2: never, other values: as the notification says. */
    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    // ---- the push service's part ----

    /** The service has registered this device under deviceToken. */
    public void deliverToken(String token) {
        List<IUmengRegisterCallback> callbacks;
        synchronized (this) {
            deviceToken = token;
            callbacks = new ArrayList<>(registerCallbacks);
        }
        for (IUmengRegisterCallback callback : callbacks) callback.onSuccess(token);
    }

    /** The service has refused to register this device. */
    public void deliverRegisterFailure(String errorCode, String errorMessage) {
        List<IUmengRegisterCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(registerCallbacks);
        }
        for (IUmengRegisterCallback callback : callbacks) callback.onFailure(errorCode, errorMessage);
    }

    /** A notification message has arrived: it is shown unless the app is in front and may not show it. Returns its id, or 0. */
    public int deliverNotification(UMessage msg) {
        if (!notificationOnForeground && inForeground()) return 0;
        Notification notification = messageHandler.getNotification(context, msg);
        if (notification == null) return 0;
        applyMode(notification, playSound, Notification.DEFAULT_SOUND);
        applyMode(notification, playLights, Notification.DEFAULT_LIGHTS);
        applyMode(notification, playVibrate, Notification.DEFAULT_VIBRATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id;
        synchronized (this) {
            id = nextNotificationId++;
            shown.addLast(id);
            while (displayNotificationNumber > 0 && shown.size() > displayNotificationNumber) {
                manager.cancel(shown.removeFirst());
            }
        }
        manager.notify(id, notification);
        return id;
    }

    /** A custom (pass-through) message has arrived. */
    public void deliverCustomMessage(UMessage msg) {
        messageHandler.dealWithCustomMessage(context, msg);
    }

    /** The user has opened the notification of msg, which opens the app. */
    public void openNotification(UMessage msg) {
        clickHandler.launchApp(context, msg);
    }

    /** The user has opened the notification of msg, which carries a custom action. */
    public void openCustomAction(UMessage msg) {
        clickHandler.dealWithCustomAction(context, msg);
    }

    private static void applyMode(Notification notification, int mode, int flag) {
        if (mode == 1) notification.defaults |= flag;
        else if (mode == 2) notification.defaults &= ~flag;
    }

    private static boolean inForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
