/*
 * Checks the app's uncaught-exception path under Robolectric. crash() hands a throwable to
 * whatever default handler the app installed. Meanwhile, a temporary security manager turns
 * System.exit into a caught SecurityException and records the status it was given. Each test first
 * sets the shadowed external storage state and deletes old crash*.trace files under
 * CrashHandler.PATH, so the file count afterwards reflects only this crash. With the card mounted
 * and with it removed, the handler must request exit status 10, start SplashActivity in a new,
 * cleared task and kill the current process.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.example.hellotiny.SplashActivity;

/**
 * Crash capture. The app makes CrashHandler the handler of uncaught exceptions at start; a crash
 * is written to a trace file on the SD card, reported, and the app is started again before the
 * process ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The Robolectric application; its shadow records the activity the handler starts during the
     * crash.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the crash to the app's handler as the JVM does; returns the exit status the handler asks for. */
    @SuppressWarnings("removal")
    private static int crash(Throwable error) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // CrashHandler, or Umeng analytics' handler (the app asks it to catch crashes too), which hands on to it
        final int[] status = {-1};
        SecurityManager keepJvm = new SecurityManager() {
            // Every permission is granted so that installing this manager and the handler's file
            // and intent work go through; only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing keeps System.exit from going on to stop the JVM; the exception unwinds
                // out of the handler to the catch below.
                throw new SecurityException("exit");
            }
        };
        try {
            System.setSecurityManager(keepJvm); // the handler ends the process: the test JVM stays
        } catch (UnsupportedOperationException e) {
            // Where a security manager cannot be installed, the test is reported as skipped rather
            // than letting the handler end the whole run.
            Assume.assumeNoException("this JVM can't keep System.exit from ending the tests", e);
        }
        try {
            handler.uncaughtException(Thread.currentThread(), error);
        } catch (SecurityException e) {
            // System.exit refused
        } finally {
            // Cleared in finally so that even a handler throwing something else leaves later tests
            // without the exit trap.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private static File[] traces() {
        // listFiles returns null when the folder does not exist (no card, nothing written yet), so
        // the null is turned into an empty array that callers can loop over and count.
        File[] files = new File(CrashHandler.PATH).listFiles((dir, name) -> name.startsWith("crash") && name.endsWith(".trace"));
        return files == null ? new File[0] : files;
    }

    private void assertRestarted() {
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking keeps only these two bits, so any further flags the handler sets do not fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // ShadowProcess records the kill of this pid instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aCrashIsWrittenDownAndTheAppStartsAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File old : traces()) old.delete();
        IllegalStateException error = new IllegalStateException("balance page failed");
        assertEquals(10, crash(error));

        File[] traces = traces();
        assertEquals(1, traces.length);
        String trace = new String(Files.readAllBytes(traces[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(trace.contains("App Version: "));
        assertTrue(trace.contains("TML: "));
        assertTrue(trace.contains("java.lang.IllegalStateException: balance page failed"));
        // The handler attaches a suppressed exception carrying this prefix; reading index 0 means
        // at least one must be present.
        assertTrue(error.getSuppressed()[0].getMessage().startsWith("tiny异常记录: "));
        assertRestarted();
    }

    @Test
    public void withoutAnSdCardNothingIsWrittenButTheAppStillStartsAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (File old : traces()) old.delete();
        assertEquals(10, crash(new IllegalStateException("no card")));
        // With the card removed no trace file appears, but the restart and kill still happen.
        assertEquals(0, traces().length);
        assertRestarted();
    }
}
