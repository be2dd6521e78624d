/*
 * Runs script's FlutterUtils in two hosts. The first test uses MainPageSupport to build an app
 * page named home and a second page written to the routing folder. It opens home, pushes second
 * and reruns the check there, then sends the user back. The second test runs the same check on a
 * blank EmbedPage that has no frame host and forces a new sign-in. CHECK is shared by both, and
 * the globals it leaves let later script calls reuse f.
 */
package com.example.hellotiny.plus.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.hellotiny.MainPageSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.embed.EmbedPage;
import cn.valbetor.tiny.frame.TinyFrame;

/**
 * Script's {@code new FlutterUtils()} in a page of the app's Tiny activity (opened as the
 * Flutter side opens it) tells whether the page below is Flutter or another page, and sends the
 * user back to a Flutter screen: the activity finishes with RESULT_CANCELED and the screen's key.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterUtilsTest {

    /**
     * f and previous are globals of the page's script, so later s.script calls can read them and
     * call f again.
     */
    private static final String CHECK = "var f = new FlutterUtils(); f.checkpreviousPage(); var previous = f.previousPage;";

    @Test
    public void thePageBelowIsNamedAndGoToSpendAccountFinishesWithItsKey() throws Exception {
        MainPageSupport s = new MainPageSupport();
        s.page("home", "welcome", CHECK);
        s.write("mainAPP/routing/second.js", CHECK + "\nvar ready = true;");
        s.write("mainAPP/routing/second.tml", "<tml><head><script src=\"second.js\"/></head><body><text>second</text></body></tml>");
        s.open("home");
        // The first page, opened the way the Flutter side opens it, reports "flutter" as the page
        // below.
        assertEquals("flutter", s.script("previous"));
        s.script("window.page.navigator.push({page: {url: 'second.tml'}})");
        // The wait ends only when the top frame is the second page and its script has run, which
        // is when ready becomes a boolean. Without it, the next call could reach home's f before
        // the push finishes.
        MainPageSupport.waitFor(() -> TinyFrame.getTopURL().endsWith("second.tml") && "boolean".equals(TinyFrame.executeScriptToTop("typeof ready")));
        // After the push, the page below is named by its tml file name.
        assertEquals("welcome.tml", s.script("f.checkpreviousPage(); f.previousPage"));

        // f here is the second page's instance, since the top frame's script now answers.
        s.script("f.goToSpendAccountScreen()");
        assertTrue(s.activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s.activity).getResultCode());
        assertEquals(FlutterUtils.FLUTTER_SCREEN_KEY_SPEND_ACCOUNT, shadowOf(s.activity).getResultIntent().getStringExtra(FlutterUtils.EVENT_KEY));
    }

    @Test
    public void outsideTheFrameHostThereIsNoPreviousPageAndForceReSignInSetsItsFlag() throws Exception {
        EmbedPage page = new EmbedPage();
        page.blank();
        // The brackets show previous as the empty string, because undefined or null would print
        // inside them.
        page.js(CHECK + " log.push('[' + previous + ']'); f.forceReSignIn();");
        assertEquals("[]", page.js("log.join(',')"));
        // forceReSignIn finishes the blank page's activity and puts FORCE_SIGN_IN_KEY set to true
        // in its result intent.
        assertTrue(page.t.activity.isFinishing());
        Intent result = shadowOf(page.t.activity).getResultIntent();
        assertTrue(result.getBooleanExtra(FlutterUtils.FORCE_SIGN_IN_KEY, false));
    }
}
