/*
 * Tests the script TouchID object against Robolectric's fingerprint and keyguard shadows, through
 * a blank EmbedPage. Each test first makes the device look capable: the fingerprint feature,
 * detected hardware, a given number of enrolled fingers and a secure keyguard. Only then does
 * script build TouchID and call touch(). The test acts as the sensor, a success, a failure, or a
 * click on a prompt button, and reads the log array to see which callback ran with which code.
 */
package cn.valbetor.plus.tpfingerprint;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import cn.valbetor.embed.EmbedPage;

/**
 * Script's {@code new TouchID()} reads isSupport, {@code touch()} shows the prompt with the
 * reason it set and listens to the fingerprint sensor (Robolectric's fingerprint shadow, where the
 * test lays the finger), and a match reaches script's success with code 0000.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchIDTest {

    @Test
    public void aMatchingFingerCallsSuccess() throws Exception {
        EmbedPage page = new EmbedPage();
        // All four settings come before page.blank(), so they are in place when script creates
        // TouchID.
        shadowOf(page.t.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = page.t.activity.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager finger = Shadow.extract(sensor);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(page.t.activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        page.blank();
        page.js("var id = new TouchID(); log.push(id.isSupport); id.localizedReason = 'Touch the sensor';"
                + " id.localizedCancelTitle = 'Cancel';"
                + " id.success = function (m, c) { log.push('ok' + c); }; id.error = function (m, c) { log.push('err' + c); };"
                + " id.touch();");
        // touch() has shown an AlertDialog; its tv view carries the localizedReason text.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Touch the sensor", ((TextView) prompt.findViewById(R.id.tv)).getText().toString());
        finger.authenticationSucceeds();
        idle(50);
        // The first entry is isSupport, read at construction, and the success callback got code
        // 0000.
        assertEquals("true,ok0000", page.js("log.join(',')"));
        assertFalse(prompt.isShowing());
    }

    /**
     * Same device setup as the first test, with the enrolled finger count given; 0 fingers drives
     * the error path.
     */
    private ShadowFingerprintManager sensor(EmbedPage page, int fingers) {
        shadowOf(page.t.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(page.t.activity.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(fingers);
        shadowOf(page.t.activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return finger;
    }

    /**
     * Sets a fallback title and a passwordOpen callback, so the failure test can check the
     * password button and its code.
     */
    private static void touch(EmbedPage page) throws Exception {
        page.blank();
        page.js("var id = new TouchID(); id.localizedCancelTitle = 'Cancel'; id.localizedFallbackTitle = 'Use PIN';"
                + " id.success = function (m, c) { log.push('ok' + c); }; id.error = function (m, c) { log.push('err' + c); };"
                + " id.passwordOpen = function (m, c) { log.push('pin' + c); }; id.touch();");
    }

    @Test
    public void noEnrolledFingerIsError0006() throws Exception {
        EmbedPage page = new EmbedPage();
        sensor(page, 0);
        touch(page);
        // With no enrolled finger, touch() only calls error with 0006.
        assertEquals("err0006", page.js("log.join(',')"));
    }

    @Test
    public void aWrongFingerIsError0002AndOffersThePassword() throws Exception {
        EmbedPage page = new EmbedPage();
        ShadowFingerprintManager finger = sensor(page, 1);
        touch(page);
        // A failed match reports error 0002, and the prompt's positive button then reads
        // localizedFallbackTitle.
        finger.authenticationFails();
        idle(50);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use PIN", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        // Clicking that button calls passwordOpen with code 0004, after the earlier error entry.
        assertEquals("err0002,pin0004", page.js("log.join(',')"));
    }

    @Test
    public void cancelOnThePromptIsError0003() throws Exception {
        EmbedPage page = new EmbedPage();
        sensor(page, 1);
        touch(page);
        // The negative button is the cancel button; clicking it calls error with 0003.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertEquals("err0003", page.js("log.join(',')"));
    }
}
