/*
 * Runs script's SnsPlatform login on a blank EmbedPage with the QQ app installed as a launchable
 * activity. login() starts that app for a result. The test plays back the app's answer through
 * tiny.onActivityResult with the same request code, and the intent's extras reach script's success
 * as the data object. The second test sends two logins in a row to show which platforms fail at
 * once and which reach the app.
 */
package com.example.hellotiny.plus.sns;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import cn.valbetor.embed.EmbedPage;

/**
 * Script's {@code new SnsPlatform()} signs in with QQ (whose app the test installs): the app is
 * started for a result, the test plays the app's answer (the sign-in data) back through the host's
 * onActivityResult, and script's success gets the data as an object.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsPlatformTest {

    /**
     * Registers a component with a MAIN/LAUNCHER intent filter, so a launch query for the package
     * finds an activity. The component's class name is arbitrary.
     */
    static void installLauncher(Activity activity, String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void aQQSignInHandsItsDataToSuccess() throws Exception {
        EmbedPage page = new EmbedPage();
        installLauncher(page.t.activity, SHARE_MEDIA.QQ.getAppPackage());
        page.blank();
        // success receives the message and the data object. The log entry joins the message, d.uid
        // and d.name with colons.
        page.js("var sns = new SnsPlatform(); sns.platformName = 'qq';"
                + " sns.success = function (m, d) { log.push(m + ':' + d.uid + ':' + d.name); };"
                + " sns.error = function (m) { log.push('err' + m); }; sns.login();");
        ShadowActivity.IntentForResult app = shadowOf(page.t.activity).getNextStartedActivityForResult();
        // The intent names the QQ package in its component, so login starts the app's activity
        // directly.
        assertEquals(SHARE_MEDIA.QQ.getAppPackage(), app.intent.getComponent().getPackageName());

        // The extras uid and name become d.uid and d.name in script.
        page.t.tiny.onActivityResult(app.requestCode, Activity.RESULT_OK, new Intent().putExtra("uid", "42").putExtra("name", "Ann"));
        idle(50);
        // The success message comes first, then the two extras taken from the result intent.
        assertEquals("登录成功:42:Ann", page.js("log.join(',')"));
    }

    @Test
    public void anUnknownPlatformIsQQAndAMissingAppOrACancelGoToError() throws Exception {
        EmbedPage page = new EmbedPage();
        installLauncher(page.t.activity, SHARE_MEDIA.QQ.getAppPackage());
        page.blank();
        page.js("var sns = new SnsPlatform(); sns.success = function (m) { log.push(m); }; sns.error = function (m) { log.push(m); };"
                + " sns.platformName = 'sina'; sns.login(); sns.platformName = 'myspace'; sns.login();");
        // Only the second login started an activity.
        ShadowActivity.IntentForResult app = shadowOf(page.t.activity).getNextStartedActivityForResult();
        assertEquals(SHARE_MEDIA.QQ.getAppPackage(), app.intent.getComponent().getPackageName());
        page.t.tiny.onActivityResult(app.requestCode, Activity.RESULT_CANCELED, new Intent());
        idle(50);
        // The first entry is the immediate sina failure and the second is the cancel played back
        // for the QQ login.
        assertEquals("登录失败,登录取消", page.js("log.join(',')"));
    }
}
