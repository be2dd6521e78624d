/*
 * Drives the app's start-up in a Robolectric test: start() calls launch, reads what it left, and
 * calls close. launch keeps three fields in step. running holds every ActivityController built,
 * started holds the matching activities in the same order, and shown holds the controller that is
 * resumed. After each activity comes up, launch polls Robolectric's queue of started intents and
 * moves the controllers through pause, stop, restart and destroy in Android's order. top, close
 * and the printing all read that state, so launch must run before them. A second launch on the
 * same instance appends to the same lists.
 */
package vn.cimbbank.octo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android starts it, with Robolectric as the host: Robolectric creates the
 * manifest's Application (application.OctoApplication); this class then plays the launcher and the
 * system: it creates the manifest's content providers, starts the launcher activity, lets each
 * activity that is started run (granting the permissions one asks for, as a user would), prints the
 * activities started and the visible view tree, saves the screen as target/start-screen.png, and
 * closes the app. It sets nothing that passes the licence gate.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The activities started, in order, with the one on top last. */
    public final List<Activity> started = new ArrayList<>();
    /**
     * Every controller built, in start order, finished ones included. close walks it to destroy
     * what is left, and launch walks it backwards to find the activity to return to.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * The controller whose activity is resumed. It is null before launch, after close, and when
     * every activity in running has finished.
     */
    private ActivityController<? extends Activity> shown;

    @Test
    public void start() throws Exception {
        // Robolectric has already created the manifest's Application and run its onCreate before
        // the test method starts.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        launch(app);
        for (Activity activity : started) {
            System.out.println("Activity started: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished)" : ""));
        }
        Activity top = top();
        System.out.println("Visible view tree of " + top.getClass().getName() + ":");
        printTree(top.getWindow().getDecorView(), "  ");
        // Surefire sets basedir to the module folder. Outside Maven, the file goes under the
        // working directory.
        File png = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/start-screen.png");
        screenshot(top, png);
        System.out.println("Screenshot: " + png);
        close();
    }

    /** Starts the launcher activity and every activity it leads to, until none is started any more. */
    public void launch(Application app) throws Exception {
        startProviders(app);
        // This is the manifest's MAIN/LAUNCHER activity. It is null when there is none, and then
        // no activity starts and only the idling runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // nextStarted returns only intents with a component, so getComponent is not null here.
            // A class that is not an Activity fails in asSubclass with ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // the activity shown pauses, the new one comes up over it, then the one below stops
            ActivityController<? extends Activity> below = shown;
            if (below != null) below.pause();
            // setup() takes the new activity through create, start, postCreate, resume and
            // visible, so it is resumed before the one below it stops.
            shown = Robolectric.buildActivity(type, next).setup();
            running.add(shown);
            started.add(shown.get());
            if (below != null) below.stop();
            // Only the last request made during setup is answered, and only once. A request this
            // activity makes later is never answered.
            answerPermissionRequest(shown.get());
            next = nextStarted(app);
            // The shown activity finished without starting another one. Android would then resume
            // the newest activity below it that is still alive.
            if (next == null && shown.get().isFinishing()) {
                // a finished activity hands the screen back to the one below it
                shown.pause();
                ActivityController<? extends Activity> back = null;
                // The search runs newest first. shown itself is finishing, so it is skipped. If
                // all are finishing, back stays null and nothing is shown.
                for (int i = running.size() - 1; i >= 0 && back == null; i--) {
                    if (!running.get(i).get().isFinishing()) back = running.get(i);
                }
                // restart() runs onRestart and onStart, then the activity resumes. Only after that
                // is the finished one stopped and destroyed, which is Android's order.
                if (back != null) back.restart().resume();
                shown.stop().destroy();
                shown = back;
                next = nextStarted(app);
            }
            // activities that finished while stopped go
            for (ActivityController<? extends Activity> controller : running) {
                if (controller != shown && controller.get().isFinishing() && !controller.get().isDestroyed()) controller.destroy();
            }
        }
        // Twenty rounds give about 2 s of looper time and at least 200 ms of real time for late
        // tasks before the caller reads state.
        idle(20);
    }

    /** The user leaves the app: the activity shown stops, and every activity still there goes. */
    public void close() throws InterruptedException {
        // Only shown can still be resumed. Every other controller was stopped when it was covered,
        // or destroyed when it finished.
        if (shown != null) shown.pause().stop();
        for (ActivityController<? extends Activity> controller : running) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        shown = null;
        idle(20);
    }

    /** Creates the manifest's content providers, which Android creates with the app (Robolectric doesn't). */
    private static void startProviders(Application app) throws Exception {
        // GET_PROVIDERS fills providers from the manifest. The array is null when the manifest
        // declares none.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            // Android creates providers before Application.onCreate. Here Robolectric has already
            // created the Application, so its onCreate ran before any provider existed.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            System.out.println("Provider started: " + provider.name);
        }
    }

    /** Grants what the activity asked for, as the user would, and hands the answer back to it. */
    private static void answerPermissionRequest(Activity activity) {
        // The request is null when the activity never called requestPermissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        System.out.println("Permissions granted: " + Arrays.toString(request.requestedPermissions));
        // Granting on the application's shadow makes the app's later checkSelfPermission calls
        // report these permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The result is called directly, with the request's own code and one PERMISSION_GRANTED
        // per permission. For example, three permissions give {0, 0, 0}.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next activity the app started, waiting a while for work on other threads (language packs). */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // Up to 300 rounds, each at least 10 ms of real time plus 100 ms of looper time. That is
        // at least 3 s of real time before returning null, a wait paid every time the app starts
        // nothing more.
        for (int i = 0; i < 300; i++) {
            // Queued work runs first, so an activity started straight from onCreate or onResume is
            // found without waiting.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity takes the intent off Robolectric's queue. An implicit intent
            // with no component is consumed and passed over, so nothing is started for it.
            if (intent != null && intent.getComponent() != null) return intent;
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) return started.get(i);
        }
        // When every activity is finishing, the newest is returned anyway. When nothing was
        // started, get(-1) throws IndexOutOfBoundsException.
        return started.get(started.size() - 1);
    }

    private static void printTree(View view, String indent) {
        // INVISIBLE and GONE views are left out together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource name, such as one from generateViewId, makes
                // getResourceName throw, and its hex value is printed instead.
                id = " @" + view.getResources().getResourceName(view.getId());
            } catch (Exception e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        // Left and top are relative to the parent, not the screen.
        System.out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a decor view that was never laid out
        // has. Such a view gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // @GraphicsMode(NATIVE) on the class makes this draw real pixels through Robolectric's
        // native graphics.
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
