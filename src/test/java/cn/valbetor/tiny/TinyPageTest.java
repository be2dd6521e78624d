/*
 * Loads one page with a style sheet and a script from the hot-update folder and checks the whole
 * path. The load reaches the scripts-loaded state, the body becomes the single child of the root
 * view, the script reads an element's value attribute, and the CSS width applies.
 */
package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinyPageTest {

    @Test
    public void loadsAPageAndRunsItsScript() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var greeting = 'hi ' + document.getElementById('name').attributeForName('value');");
        t.write("page/index.css", "#box { width: 200; height: 100; }");
        t.load("page/index.tml", "<tml><head><style href=\"index.css\"/><script src=\"index.js\"/></head>"
                + "<body><div id=\"box\"><text id=\"name\" value=\"Tiny\">Tiny</text></div></body></tml>");
        // load() also stops waiting on the error state, so this makes sure it was the successful
        // one.
        assertTrue(t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        assertEquals(1, t.root.getChildCount());
        assertEquals("hi Tiny", t.script("greeting"));
        assertEquals(200, ((Number) t.script("document.getElementById('box').getWidth()")).intValue());
    }
}
