/*
 * Exposes Google Analytics event reporting to page scripts: init fetches the application's default
 * tracker, and each script-callable method builds an event hit and sends it through that tracker.
 * The three page methods send a "pageEvent" labelled with the path of the current document's base
 * URI and differ only in the action ("didAppear", "onunload", "load"). The fourth sends an event
 * whose category, action, label and value all come from the caller. init must run before any send
 * method, because mTracker is set only there.
 */
package com.example.hellotiny.plus.analytics;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Object;
import com.example.hellotiny.OctoTinyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TPGoogleAnalytics extends ScriptEmbedObject {
    public final static String TAG = "TPGoogleAnalytics";

    @Override
    public String init(V8Object shared, String... args) {
        super.init(shared, args);
        mTracker = ((OctoTinyApplication)tiny.getContext().getApplicationContext()).getDefaultTracker();
        return null;
    }

    public void AnalyticsdidAppearTml(V8Object _this){
        String url=tiny.getTinyContext().getCurDocument().getBaseURI().getPath();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("pageEvent")
                .setAction("didAppear")
                .setLabel(url)
                .build());
    }
    public void AnalyticsOnunloadTml(V8Object _this){
        String url=tiny.getTinyContext().getCurDocument().getBaseURI().getPath();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("pageEvent")
                .setAction("onunload")
                .setLabel(url)
                .build());
    }

    public void AnalyticsLoadTml(V8Object _this){
        String url=tiny.getTinyContext().getCurDocument().getBaseURI().getPath();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("pageEvent")
                .setAction("load")
                .setLabel(url)
                .build());
    }



    /**
     * 发送
     * @param _this
     * @param args 0. "category" // String 事件种类
     1. "action" // String 事件的具体操作
     2. "label" // String label 用于标示视图
     3. "number" // Long 关联的数值
     */
    public void AnalyticsEventHit(V8Object _this, String... args) {
        TinyLog.e(TAG, "AnalyticsEventHit: ");
        // args must hold at least four entries. With fewer, this throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        String category = args[0];
        String action = args[1];
        String label = args[2];
        // The value arrives as a String and is parsed with Long.parseLong only while the hit is
        // built. An empty or non-numeric string such as "abc" throws NumberFormatException, and no
        // hit is sent.
        String number = args[3];

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(Long.parseLong(number))
                .build());
    }

    // --------------------------private variables
    private Tracker mTracker;

    @Override
    public String getClassName() {
        return TAG;
    }
}
