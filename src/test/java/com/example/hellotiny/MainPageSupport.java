/*
 * Shared helper for tests of the app shell. A new instance prepares device storage, records the
 * installed version code so the hot-update folder is kept, opens the licence gate, and drops
 * frames left by earlier tests. write and page then put documents into that folder, and start or
 * open launches TinyMainActivity through pushPage with the intent the caller recorded. script,
 * idle and waitFor drive the main looper. The public fields hold the last caller, the intent, the
 * controller and the activity, for tests to read after start.
 */
package com.example.hellotiny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.frame.TinyFrame;

/**
 * Test helper for the app shell: writes a frame document and its pages under the hot-update folder
 * (getExternalFilesDir("Documents")/assets/, where the frame reads them), opens the licence gate the
 * way tests may (the test sets Tiny.checkAuth and Tiny.pass), and opens TinyMainActivity on a page
 * the way the Flutter side does (TinyMainActivity.pushPage), playing the host that starts it.
 */
public class MainPageSupport {

    /**
     * Robolectric gives each test a fresh Application, so files and preferences written here
     * belong to this test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity caller;
    public Intent started;
    public ActivityController<TinyMainActivity> controller;
    public TinyMainActivity activity;

    public MainPageSupport() throws Exception {
        TinyTestSupport.deviceStorage();
        // the app ran before at this version, so its first Tiny keeps the hot-update folder
        app.getSharedPreferences("LocalStorage", Context.MODE_PRIVATE).edit().putInt("app_version_code_tiny",
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
        Tiny.checkAuth = true;
        Tiny.pass = true;
        Tiny.frameThreadLocal.clear(); // frames of the activities of earlier tests
    }

    /** Writes a file under the hot-update assets folder. */
    public void write(String path, String content) throws Exception {
        // Paths are relative to assets under the external Documents folder; parent folders are
        // created so nested paths such as mainAPP/routing/x.js work.
        File file = new File(app.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Writes mainAPP/routing/name.xml, a frame document whose navigator shows page.tml, and the page with its script. */
    public void page(String name, String page, String script) throws Exception {
        write("mainAPP/routing/" + name + ".xml", "<frame><navigator><page url=\"" + page + ".tml\"/></navigator></frame>");
        // The trailing ready variable is what open waits for.
        write("mainAPP/routing/" + page + ".js", script + "\nvar ready = true;");
        write("mainAPP/routing/" + page + ".tml", "<tml><head><script src=\"" + page + ".js\"/></head>"
                + "<body><text id=\"title\" value=\"" + page + "\">" + page + "</text></body></tml>");
    }

    /** Opens TinyMainActivity on mainAPP/routing/name.xml through pushPage and waits for the top page's script. */
    public TinyMainActivity open(String name) throws Exception {
        start(name);
        // waitFor returns even if the condition never holds, so a page that fails to load shows up
        // in the test's later asserts.
        waitFor(() -> "boolean".equals(TinyFrame.executeScriptToTop("typeof ready")));
        return activity;
    }

    /** Starts TinyMainActivity on mainAPP/routing/name.xml through pushPage, as the host starts it. */
    public TinyMainActivity start(String name) throws Exception {
        // A plain activity plays the host: pushPage starts TinyMainActivity for a result from a
        // caller activity.
        ActivityController<Activity> below = Robolectric.buildActivity(Activity.class).setup();
        caller = below.get();
        TinyMainActivity.pushPage(caller, name);
        // Takes the intent that pushPage started for a result and builds the real activity from
        // it.
        started = shadowOf(caller).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(TinyMainActivity.class, started).setup();
        activity = controller.get();
        below.pause().stop(); // covered by the new activity
        return activity;
    }

    /** Runs script in the top page. */
    public Object script(String js) throws Exception {
        Object result = TinyFrame.executeScriptToTop(js);
        // Two idle rounds let work the script posted finish before the result is returned.
        idle(2);
        return result;
    }

    public interface Condition { boolean holds() throws Exception; }

    /** Runs the main looper (its clock too) until the condition holds; work on other threads posts back to it. */
    public static void waitFor(Condition condition) throws Exception {
        // At most 300 rounds, each 50 ms of looper time plus a 10 ms sleep, so about 3 s of real
        // time; then it returns even if the condition is false.
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            idle(1);
        }
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Advancing the looper clock by 50 ms fires delayed posts; the sleep gives background
            // threads time to post back.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
