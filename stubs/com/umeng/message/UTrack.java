// Stands in for Umeng push's tracking (com.umeng.message, not served). There is no service to report
// to, so a tracked click is only logged (when UMConfigure's log is on).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;

public final class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) instance = new UTrack();
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        // Only logs; Umeng's trackMsgClick reports the click to its servers.
        if (UMConfigure.isLogEnabled()) Log.i("UTrack", "click " + msg);
    }
}
