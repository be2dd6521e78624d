// Stands in for Umeng's common SDK set-up (com.umeng.commonsdk, not served). There is no Umeng
// service here: init checks that there is an app key, and the log switch turns the stand-ins' logging on.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    private UMConfigure() {
    }

    /**
     * Only checks the app key and logs; Umeng's init also sets up its SDK and reports to its
     * servers.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (appKey == null || appKey.isEmpty()) {
            Log.e("UMConfigure", "init: no app key");
            return;
        }
        if (logEnabled) Log.i("UMConfigure", "init: channel " + channel + ", device type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** Whether the stand-ins log what they do. */
    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
