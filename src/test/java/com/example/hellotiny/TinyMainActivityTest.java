/*
 * Two starts of TinyMainActivity through MainPageSupport. When the named frame document exists,
 * its navigator's page opens and runs its script. When the name has no document, a toast reports
 * it and the content view stays empty.
 */
package com.example.hellotiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.valbetor.tiny.frame.TinyFrame;

/**
 * Behind the licence gate, TinyMainActivity loads the page that pushPage names (the start with the
 * gate refusing is vn.cimbbank.octo.AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TinyMainActivityTest {

    @Test
    public void pushPageOpensTheNamedPage() throws Exception {
        MainPageSupport s = new MainPageSupport();
        // The script reads the title element's value attribute, which page set to the page name,
        // so script("title") proves that welcome.tml ran.
        s.page("home", "welcome", "var title = document.getElementById('title').attributeForName('value');");
        s.open("home");
        // pushPage passes the bare name in the tinyXmlPage extra; the activity resolves it to the
        // xml file in the routing folder.
        assertEquals("home", s.started.getStringExtra("tinyXmlPage"));
        assertEquals("file:///mainAPP/routing/home.xml", s.activity.getUrl());
        assertEquals("welcome", s.script("title"));
        assertTrue(TinyFrame.getTopURL().endsWith("mainAPP/routing/welcome.tml"));
    }

    @Test
    public void aPageNameWithoutAFrameDocumentIsReportedAndShowsNothing() throws Exception {
        MainPageSupport s = new MainPageSupport();
        s.start("missing");
        // The load fails asynchronously, so the test waits for the toast; String.valueOf avoids a
        // null before any toast is shown.
        MainPageSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(",not found"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("frame:file:/mainAPP/routing/missing.xml,not found"));
        // No navigator and no child views: nothing is shown.
        assertNull(s.activity.getTinyFrame().getTinyContext().getNavigator());
        assertEquals(0, ((ViewGroup) s.activity.findViewById(cn.valbetor.tinyframe.R.id.content)).getChildCount());
    }
}
