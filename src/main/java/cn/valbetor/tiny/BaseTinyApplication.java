/*
 * Base Application for the app. In the main process only, onCreate initializes LocalStorage and
 * Turbo, publishes the singleton, runs the subclass's onMainCreate, registers lifecycle callbacks
 * and starts a memory watchdog thread. The callbacks pass each activity event to an overridable
 * hook, and they count started activities to drive the abstract onAppBackground and
 * onAppForeground. cleanMemory runs from the watchdog and from onTrimMemory, and exit tears
 * everything down and kills the process. The class also holds a screen height and one bitmap for
 * other code to share.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.turbo.Turbo;

import java.util.List;

public abstract class BaseTinyApplication  extends MultiDexApplication {
    private int foregroundActivities;

    /**
     * True when the last stopped activity stopped for a configuration change. While set, it
     * suppresses both the background and foreground events, and the next start clears it.
     */
    private boolean isChangingConfiguration;
    /**
     * Keeps the very first activity start from counting as a return to the foreground.
     */
    private boolean hasSeenFirstActivity;
    private int ScreenHeight;

    private Bitmap PreBitmap;

    /**
     * Set only in the main process, so getInstance returns null in other processes and before
     * onCreate.
     */
    private static BaseTinyApplication instance;

    public abstract void onMainCreate();

    /**
     * Empty hooks that subclasses may override; the registered callbacks call each one before
     * doing their own counting.
     */
    protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    protected void onActivityStarted(Activity activity) {
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected void onActivityPaused(Activity activity) {
    }

    protected void onActivityStopped(Activity activity) {
    }

    protected void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    protected void onActivityDestroyed(Activity activity) {
    }

    public static BaseTinyApplication getInstance() {

        return instance;
    }

    /**
     * Each callback first calls the protected hook of the same name on the application.
     */
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            BaseTinyApplication.this.onActivityStopped(activity);
            // Counts started but not stopped activities; at 0, outside a configuration change, the
            // app has gone to the background.
            foregroundActivities--;
            isChangingConfiguration = activity.isChangingConfigurations();
            if (foregroundActivities == 0 && !isChangingConfiguration) {
                TinyLog.i("BaseTinyApplication", "进入后台...");
                onAppBackground();
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            BaseTinyApplication.this.onActivityStarted(activity);
            foregroundActivities++;
            // Example of a rotation: the stop drops the count to 0 with the flag true, so no
            // background event fires. The new activity's start raises the count to 1, the flag
            // skips the foreground event, and then the flag is cleared.
            if (hasSeenFirstActivity && foregroundActivities == 1 && !isChangingConfiguration) {
                TinyLog.i("BaseTinyApplication", "进入前台...");
                onAppForeground();
            }
            hasSeenFirstActivity = true;
            isChangingConfiguration = false;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            BaseTinyApplication.this.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            BaseTinyApplication.this.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BaseTinyApplication.this.onActivityPaused(activity);

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            BaseTinyApplication.this.onActivityDestroyed(activity);

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            BaseTinyApplication.this.onActivityCreated(activity, savedInstanceState);

        }
    };
    /**
     * Loop flag for MemoryWatchdog, set after the callbacks are registered and cleared by
     * onTerminate.
     */
    boolean isStart;
    private static final String TAG = "BaseTinyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // getProcessName returns an empty string when the process is not found, which also makes
        // this false and skips all setup.
        if (isMainProcess()) {

            LocalStorage.getInstance(this).init(this);
            // precompiled page styles shipped under assets/turbo, read in the background
            Turbo.getInstance(this).accelerate();
            // Assigned after LocalStorage and Turbo start but before onMainCreate, so subclass
            // code there can already use getInstance.
            instance = this;
            onMainCreate();

            /**
             * 监听生命周期
             */
            registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            isStart = true;
                // One watchdog per main-process start; it runs until isStart is cleared.
                new MemoryWatchdog().start();
        }
    }

    // 每 5 秒检查一次，空闲内存低于 10% 时清理内存
    private class MemoryWatchdog extends Thread {
        @Override
        public void run() {
            while (isStart) {
                try {
                    // An interrupt is only logged and the loop carries on; isStart is checked only
                    // before each sleep.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long totalVM = Runtime.getRuntime().totalMemory();
                long freeVM = Runtime.getRuntime().freeMemory();

                // The ratio is taken against the heap currently reserved, not the maximum heap.
                // Example: 4 MB free of 64 MB gives 0.0625, which is below 0.1, so cleanMemory
                // runs.
                float freeRate = freeVM * 1.0f / totalVM;
                if (freeRate < 0.1) {
                    cleanMemory();
                }
            }
        }
    }

    protected abstract void onAppBackground();

    protected abstract void onAppForeground();

    /**
     * Scans the running processes for the pid and returns its name, or an empty string if the list
     * is null or holds no match.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am
                .getRunningAppProcesses();
        if (runningApps == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    /**
     * 判断当前进程是否是主进程
     */
    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = getProcessName(this, pid);
        String mainProcessName = this.getApplicationInfo().processName;
        if (processName != null && processName.equals(mainProcessName)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTerminate() {
        // Stops the watchdog after its current sleep and detaches the callbacks.
        isStart = false;
        unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        super.onTerminate();

    }

    /**
     * 清理内存
     */
    public void cleanMemory() {
        // Only requests collection and finalization; whether any memory is freed is up to the
        // runtime.
        System.gc();
        System.runFinalization();
    }

    /**
     * 退出
     */
    public void exit() {
        // Calling onTerminate directly stops the watchdog and callbacks before LocalStorage is
        // cleared and the process is killed; System.exit runs only if killProcess returns.
        onTerminate();
        LocalStorage.getInstance(this).clear();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TinyLog.e(TAG, String.format("onTrimMemory:%s", level));
        // Every level is logged, but memory is cleaned only at TRIM_MEMORY_COMPLETE.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            TinyLog.e(TAG, String.format("BaseTinyApplication CleanMemory"));
            cleanMemory();
        }
    }

    public int getFrameIndex() {
        // Index of the last entry, or 0 when the list is empty. Example: size 3 gives 2, and sizes
        // 0 and 1 both give 0.
        return Tiny.frameThreadLocal.size() > 0 ? Tiny.frameThreadLocal.size() - 1 : 0;
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    public Bitmap getPreBitmap() {
        return PreBitmap;
    }

    public void setScreenHeight(int screenHeight) {
        ScreenHeight = screenHeight;
    }

    public void setPreBitmap(Bitmap preBitmap) {
        PreBitmap = preBitmap;
    }

    /**
     * Only drops the reference; the bitmap is not recycled here, and getPreBitmap returns null
     * afterwards.
     */
    public void releaseBitmap() {
        PreBitmap = null;
    }
}
