/*
 * Loads a page whose body is given as TML, runs script against its document, and checks both what
 * the script sees and the Android views behind the elements. page() wraps the body in a root with
 * id "main" and a head that loads the script. element() reaches the same elements from Java
 * through the Tiny context's current document. The tests cover creating and removing nodes,
 * attributes, styles, event listeners, animations, click throttling and inserting markup.
 */
package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.view.ViewParent;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A page's script queries and edits the document, sets attributes and styles, and handles events and animations. */
@RunWith(RobolectricTestRunner.class)
public class DocumentApiTest {

    private static TinyTestSupport page(String body, String js) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", js);
        t.load("page/index.tml", "<tml id=\"main\"><head><script src=\"index.js\"/></head><body>" + body + "</body></tml>");
        return t;
    }

    private static TmlElement element(TinyTestSupport t, String id) {
        // Looks the element up in the live document on every call, so edits made by the script
        // show up.
        TmlDocument doc = t.tiny.getTinyContext().getCurDocument();
        return (TmlElement) doc.getElementById(id);
    }

    @Test
    public void editsTheDocumentAndRunsEventsAndAnimations() throws Exception {
        // All the edits run in the document's load listener, and the assertions right after page()
        // show they have already run when it returns.
        TinyTestSupport t = page("<div id=\"box\"><text id=\"old\">old</text></div>",
                "var box = document.getElementById('box'), events = [];\n"
                + "document.addEventListener('load', function() {\n"
                + "var made = document.createElement('text');\n"
                + "made.setAttribute('id', 'made');\n"
                + "made.appendChild(document.createTextNode('new'));\n"
                + "box.appendChild(made);\n"
                + "box.removeChild(document.getElementById('old'));\n"
                + "box.setAttribute('title', 'main box');\n"
                + "box.setStyle('height', 40);\n"
                + "box.addEventListener('ping', function(e) { events.push(e.type); });\n"
                + "var ev = document.createEvent('Event'); ev.initEvent('ping'); box.dispatchEvent(ev);\n"
                + "box.addAnimation('alpha', 1, 0, 300);\n"
                + "box.startAnimationsCallback(function(started) { events.push('animating ' + started); });\n"
                + "});");
        assertEquals("new", t.script("document.getElementById('made').innerTML()"));
        assertEquals("box", t.script("document.getElementById('made').parentNode().attributeForName('id')"));
        // A removed element is no longer found, and getElementById gives undefined.
        assertEquals(true, t.script("document.getElementById('old') === undefined"));
        // One child appended and one removed leaves a single child.
        assertEquals(1, ((Number) t.script("box.childNodes().length")).intValue());
        assertEquals("main box", t.script("box.attributeForName('title')"));
        assertEquals(40, ((Number) t.script("box.getHeight()")).intValue());
        assertEquals("main", t.script("document.getDocumentElement().attributeForName('id')"));
        // the new element got its view inside the box's view
        ViewParent parent = element(t, "made").getRenderable().getParent();
        while (parent != null && parent != element(t, "box").getRenderable()) {
            parent = parent.getParent();
        }
        assertNotNull(parent);

        // Advancing 400 ms carries the 300 ms alpha animation to its end value 0. The callback
        // fires with true at the start and false at the end, and 'ping' is first because
        // dispatchEvent called its listener at once.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0f, element(t, "box").getRenderable().getAlpha(), 0);
        assertEquals("ping,animating true,animating false", t.script("events.join()"));
    }

    @Test
    public void onlyLoadAppearAndUnloadEventsKeepEveryListener() throws Exception {
        TinyTestSupport t = page("<div id=\"box\"/>", "var box = document.getElementById('box'), got = [];\n"
                + "box.addEventListener('ping', function() { got.push('first'); });\n"
                + "box.addEventListener('ping', function() { got.push('second'); });\n"
                + "document.addEventListener('load', function() { got.push('load 1'); });\n"
                + "document.addEventListener('load', function() { got.push('load 2'); });");
        // 'load 1' and 'load 2' were pushed during loading, before this dispatch; of the two ping
        // listeners, only the later one runs.
        t.script("var ev = new Event(); ev.initEvent('ping'); box.dispatchEvent(ev);");
        assertEquals("load 1,load 2,second", t.script("got.join()"));
    }

    @Test
    public void clicksCloserThanTheIntervalAreDropped() throws Exception {
        TinyTestSupport t = page("<div id=\"slow\" onclick=\"slow++\"/><div id=\"fast\" clickInterval=\"-1\" onclick=\"fast++\"/>",
                "var slow = 0, fast = 0;");
        // Two clicks come with no time between them: the slow element drops the second one, while
        // clickInterval -1 lets the fast one count both.
        for (int i = 0; i < 2; i++) {
            element(t, "slow").onclick(null);
            element(t, "fast").onclick(null);
        }
        assertEquals(1, ((Number) t.script("slow")).intValue());
        assertEquals(2, ((Number) t.script("fast")).intValue());
    }

    @Test
    public void insertsMarkupAndAnswersUndefinedForAnUnknownId() throws Exception {
        TinyTestSupport t = page("<div id=\"list\"><text id=\"b\">b</text></div>", "var list = document.getElementById('list');");
        // 'up' inserts before the existing child and 'down' after it.
        t.script("list.insertInnerTML('up', '<text id=\"a\">a</text>'); list.insertInnerTML('down', '<text id=\"c\">c</text>');");
        assertEquals(3, ((Number) t.script("list.childNodes().length")).intValue());
        // "up" puts the new view first, "down" last
        ViewGroup views = (ViewGroup) element(t, "b").getRenderable().getParent();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < views.getChildCount(); i++) {
            ids.append(((Box) views.getChildAt(i)).getElement().getAttribute("id"));
        }
        assertEquals("abc", ids.toString());
        // An unknown id answers undefined, not null.
        assertEquals(true, t.script("document.getElementById('nothing') === undefined"));
    }
}
