/*
 * Tests the script TPQRCode object, which starts CaptureActivity for a result and reports the scan
 * to script callbacks. Camera and storage permissions are granted first, so startReading() goes
 * straight to the scanner. Its text and bottomTitle are passed on as intent extras. The test then
 * feeds results back through tiny.onActivityResult with TPQRCode's request code and checks the
 * log: success gets result, and error gets either code or result.
 */
package cn.valbetor.plus.tpqrcode;

import static cn.valbetor.embed.EmbedPage.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.valbetor.embed.EmbedPage;
import cn.valbetor.plus.activity.CaptureActivity;

/**
 * Script's {@code new TPQRCode()} with its texts and callbacks, {@code startReading()} starts the
 * scanner (CaptureActivity) for a result once the camera may be used; the test plays the
 * scanner's result back through the host's onActivityResult, and script's success gets the text.
 */
@RunWith(RobolectricTestRunner.class)
public class TPQRCodeTest {

    @Test
    public void theScannedTextReachesSuccess() throws Exception {
        EmbedPage page = new EmbedPage();
        // Both permissions are granted before script runs, so startReading opens the scanner
        // without a permission request.
        shadowOf(page.t.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.blank();
        page.js("var qr = new TPQRCode(); qr.text = 'Scan the code'; qr.bottomTitle = 'Album';"
                + " qr.success = function (r) { log.push('ok:' + r); }; qr.error = function (r) { log.push('err:' + r); };"
                + " qr.startReading();");
        ShadowActivity.IntentForResult scan = shadowOf(page.t.activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(TPQRCode.REQUEST_READ_QRCODE, scan.requestCode);
        assertEquals("Scan the code", scan.intent.getStringExtra("text"));
        // bottomTitle travels as the customButton extra.
        assertEquals("Album", scan.intent.getStringExtra("customButton"));

        page.t.tiny.onActivityResult(scan.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("result", "HELLO 42").putExtra("code", ""));
        idle(50);
        assertEquals("ok:HELLO 42", page.js("log.join(',')"));
    }

    @Test
    public void aScannerCodeOrAZeroResultGoesToError() throws Exception {
        EmbedPage page = new EmbedPage();
        shadowOf(page.t.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.blank();
        page.js("var qr = new TPQRCode(); qr.success = function (r) { log.push('ok:' + r); };"
                + " qr.error = function (r) { log.push('err:' + r); }; qr.startReading();");
        // A non-empty code with RESULT_OK goes to error with that code.
        page.t.tiny.onActivityResult(TPQRCode.REQUEST_READ_QRCODE, Activity.RESULT_OK, new Intent().putExtra("code", "E7"));
        // RESULT_CANCELED goes to error, with the result extra 0 as its argument and not the code
        // 1.
        page.t.tiny.onActivityResult(TPQRCode.REQUEST_READ_QRCODE, Activity.RESULT_CANCELED,
                new Intent().putExtra("result", "0").putExtra("code", "1"));
        idle(50);
        assertEquals("err:E7,err:0", page.js("log.join(',')"));
    }
}
