/*
 * Checks precompiled style sheets. turboLoad compiles a shipped page's CSS into a serialized list
 * in the cache directory. A later load that finds sheets in Turbo.turboMap under the page's file
 * path uses them instead of parsing the page's style file. forget clears that static map so one
 * test's entry does not carry into the next.
 */
package cn.valbetor.tiny.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.css.StyleSheet;

/** A shipped page's style sheets precompiled by Tiny.turboLoad and used in place of its CSS file. */
@RunWith(RobolectricTestRunner.class)
public class TurboTest {

    @After
    public void forget() {
        Turbo.turboMap.clear();
    }

    private static int boxWidth(TinyTestSupport t) {
        return ((Number) t.script("document.getElementsByTagName('div')[0].getWidth()")).intValue();
    }

    @Test
    public void precompiledSheetsStyleThePageInsteadOfItsCssFile() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // progress.tml and progress.css are pages the app ships in its assets (.progress is 60 wide)
        URL url = new URL("file:///progress.tml");
        t.tiny.turboLoad(url);
        TinyTestSupport.waitFor(() -> t.states.contains(0));
        // The compiled file takes the URL's path, /progress.tml, as its name under the cache
        // directory.
        File compiled = new File(t.activity.getCacheDir(), url.getFile());
        assertTrue(compiled.exists());
        List<?> sheets;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(compiled))) {
            // The file holds one serialized List, read back here with Java object serialization.
            sheets = (List<?>) in.readObject();
        }
        assertEquals(1, sheets.size());
        assertTrue(sheets.get(0) instanceof StyleSheet);

        // a hot update changes the CSS file: a normal load takes it
        t.write("progress.css", ".progress { width: 90; height: 90; }");
        String page = "<tml><head><style href=\"progress.css\"/></head><body><div class=\"progress\"></div></body></tml>";
        t.states.clear();
        // With turboMap empty, the load parses the rewritten progress.css, so the box is 90 wide.
        t.load("progress.tml", page);
        assertEquals(90, boxWidth(t));

        // the app ships the compiled file under assets/turbo, from where Turbo.accelerate puts it in turboMap
        Turbo.turboMap.put(url.getFile(), sheets);
        t.states.clear();
        t.load("progress.tml", page);
        // 60 rather than 90 shows that the precompiled sheets take precedence over the newer CSS
        // file on disk.
        assertEquals(60, boxWidth(t));
    }
}
