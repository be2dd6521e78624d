/*
 * Runs script's TPSharePlatform on a blank EmbedPage with only one target app installed per test.
 * share() starts that app for a result, and the test takes the intent from the activity shadow. It
 * then plays the app's answer back through tiny.onActivityResult with the same request code.
 * Script's success and error callbacks push onto the log, and the tests compare the log with the
 * share module's own messages.
 */
package com.example.hellotiny.plus.share;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.valbetor.embed.EmbedPage;

/**
 * Script's {@code new TPSharePlatform()} shares a link to WeChat (whose app the test installs):
 * the share stand-in hands title, text and link to the app, the test plays the app's answer back
 * through the host's onActivityResult, and script's success is called.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePlatformTest {

    /**
     * A bare PackageInfo with only the package name is enough for the package manager shadow to
     * report the app as installed.
     */
    static void install(Activity activity, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    @Test
    public void aLinkSharedToWeChatReportsSuccess() throws Exception {
        EmbedPage page = new EmbedPage();
        // Only the WeChat app is installed, and wxsession sends to it.
        install(page.t.activity, SHARE_MEDIA.WEIXIN.getAppPackage());
        page.blank();
        page.js("var s = new TPSharePlatform(); s.shareTitle = 'Offer'; s.shareContent = 'Half price';"
                + " s.shareUrl = 'https://example.org/offer'; s.platformName = 'wxsession';"
                + " s.success = function (m) { log.push('ok' + m); }; s.error = function (m) { log.push('err' + m); };"
                + " s.share();");
        // share() starts the app for a result. The request code kept here is the one the answer
        // must carry back.
        ShadowActivity.IntentForResult sent = shadowOf(page.t.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(SHARE_MEDIA.WEIXIN.getAppPackage(), sent.intent.getPackage());
        String text = sent.intent.getStringExtra(Intent.EXTRA_TEXT);
        // Title, content and link all travel in the one EXTRA_TEXT string; their order is not
        // checked.
        assertTrue(text, text.contains("Offer") && text.contains("Half price") && text.contains("https://example.org/offer"));

        // Playing back RESULT_OK with the same request code reaches script's success. idle(50)
        // lets that callback run.
        page.t.tiny.onActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent());
        idle(50);
        assertEquals("ok 分享成功啦", page.js("log.join(',')"));
    }

    @Test
    public void noAppNoPlatformOrACancelGoToError() throws Exception {
        EmbedPage page = new EmbedPage();
        install(page.t.activity, SHARE_MEDIA.QQ.getAppPackage());
        page.blank();
        page.js("var s = new TPSharePlatform(); s.shareTitle = 'Offer'; s.shareContent = 'Half price';"
                + " s.success = function (m) { log.push('ok' + m); }; s.error = function (m) { log.push('err' + m); };"
                + " s.platformName = 'sina'; s.share(); s.platformName = ''; s.share(); s.platformName = 'qzone'; s.share();");
        // Only one activity was started for a result, the one from the qzone share.
        ShadowActivity.IntentForResult sent = shadowOf(page.t.activity).getNextStartedActivityForResult();
        assertEquals(SHARE_MEDIA.QZONE.getAppPackage(), sent.intent.getPackage());
        // RESULT_CANCELED becomes script's cancel error, logged after the two immediate errors.
        page.t.tiny.onActivityResult(sent.requestCode, Activity.RESULT_CANCELED, new Intent());
        idle(50);
        // Entries appear in call order. The second and third messages begin with a space as the
        // module sends them.
        assertEquals("err您的手机未安装微博,err 请选择分享平台,err 分享取消了", page.js("log.join(',')"));
    }
}
