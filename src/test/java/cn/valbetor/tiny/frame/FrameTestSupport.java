/*
 * Prepares and drives frame tests under Robolectric. reset clears frame state and the event bus,
 * then records the installed app version. write and writeBytes put documents into the hot-update
 * folder. start builds an activity from an intent, and waitFor and pass step the main looper until
 * loader threads have posted back. The top, attached and loaded probes all read the shared
 * Tiny.frameThreadLocal stack, so reset must run before each test and cleanUp after it.
 */
package cn.valbetor.tiny.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyTestSupport;

/**
 * Frame test helper: opens the licence gate the way tests may, writes frame documents and pages
 * under the hot-update folder getExternalFilesDir("Documents")/assets/ and starts a frame activity.
 */
public class FrameTestSupport {

    /** Fresh frame state for a test; the hot-update folder is marked as current for this app version. */
    public static void reset() throws Exception {
        TinyTestSupport.deviceStorage();
        Tiny.checkAuth = true;
        Tiny.pass = true;
        // cleanUp runs here as well, so a test that failed before its own teardown still leaves no
        // frame stack or back listeners to this one.
        cleanUp();
        // pages of earlier tests stay subscribed to the process-wide bus; each test starts a new one
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SharedPreferences.Editor ed = app.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the version keys are stored before the first frame load
        // can read them.
        ed.putInt("app_version_code_tiny", info.versionCode).putString("app_version_name_tiny", info.versionName).commit();
    }

    /** Leaves no frame state to later tests (with USE_TINY_FRAME a classic page locks through the top frame). */
    public static void cleanUp() {
        TinyConfig.USE_TINY_FRAME = false;
        // A new stack replaces the old one instead of clearing it, so an activity left from an
        // earlier test keeps its own stack and cannot push onto this test's.
        Tiny.frameThreadLocal = new Stack<Object>();
        TinyFrame.backPressedListener = null;
        TinyFrame.onBackListener = null;
    }

    /** Writes a file under the hot-update assets folder. */
    public static void write(String path, String content) throws Exception {
        writeBytes(path, content.getBytes("UTF-8"));
    }

    public static void writeBytes(String path, byte[] content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The path is relative to assets/ inside the Documents external folder; missing parent
        // folders are created, and an existing file is truncated and overwritten.
        File file = new File(app.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /** Starts an activity with the given extras (name, value pairs) and runs it to the first draw. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Stepping by pairs with i + 1 < length ignores a trailing name that has no value, e.g.
        // ("url", "a", "x") puts only url.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible; idle then runs the
        // work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        TinyTestSupport.idle();
        return controller;
    }

    /** Runs the main looper, letting its clock go on in 20 ms steps, until the condition holds (at most 15 s). */
    public static void waitFor(TinyTestSupport.Condition condition) throws InterruptedException {
        // The deadline is wall-clock time; on timeout the method returns quietly, so the caller's
        // next assertion is what reports the failure.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            pass(20);
        }
    }

    /** Lets ms of the main looper's clock pass, giving the loader threads time to post back. */
    public static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            // The 4 ms of real sleep gives background threads a chance to post; then the looper
            // clock moves at most 20 ms, e.g. ms = 50 moves it 20, 20 and then 10.
            Thread.sleep(4);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, ms - t)));
        }
    }

    /** The frame context on top of the frame stack. */
    public static TinyFrameContext top() {
        // An empty stack gives null instead of throwing; the cast assumes every pushed frame is a
        // TinyFrameContext.
        return Tiny.frameThreadLocal.isEmpty() ? null : (TinyFrameContext) Tiny.frameThreadLocal.peek();
    }

    /** True once the top frame's document is attached (the frame then reports state 0). */
    public static boolean attached() {
        TinyFrameContext f = top();
        return f != null && f.getCurDocument() != null && f.getCurDocument().frameView != null;
    }

    /** True once the top frame's document is attached and its selected page has run its scripts. */
    public static boolean loaded() {
        TinyFrameContext f = top();
        // The alpha check requires exactly 1f, so a page that is still fading in does not yet
        // count as loaded.
        return attached() && f.getNavigator() != null && f.getNavigator().topFragment != null
                && f.getNavigator().topFragment.isTinyReady() && f.getNavigator().topFragment.fragmentView.getAlpha() == 1f;
    }
}
