/*
 * Checks the script's system object: device info that waits for the phone-state permission, the
 * app and resource versions, the stored skin and the layout ratio. Each test calls into system
 * through TinyTestSupport.script and compares the result with values read from Android or from the
 * app's statics.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyTestSupport;

/** The script's system object. */
@RunWith(RobolectricTestRunner.class)
public class SystemApiTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        t.write("page/index.js", "var info;");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
    }

    @Test
    public void describesTheDeviceOnceThePhoneStatePermissionIsGranted() throws Exception {
        // without READ_PHONE_STATE the permission is asked for and nothing is returned yet
        assertNull(t.script("system.info()"));

        // Once the permission is granted, info() returns its object straight away.
        shadowOf(t.activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        Settings.Secure.putString(t.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        t.script("info = system.info()");
        assertEquals("Android", t.script("info.systemName"));
        assertEquals(t.activity.getPackageName(), t.script("info.package"));
        int width = t.activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, ((Number) t.script("info.width")).intValue());
        // deviceId has the 36-character UUID layout of lower-case hex digits and hyphens.
        assertTrue(((String) t.script("info.deviceId")).matches("[0-9a-f-]{36}"));
        assertEquals(t.script("info.deviceId"), t.script("info.uuid"));
    }

    @Test
    public void keepsTheResourceVersionInTheHotUpdateFolder() {
        String versionName = null;
        try {
            // A missing package info fails the test as an AssertionError rather than a checked
            // exception.
            versionName = t.activity.getPackageManager().getPackageInfo(t.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // version() is 'android/' followed by the package's versionName.
        assertEquals("android/" + versionName, t.script("system.version()"));
        // no resourceVersion.properties anywhere: the default
        assertEquals("1.0.0", t.script("system.resourceVersion()"));
        // setResourceVersion answers with the word success, and later reads return the new value.
        assertEquals("success", t.script("system.setResourceVersion('2.4.1')"));
        assertEquals("2.4.1", t.script("system.resourceVersion()"));
    }

    @Test
    public void storesTheSkinAndGivesTheLayoutRatio() {
        t.script("system.setSkin('dark')");
        // setSkin stores the name in local storage under System.TINY_SKIN_KEY.
        assertEquals("dark", t.tiny.getLocalStorage().loadString(System.TINY_SKIN_KEY, true));
        // getRatio hands back TinyContext.ratio. It is compared within 1e-6 because it comes back
        // as a script number.
        assertEquals((double) cn.valbetor.tiny.TinyContext.ratio, ((Number) t.script("system.getRatio()")).doubleValue(), 1e-6);
    }
}
