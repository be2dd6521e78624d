/*
 * Runs TPGoogleAnalytics from a blank EmbedPage's script and reads the hits the app's tracker logs
 * under the tag Tracker, one entry per hit in the order sent. Each hit is checked by its query
 * parameters: ec is the category, ea the action, el the label and ev the value.
 */
package com.example.hellotiny.plus.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.valbetor.embed.EmbedPage;

/**
 * Script's {@code new TPGoogleAnalytics()} sends a page hit labelled with the page's path and a
 * custom event hit through the app's tracker (the analytics stand-in logs each hit it gets).
 */
@RunWith(RobolectricTestRunner.class)
public class TPGoogleAnalyticsTest {

    @Test
    public void pageAndEventHitsReachTheAppsTracker() throws Exception {
        EmbedPage page = new EmbedPage();
        // The blank page's path, /p/p.tml, is what the page hits carry as their label.
        page.blank();
        page.js("var ga = new TPGoogleAnalytics(); ga.AnalyticsLoadTml(); ga.AnalyticsEventHit('shop', 'buy', 'cart', '3');");
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Exactly two entries: the page hit first, then the event hit.
        assertEquals(2, hits.size());
        String load = hits.get(0).msg, event = hits.get(1).msg;
        // The hit text is the failure message, so a missing part shows the whole hit.
        assertTrue(load, load.contains("&ec=pageEvent") && load.contains("&ea=load") && load.contains("&el=/p/p.tml"));
        assertTrue(event, event.contains("&ec=shop") && event.contains("&ea=buy") && event.contains("&el=cart") && event.contains("&ev=3"));
    }

    @Test
    public void appearAndUnloadHitsNameTheirAction() throws Exception {
        EmbedPage page = new EmbedPage();
        page.blank();
        page.js("var ga = new TPGoogleAnalytics(); ga.AnalyticsdidAppearTml(); ga.AnalyticsOnunloadTml();");
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        // Only the action names differ; the unload hit also carries the page path as its label.
        assertTrue(hits.get(0).msg.contains("&ea=didAppear"));
        assertTrue(hits.get(1).msg.contains("&ea=onunload") && hits.get(1).msg.contains("&el=/p/p.tml"));
    }
}
