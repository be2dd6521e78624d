// Stands in for the AppsFlyer 4.x SDK (com.appsflyer; the served 6.x has another API). There is no
// attribution service here: events are logged, the install gets its own id (kept in the app's
// preferences), and whoever plays the service (a test) hands the conversion or attribution data
// to the listener with deliverConversionData / deliverAttributionData.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean tracking;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "startTracking: init has not set a dev key");
            return;
        }
        // This only sets a flag. The AppsFlyer SDK's startTracking also reports the launch to its
        // servers.
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!tracking) {
            Log.w(TAG, "trackEvent before startTracking: " + eventName);
            return;
        }
        // The event is only logged here. The AppsFlyer SDK sends it to its servers.
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }

    /** This install's id: made on first use and kept in the app's preferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Long.toHexString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    // ---- the attribution service's part ----

    /** The service has matched this install: data (or, with null, the failure message) goes to the listener. */
    public void deliverConversionData(Map<String, String> data, String failure) {
        if (listener == null) return;
        if (data != null) listener.onInstallConversionDataLoaded(data);
        else listener.onInstallConversionFailure(failure);
    }

    /** The app was opened from an attributed link: data (or, with null, the failure message) goes to the listener. */
    public void deliverAttributionData(Map<String, String> data, String failure) {
        if (listener == null) return;
        if (data != null) listener.onAppOpenAttribution(data);
        else listener.onAttributionFailure(failure);
    }
}
