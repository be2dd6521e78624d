/*
 * Wires app-wide startup and a return-to-foreground check on top of OctoTinyApplication. onCreate
 * calls super, starts Flutter initialization, registers AppsFlyer and adds a process-level
 * lifecycle observer. That observer writes the shared appPausedTime and appResumedTime fields when
 * the app goes to the background and comes back. onActivityResumed compares the two fields: a
 * short absence is ignored, while a longer one sends the resumed Flutter or Tiny screen to a
 * sign-in flow.
 */
package application;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.telnenia.vn.octobycimb.OctoFlutterMainActivity;
import com.example.hellotiny.OctoTinyApplication;
import com.example.hellotiny.TinyMainActivity;

import io.flutter.view.FlutterMain;

import java.util.Calendar;
import java.util.Map;

/**
 * 創建用於管理app生命週期行為的應用程序
 */

public class OctoApplication extends OctoTinyApplication {

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Zero means there is no pending background period to handle, and it is reset to zero once a
     * resume has been handled.
     */
    private long appPausedTime;
    private long appResumedTime;

    @Override
    public void onCreate() {
        super.onCreate();
        FlutterMain.startInitialization(this);
        setUpAppsFlyer();
        setUpAppLifecycle();
    }

    @Override
    protected void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Skips the check when the observer has not recorded a stop since the last handled resume.
        if(appPausedTime == 0) return;

        // Absences under 5 minutes, which is 300000 ms, clear the pending pause and leave the
        // screen alone.
        if(isAppPausedLessThan(appPausedTime, 5)) {
            appPausedTime = 0;
            return;
        }
        // appPausedTime is cleared only for these two activity types, so a resume of any other
        // activity leaves it pending for a later one.
        if(activity instanceof OctoFlutterMainActivity) {
            onFlutterActivityResume((OctoFlutterMainActivity) activity);
            appPausedTime = 0;
        }
        else if (activity instanceof TinyMainActivity){
            onTinyActivityResume((TinyMainActivity)activity);
            appPausedTime = 0;
        }
    }

    private void onTinyActivityResume(TinyMainActivity activity) {
        Intent returnIntent = new Intent();
        // Between 5 and 20 minutes away, for example 10 minutes, the caller gets the
        // without-user-name flag; at 20 minutes or more it gets FORCE_SIGN_IN.
        if(isAppPausedLessThan(appPausedTime, 20)) {
            returnIntent.putExtra("FORCE_SIGN_IN_WITHOUT_USER_NAME", true);
            activity.setResult(Activity.RESULT_CANCELED, returnIntent);
            activity.finish();
            return;
        }
        returnIntent.putExtra("FORCE_SIGN_IN", true);
        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        activity.finish();
    }

    private void onFlutterActivityResume(OctoFlutterMainActivity activity) {
        if(isAppPausedLessThan(appPausedTime, 20)) {
            activity.nativeEventChannel.emitEvent("FORCE_SIGN_IN_WITHOUT_USER_NAME");
            return;
        }
        activity.nativeEventChannel.emitEvent("FORCE_SIGN_IN");
    }

    private boolean isAppPausedLessThan(long appPausedTime, int minutes) {
        // Works in milliseconds against appResumedTime, which the ON_START observer sets; for
        // example 20 minutes gives a limit of 1200000 ms.
        return appResumedTime - appPausedTime < minutes * 60 * 1000;
    }

    private void setUpAppsFlyer() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getAppContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    private void setUpAppLifecycle() {
        // The ON_START callback writes the resume time and the ON_STOP callback writes the pause
        // time that onActivityResumed reads.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new OctoLifecycleListener() {
            @Override
            void onResume() {
                appResumedTime = Calendar.getInstance().getTimeInMillis();
            }

            @Override
            void onStop() {
                appPausedTime = Calendar.getInstance().getTimeInMillis();
            }
        });
    }
}
