/*
 * Checks the window storage calls across pages. A value saved with the flag true, or the string
 * 'true', goes to the app store and survives a new init of LocalStorage. Any other flag value uses
 * the page store, which that init empties. Two pages made in one test share both stores, so a
 * value saved on the first page is read on the second, and long app values are also checked on
 * disk in the app's files directory.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.TinyTestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Window.saveValue, loadValue and removeValue keep values for the app ("true") or for the run (the page store). */
@RunWith(RobolectricTestRunner.class)
public class WindowStorageTest {

    private static TinyTestSupport page() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var n = 0;");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        return t;
    }

    @Test
    public void valuesSavedOnOnePageAreReadOnAnother() throws Exception {
        // Builds a 200-character value, 20 copies of ten digits, which is over the 128-character
        // limit that moves a value into a file.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 20; i++) longText.append("0123456789");
        TinyTestSupport first = page();
        first.script("window.saveValue('token', 'abc', true); window.saveValue('draft', 'hello', false);"
                + " window.saveValue('history', '" + longText + "', 'true');");
        TinyTestSupport second = page();
        assertEquals("abc", second.script("window.loadValue('token', true)"));
        assertEquals("hello", second.script("window.loadValue('draft', false)"));
        assertEquals(longText.toString(), second.script("window.loadValue('history', true)"));

        // values over 128 characters are kept in a file named after the key
        File file = new File(second.activity.getFilesDir(), String.valueOf("history".hashCode()));
        // The file may not be complete when saveValue returns, so the test polls until its length
        // matches the 200 characters written.
        TinyTestSupport.waitFor(() -> file.length() == longText.length());
        // the app's next start keeps the app values and empties the page store
        LocalStorage.getInstance(second.activity).init(second.activity.getApplicationContext());
        assertEquals("abc", second.script("window.loadValue('token', true)"));
        assertEquals(longText.toString(), second.script("window.loadValue('history', true)"));
        assertNull(second.script("window.loadValue('draft', false)"));
    }

    @Test
    public void removedAndUnknownKeysReadAsNullAndOnlyTrueMeansTheAppStore() throws Exception {
        TinyTestSupport t = page();
        // removeValue with true deletes from the app store, so the read returns null, the same as
        // for a key that was never saved.
        t.script("window.saveValue('pin', '1234', true); window.removeValue('pin', true);");
        assertNull(t.script("window.loadValue('pin', true)"));
        assertNull(t.script("window.loadValue('never.saved', true)"));
        // 'yes' is truthy in script, yet the value lands in the page store, unlike 'true' above,
        // so the app-store read below is null.
        t.script("window.saveValue('mode', 'dark', 'yes')");
        assertEquals("dark", t.script("window.loadValue('mode', false)"));
        assertNull(t.script("window.loadValue('mode', true)"));
    }
}
