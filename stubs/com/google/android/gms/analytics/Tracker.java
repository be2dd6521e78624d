// Stands in for Google Analytics' Tracker (com.google.android.gms.analytics; the served
// play-services-analytics holds no such classes). There is no analytics service here: a hit is
// checked and logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    /**
     * Only printed here; the real Tracker reads its settings from this resource.
     */
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> params) {
        if (params == null || params.get("&t") == null) {
            Log.w("Tracker", "hit without a type: " + params);
            return;
        }
        Log.i("Tracker", "hit (config 0x" + Integer.toHexString(configResId) + ") " + params);
    }
}
