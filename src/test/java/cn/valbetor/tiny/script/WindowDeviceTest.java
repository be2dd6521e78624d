/*
 * Runs window and system calls from a page script and checks their effect on the Android side
 * through Robolectric shadows. The areas covered are vibrator state, media player timing, started
 * intents, the clipboard, window flags, the input method, a fake contacts provider and the
 * language table. setUp grants the vibrate, storage and location permissions up front, and the
 * page holds a global result plus an input with id name. TinyLanguage.langs is static, so
 * forgetLanguages clears it after every test to keep language packs from carrying over into the
 * next one.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyTestSupport;

/** Vibrate, audio recording and playing; tel, contacts, clipboard, keyboard and status bar; map navigation, lang and param. */
@RunWith(RobolectricTestRunner.class)
public class WindowDeviceTest {

    private TinyTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TinyTestSupport();
        Application app = t.activity.getApplication();
        shadowOf(app).grantPermissions("android.permission.VIBRATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
        t.write("page/index.js", "var result;");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head>"
                + "<body><input id=\"name\" value=\"a\"/></body></tml>");
    }

    @After
    public void forgetLanguages() {
        cn.valbetor.tiny.TinyLanguage.langs.clear();
    }

    @Test
    public void vibratesOnceOrUntilStopped() {
        Vibrator vibrator = (Vibrator) t.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // 'true' vibrates with repeat index 0, which repeats until stopVibrate. 'false' vibrates
        // once with repeat -1.
        t.script("window.startVibrate('true')");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        t.script("window.stopVibrate()");
        assertFalse(shadowOf(vibrator).isVibrating());
        t.script("window.startVibrate('false')");
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        // any other word is no vibration at all
        t.script("window.stopVibrate(); window.startVibrate('twice')");
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void recordsAudioToAnAmrFile() {
        // An empty options object is enough to start. stopRecording calls back before the script
        // ends, because result is read in the same script.
        t.script("window.beginRecording({})");
        Object path = t.script("window.stopRecording(function(p) { result = p; }); result");
        // The path ends in tiny/record, then digits, then .amr.
        assertTrue(String.valueOf(path), String.valueOf(path).matches(".*/tiny/record\\d+\\.amr"));
    }

    @Test
    public void playsARecordingAndCallsBackAtItsEnd() {
        String recording = t.activity.getExternalCacheDir() + "/tiny/record1.amr";
        // MediaInfo(500, 0) gives a 500 ms duration with no preparation delay, so playback ends
        // inside the 600 ms advance below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(500, 0));
        t.script("window.playAudio({url: '" + recording + "', isRecord: true}, function(m) { result = m; })");
        // Playback only ends once the looper's clock moves, so no callback has run yet.
        assertEquals(null, t.script("result === undefined ? null : result"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("播放结束", t.script("result"));

        // a file the player cannot open ends nothing
        t.script("result = undefined; window.playAudio({url: '/no/such.amr', isRecord: true}, function(m) { result = m; })");
        // For a path with no registered media the callback stays silent even after the same 600
        // ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(null, t.script("result === undefined ? null : result"));
    }

    /** The contacts of the device: contact 7, "An", with a mobile and a home number. */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Routes on the first path segment. contacts gives one contact with id 7 and
         * has_phone_number 1, and raw_contacts gives one raw id. Any other table, such as the
         * phone data, gives two numbers with data2 codes 2 and 1, the mobile and home phone types.
         * Selection and arguments are ignored, so each table always returns the same rows.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                cursor.addRow(new Object[] {"7", "An", "1"});
                return cursor;
            }
            if (table.equals("raw_contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
                cursor.addRow(new Object[] {"70"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"data1", "data2"});
            cursor.addRow(new Object[] {"0901234567", 2});
            cursor.addRow(new Object[] {"0281234567", 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void picksAContactAndReadsThemAll() throws Exception {
        shadowOf(t.activity.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // Registering under the contacts authority routes the app's contact queries to this
        // provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        t.script("window.contact(function(c) { result = c.id + ' ' + c.name + ' ' + c.mobile.join('/'); },"
                + " function(m) { result = 'error:' + m; })");
        // window.contact starts a pick activity for a result, which the test answers itself.
        ShadowActivity.IntentForResult pick = shadowOf(t.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Tiny.REQUEST_CODE_PICK_CONTACT, pick.requestCode);
        // The returned URI names contact 7. The callback gets the id, the name and both numbers
        // under mobile, joined with '/'.
        t.tiny.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("7 An 0901234567/0281234567", t.script("result"));

        // the user leaves the contact list without choosing
        t.script("window.contact(function(c) { result = c.name; }, function(m) { result = 'error:' + m; })");
        pick = shadowOf(t.activity).getNextStartedActivityForResult();
        // A canceled result goes to the error callback.
        t.tiny.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals("error:取消", t.script("result"));

        // allContact answers asynchronously, so the test polls until result has been set.
        t.script("result = undefined; window.allContact(function(list) { result = list; })");
        TinyTestSupport.waitFor(() -> !Boolean.TRUE.equals(t.script("result === undefined")));
        assertEquals("An", t.script("result[0].name"));
        assertEquals("0901234567,0281234567", t.script("result[0].mobile.join(',')"));
        // VersionSign is the MD5 of the name followed by the numbers in order, as lower-case hex.
        // BigInteger drops leading zeros, so the format pads the value back to 32 characters.
        String sign = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest("An09012345670281234567".getBytes("UTF-8"))).toString(16);
        assertEquals(String.format("%32s", sign).replace(' ', '0'), t.script("result[0].VersionSign"));
    }

    @Test
    public void dialsCopiesAndDrivesTheKeyboardAndStatusBar() {
        t.script("window.tel('10086')");
        Intent dial = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the end of the data is checked, so the number may carry any tel: prefix form.
        assertTrue(dial.getDataString().endsWith("10086"));

        t.script("window.copyToPasteboard('copied text')");
        ClipboardManager clipboard = (ClipboardManager) t.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getText().toString());

        t.script("window.setStatusBar({backgroundColor: '#FF0000'})");
        // #FF0000 becomes the opaque colour 0xFFFF0000.
        assertEquals(0xFFFF0000, t.activity.getWindow().getStatusBarColor());
        t.script("window.setStatusBar({color: '#00FF00'})");
        // color alone leaves the bar colour as it was; only backgroundColor changes it.
        assertEquals(0xFFFF0000, t.activity.getWindow().getStatusBarColor());

        t.script("window.invisibleStatusBar('true')");
        // 'true' sets FLAG_FULLSCREEN on the window and 'false' clears it again.
        assertTrue((t.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        t.script("window.invisibleStatusBar('false')");
        assertEquals(0, t.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        t.script("window.fullScreen('true')");
        assertTrue((t.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        t.script("window.setSoftInputMode('adjustResize')");
        // adjustResize maps to SOFT_INPUT_ADJUST_RESIZE. The comparison uses the adjust mask, so
        // other soft-input bits do not matter.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                t.activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void opensTheKeyboardForTheFocusedInput() {
        // The input is focused first, because the keyboard opens for the focused input.
        t.script("document.getElementById('name').focus()");
        t.script("window.openKeyBoard()");
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                t.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        t.script("window.closeKeyBoard()");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void navigatesWithTheGenericMapIntentWhenNoMapAppIsInstalled() {
        t.script("window.mapNavigation('10.77', '106.70', 'Ben Thanh')");
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The generic geo: URI is built as lat,lng?label.
        assertEquals("geo:10.77,106.70?Ben Thanh", intent.getData().toString());
    }

    @Test
    public void readsLanguageTextsAndSetsTheLanguage() {
        java.util.HashMap<String, String> en = new java.util.HashMap<>();
        en.put("hello", "Hello");
        java.util.HashMap<String, String> vi = new java.util.HashMap<>();
        vi.put("hello", "Xin chao");
        // The two packs go straight into the static table, which forgetLanguages clears after the
        // test.
        cn.valbetor.tiny.TinyLanguage.langs.put("en", en);
        cn.valbetor.tiny.TinyLanguage.langs.put("vi", vi);

        // setLang changes the default pack, the language that system.lang reports and the
        // activity's locale.
        t.script("window.setLang('en')");
        assertEquals("Hello", t.script("window.lang('hello')"));
        // A second argument reads a pack other than the current one.
        assertEquals("Xin chao", t.script("window.lang('hello', 'vi')"));
        assertEquals("en", t.script("system.lang()"));
        assertEquals("en", t.activity.getResources().getConfiguration().locale.getLanguage());
        // a key no pack holds gives nothing
        assertEquals(null, t.script("window.lang('missing')"));
    }

    @Test
    public void handsThePageParameterOverAsACopy() {
        // The param is a live script object created in the page's own engine.
        Object param = t.tiny.executeScript("({id: 7, user: {name: 'An', tags: ['a', 'b']}})");
        t.tiny.getTinyConfig().param = param;
        assertEquals("7|An|b", t.script("var p = window.param(); p.id + '|' + p.user.name + '|' + p.user.tags[1]"));
        // id comes out of window.param() as a string, so typeof reports string.
        assertEquals("string", t.script("typeof window.param().id"));
        t.tiny.getTinyConfig().param = "plain";
        // A plain string param is returned as it is.
        assertEquals("plain", t.script("window.param()"));
    }
}
