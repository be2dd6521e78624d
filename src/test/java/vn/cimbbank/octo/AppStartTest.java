/*
 * Launches the app through AppStart with Tiny.checkAuth false. It checks which activities started,
 * in what order, and that the main activity's frame loaded no page. close runs even when an
 * assertion fails.
 */
package vn.cimbbank.octo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import application.OctoApplication;
import cn.valbetor.tiny.Tiny;
import com.example.hellotiny.TinyMainActivity;

/** The start: the app starts as Android starts it, to TinyMainActivity, and the licence gate refuses the page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToTheMainActivityWhoseFrameTheGateRefuses() throws Exception {
        Tiny.checkAuth = false; // the gate as the app has it (an earlier test may have opened it)
        AppStart host = new AppStart();
        host.launch(RuntimeEnvironment.getApplication());
        try {
            assertStarted(host);
        } finally {
            host.close(); // the process lifecycle is one for all tests: leave it stopped
        }
    }

    private static void assertStarted(AppStart host) {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OctoApplication);
        List<String> started = new ArrayList<>();
        for (Activity activity : host.started) started.add(activity.getClass().getSimpleName());
        // These are simple names in start order, finished activities included. A changed splash or
        // permission step changes this list.
        assertEquals(Arrays.asList("SplashActivity", "PermissionActivity", "TinyMainActivity"), started);
        // top() returns the newest activity that is not finishing. The cast throws
        // ClassCastException if that activity is not TinyMainActivity.
        TinyMainActivity main = (TinyMainActivity) host.top();
        assertFalse(main.isFinishing());
        // The layout ids come from the R class of cn.valbetor.tinyframe, not from the app's own R.
        ViewGroup container = main.findViewById(cn.valbetor.tinyframe.R.id.container);
        assertNotNull(container);
        assertNotNull(main.getTinyFrame());
        // no licence: the frame skipped its set-up, so no page was loaded into the container
        assertFalse(Tiny.pass);
        assertNull(main.getTinyFrame().getTinyContext());
        ViewGroup pages = main.findViewById(cn.valbetor.tinyframe.R.id.content);
        // With no page loaded, the content group has no children.
        assertEquals(0, pages.getChildCount());
    }
}
