package com.example.hellotiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.TinyTestSupport;

/**
 * APK self-update. A page posts the "download" message with "version;url"; DownloadUpdate hands
 * the APK to the system's DownloadManager, tells the page, and once the download is done reports the
 * progress and asks to install it. The test plays the DownloadManager's part: it finishes the download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateTest {

    private static final String PAGE = "<tml><head><script src=\"index.js\"/></head><body><text id=\"t\">update</text></body></tml>";
    private static final String LISTEN = "var got = {};"
            + "window.addNotification('openDownLoadProgress', function (m) { got.open = m; });"
            + "window.addNotification('downloadProgress', function (m) { got.progress = m; });"
            + "window.addNotification('downloadFail', function (m) { got.fail = m; });";

    private final Application app = RuntimeEnvironment.getApplication();
    private long id;

    private DownloadManager.Request download(TinyTestSupport t) throws Exception {
        // Robolectric makes an Application for each test, while the DownloadUpdate singleton, made once
        // a process as on a device, keeps the one of the first test: point it at this test's
        Field context = DownloadUpdate.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(DownloadUpdate.getInstance(), app);
        t.write("update/index.js", LISTEN);
        t.load("update/index.tml", PAGE);
        t.script("window.postNotification('download', '2.1;http://127.0.0.1:8080/octo.apk')");
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        try (Cursor queued = manager.query(new DownloadManager.Query())) {
            queued.moveToFirst();
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        return shadowOf(manager).getRequest(id);
    }

    /** The system's part: the download ends with status, and DownloadManager says so. */
    private void finish(DownloadManager.Request request, int status) throws Exception {
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        shadow.setStatus(status);
        shadow.setTotalSize(2048);
        shadow.setBytesSoFar(status == DownloadManager.STATUS_SUCCESSFUL ? 2048 : 512);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TinyTestSupport.idle();
    }

    @Test
    public void downloadMessageFetchesTheApkAndInstallsIt() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        DownloadManager.Request request = download(t);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        assertEquals("http://127.0.0.1:8080/octo.apk", shadow.getUri().toString());
        assertTrue(shadow.getDestination().getPath().endsWith("/Download/云端金融V2.1.apk"));
        assertEquals("application/vnd.android.package-archive", shadow.getMimeType());
        assertEquals("1", t.script("got.open"));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the user allows installs
        // AndPermission's FileProvider keeps the folders of the first Application it met; this test's are new
        Field roots = com.yanzhenjie.permission.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
        // the progress is downloaded/total as text (Robolectric's DownloadManager cursor gives no sizes through getInt)
        assertEquals("string", t.script("typeof got.progress"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("vn.cimbbank.octo.file.path.share", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("云端金融V2.1.apk"));
        // a later change in the downloads table starts no second install
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        TinyTestSupport.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadIsReportedAndRemoved() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        DownloadManager.Request request = download(t);
        finish(request, DownloadManager.STATUS_FAILED);
        assertEquals("string", t.script("typeof got.progress"));
        // the failure is told 3.5 s later, without holding up the main thread meanwhile
        assertEquals("undefined", t.script("typeof got.fail"));
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("1", t.script("got.fail"));
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
