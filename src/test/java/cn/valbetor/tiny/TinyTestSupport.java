/*
 * Each instance makes a fresh temporary storage root, builds a host activity with a FrameLayout
 * root, creates a Tiny on it and records every state it reports. Tests write pages with write(),
 * load one with load() and poll with waitFor(). Background loads post their results to the main
 * looper, so waitFor keeps running it. script() also idles after running, so work the script
 * posted is done when it returns. The static helpers change Robolectric and library statics by
 * reflection and so affect every later test in the same JVM.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared test helper: puts test pages where the code reads them (the hot-update folder
 * getExternalFilesDir("Documents")/assets/), passes the licence gate the way tests may (the test
 * sets Tiny.checkAuth and Tiny.pass), and loads a page into a Tiny on an activity.
 */
public class TinyTestSupport {

    public final Activity activity;
    public final FrameLayout root;
    /**
     * States in the order reported; tests clear it before a new load so waits see only that load.
     */
    public final List<Integer> states = new ArrayList<>();
    public Tiny tiny;

    public TinyTestSupport() {
        this(Activity.class);
    }

    /** With another host activity, e.g. a FragmentActivity for views that need its fragment manager. */
    public TinyTestSupport(Class<? extends Activity> host) {
        // Runs first so the activity and Tiny built below use the new storage root.
        deviceStorage();
        activity = Robolectric.buildActivity(host).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Both are statics, so they stay set for later tests too.
        Tiny.checkAuth = true;
        Tiny.pass = true;
        // a new Tiny wipes the hot-update folder when the app version changed, so pages come after it
        tiny = new Tiny(activity, root, new TinyConfig());
        tiny.setStateListener(which -> states.add(which));
    }

    /** RequestProcessor reads files from a device's storage path (.../mnt/sdcard/...), as on a phone. */
    public static void deviceStorage() {
        try {
            // The field is private, hence reflection; a new temporary directory on each call keeps
            // tests from seeing each other's files.
            java.lang.reflect.Field dir = ShadowEnvironment.class.getDeclaredField("EXTERNAL_FILES_DIR");
            dir.setAccessible(true);
            dir.set(null, Files.createDirectories(Files.createTempDirectory("tiny").resolve("mnt/sdcard")));
        } catch (Exception e) {
            // Rethrown unchecked so a test fails at once instead of reading files from the wrong
            // place.
            throw new IllegalStateException(e);
        }
    }

    /** Writes a file under the hot-update assets folder; returns its file: URL. */
    public URL write(String path, String content) throws Exception {
        File file = new File(activity.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return new URL("file:///" + path);
    }

    /** Loads the page and waits until its scripts ran (or it failed). */
    public Tiny load(String path, String tml) throws Exception {
        tiny.load(write(path, tml));
        // Either state ends the wait; if neither comes within waitFor's limit, load returns anyway
        // and the caller's asserts decide.
        waitFor(() -> states.contains(StateListener.TML_SCRIPTS_LOADED) || states.contains(StateListener.TML_LOADED_ERROR));
        return tiny;
    }

    public Object script(String js) {
        Object result = tiny.executeScript(js);
        // The result is taken before idling; idling then runs the dialogs, callbacks and other
        // work the script posted.
        idle();
        return result;
    }

    /**
     * The file provider keeps the storage roots it read in a static cache; each test has new temporary
     * folders, so a test that shares files (camera, crop, QuickLook) clears what an earlier test cached.
     */
    public static void forgetFileProviderRoots() {
        try {
            // The private static cache map is reached by reflection and emptied in place.
            java.lang.reflect.Field cache = com.yanzhenjie.permission.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public interface Condition { boolean holds(); }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    public static void waitFor(Condition condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds; it returns without
        // failing if the condition never holds.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last idle so work posted by the final background step has run, even when the condition
        // held at once.
        idle();
    }
}
