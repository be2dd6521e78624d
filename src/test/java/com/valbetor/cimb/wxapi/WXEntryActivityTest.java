/*
 * Checks that WeChat's callback component, declared under the application's own package, is an
 * exported alias of WXEntryActivity. It then checks that launching that component creates the
 * activity, which finishes right away.
 */
package com.valbetor.cimb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answer, sent to <package>.wxapi.WXEntryActivity, reaches the app's callback activity, which closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatCallbackReachesTheEntryActivity() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The component's package differs from this class's package, so the package manager finds
        // it only through an alias declared under the application id; targetActivity names the
        // real class.
        ComponentName called = new ComponentName("vn.cimbbank.octo", "vn.cimbbank.octo.wxapi.WXEntryActivity");
        ActivityInfo info = pm.getActivityInfo(called, 0);
        assertTrue(info.exported);
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity);
        // setup() takes the activity through create, start and resume with the callback intent, so
        // isFinishing() shows it closed itself during that lifecycle.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(called)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
