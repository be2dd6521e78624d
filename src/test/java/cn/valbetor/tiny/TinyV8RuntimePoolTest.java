/*
 * Loads six pages in turn on one Tiny after Tiny.initV8 and inspects each document's V8 runtime.
 * Every runtime carries a 36-character id in its data, and each page gets a different one. Once a
 * page has been replaced, its runtime is released, while the current page's runtime stays live.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.v8.V8;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages take their script runtimes from the pool and hand them back when they go. */
@RunWith(RobolectricTestRunner.class)
public class TinyV8RuntimePoolTest {

    private static V8 runtimeOf(Tiny tiny) {
        return tiny.getTinyContext().getCurDocument().getV8();
    }

    @Test
    public void eachPageRunsOnItsOwnPooledRuntimeUntilItIsReplaced() throws Exception {
        // Called before the Tiny is built so pages can take runtimes from the pool.
        Tiny.initV8();
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var n = 6 * 7;");
        t.load("page/one.tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
        V8 first = runtimeOf(t.tiny);
        Object firstId = first.getData("id");
        // The id must be 36 characters of lower-case hex digits and dashes, the shape of a UUID;
        // the message shows the value on failure.
        assertTrue(String.valueOf(firstId), String.valueOf(firstId).matches("[0-9a-f-]{36}"));
        assertEquals(42, t.script("n"));

        // more pages than the pool held at first: the runtimes made on the pool's own threads serve too
        Set<Object> ids = new HashSet<>();
        ids.add(firstId);
        for (int i = 0; i < 5; i++) {
            t.states.clear();
            t.load("page/p" + i + ".tml", "<tml><head><script src=\"index.js\"/></head><body/></tml>");
            assertEquals(42, t.script("n"));
            ids.add(runtimeOf(t.tiny).getData("id"));
        }
        // Six loads gave six distinct ids: no runtime served two pages.
        assertEquals(6, ids.size());
        // the page that went gave its runtime back, and it is released
        assertTrue(first.isReleased());
        assertFalse(runtimeOf(t.tiny).isReleased());
        assertNotEquals(first, runtimeOf(t.tiny));
    }
}
