// Stands in for Google Analytics (com.google.android.gms.analytics; the served
// play-services-analytics holds no such classes): makes the trackers, which only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // The context is ignored in this stub, unlike the real getInstance, which uses it.
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker set up by the XML resource configResId. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
