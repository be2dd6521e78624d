/*
 * Drives activities through Robolectric, fakes a long absence by pushing OctoApplication's private
 * appPausedTime back, and checks how the returning activity finishes. Four minutes away keeps
 * TinyMainActivity open. Six minutes makes it finish cancelled with
 * FORCE_SIGN_IN_WITHOUT_USER_NAME, and twenty-five with FORCE_SIGN_IN only. A plain Activity
 * coming back leaves the mark in place for the next TinyMainActivity.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.example.hellotiny.TinyMainActivity;

/**
 * Idle sign-out. The process lifecycle marks when the app went to the background; when one of
 * the app's activities comes back after more than 5 minutes away, it asks for sign-in again (the
 * Flutter activity's side, on the event channel, is com.telnenia.vn.octobycimb.FlutterChannelTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OctoApplicationTest {

    /**
     * The cast holds only while the test application is OctoApplication.
     */
    private final OctoApplication app = (OctoApplication) RuntimeEnvironment.getApplication();
    /**
     * Every controller started, so the teardown can stop them all.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void startProcessLifecycle() {
        // the system creates the app's providers before its activities (Robolectric doesn't)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    @After
    public void leaveTheApp() {
        // the process lifecycle is one for all tests: leave it stopped
        for (ActivityController<? extends Activity> activity : shown) {
            // Activities a test already destroyed itself are skipped.
            if (!activity.get().isDestroyed()) activity.pause().stop().destroy();
        }
        // One second covers the delayed stop report, so the next test begins with the process
        // stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private <T extends Activity> ActivityController<T> show(Class<T> type) {
        ActivityController<T> activity = Robolectric.buildActivity(type).setup();
        shown.add(activity);
        return activity;
    }

    /**
     * The app goes to the background (ProcessLifecycleOwner reports the stop 700 ms later) and comes
     * back after the given minutes away: the JVM clock can't be moved, so the test moves the stop
     * mark back.
     */
    private void awayAndBack(ActivityController<? extends Activity> activity, int minutes) throws Exception {
        activity.pause().stop();
        // Waits past the 700 ms delay so the observer has recorded the stop time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Field paused = OctoApplication.class.getDeclaredField("appPausedTime");
        paused.setAccessible(true);
        long stoppedAt = paused.getLong(app);
        assertTrue(stoppedAt > 0); // the lifecycle observer saw the stop
        // Six minutes moves the mark back 6 * 60_000 = 360000 ms; the L keeps the product in long
        // arithmetic.
        paused.setLong(app, stoppedAt - minutes * 60_000L);
        // Restart and resume bring the activity back, the point at which the tests expect the
        // check.
        activity.restart().resume();
    }

    private ActivityController<TinyMainActivity> tinyBackAfter(int minutes) throws Exception {
        ActivityController<TinyMainActivity> main = show(TinyMainActivity.class);
        awayAndBack(main, minutes);
        return main;
    }

    @Test
    public void tinyPageBackAfterSixMinutesAsksForSignInWithoutUserName() throws Exception {
        TinyMainActivity main = tinyBackAfter(6).get();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("FORCE_SIGN_IN_WITHOUT_USER_NAME", false));
    }

    @Test
    public void shortStaysAreKeptAndLongOnesAskForFullSignIn() throws Exception {
        ActivityController<TinyMainActivity> brief = tinyBackAfter(4);
        assertFalse(brief.get().isFinishing());
        // Closed so the 25-minute run starts from a fresh TinyMainActivity.
        brief.pause().stop().destroy();

        TinyMainActivity main = tinyBackAfter(25).get();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("FORCE_SIGN_IN", false));
        // The long absence sets only the full sign-in flag, not the one without user name.
        assertFalse(shadowOf(main).getResultIntent().hasExtra("FORCE_SIGN_IN_WITHOUT_USER_NAME"));
    }

    @Test
    public void anotherActivityLeavesTheMarkForTheNextAppActivity() throws Exception {
        ActivityController<Activity> other = show(Activity.class);
        awayAndBack(other, 6);
        assertFalse(other.get().isFinishing());
        // The plain activity was not finished, yet the TinyMainActivity opened after it finishes
        // at once.
        assertTrue(show(TinyMainActivity.class).get().isFinishing());
    }
}
