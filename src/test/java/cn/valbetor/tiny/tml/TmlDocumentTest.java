/*
 * Checks how a page becomes a DOM. Pages are served from a loopback HttpServer so that includes
 * are fetched over HTTP, and the tests then query the built document through script or through
 * TmlDocument directly. Language texts come from TinyLanguage.langs, with the current language
 * saved under sys_lang. tearDown removes the "en" pack and stops the server so neither carries
 * into the next test. Other cases cover an include that cannot be fetched, an include that is not
 * self-closed, the mapping of tags to element classes, and a page whose root is not tml, which is
 * refused with a toast and leaves no document and no views.
 */
package cn.valbetor.tiny.tml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.DataListElement;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.InputElement;
import cn.valbetor.tiny.tml.dom.impl.TextElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A page is tokenized, parsed and built into a DOM, with includes inlined and ${key} texts put in. */
@RunWith(RobolectricTestRunner.class)
public class TmlDocumentTest {

    /**
     * Set only by serve; it stays null for tests that load from files, which is why tearDown
     * checks it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // langs is static, so a pack put in by one test would otherwise stay for the next.
        TinyLanguage.langs.remove("en");
        if (server != null) server.stop(0);
    }

    /** Serves the given paths on loopback; returns the server's base URL. */
    private String serve(Map<String, String> files) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from getAddress
        // for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Looks up the bare request path, so map keys must be full paths with a leading slash,
            // such as "/page/index.tml".
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // An unknown path gets a 404 with length -1, meaning no body; the empty array is
            // written in either case before closing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private TinyTestSupport loadOverHttp(Map<String, String> files) throws Exception {
        String base = serve(files);
        TinyTestSupport t = new TinyTestSupport();
        // A page loaded from a URL finishes in the background, so the wait below holds the test
        // until its scripts have run.
        t.tiny.load(new URL(base + "/page/index.tml"));
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        return t;
    }

    @Test
    public void buildsTheDomWithIncludesInlinedAndLanguageTextsPutIn() throws Exception {
        HashMap<String, String> en = new HashMap<>();
        en.put("greeting", "Hello");
        // With sys_lang saved as "en" below, ${greeting} should resolve from the pack to "Hello".
        TinyConfig.multiLanguage = true; // as the app sets it
        TinyLanguage.langs.put("en", en);
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).saveString("sys_lang", "en", true);

        Map<String, String> files = new HashMap<>();
        files.put("/page/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<div id=\"top\"><include url=\"parts/title.tml\"/></div><text id=\"other\">${missing}</text></body></tml>");
        // The include url parts/title.tml is served here at /parts/title.tml, outside /page where
        // index.tml sits.
        files.put("/parts/title.tml", "<text id=\"title\" class=\"big\">${greeting}, Tiny</text>");
        files.put("/page/index.js", "var title = document.getElementById('title');");
        TinyTestSupport t = loadOverHttp(files);

        // Returns 'text' only if the included element sits directly inside div#top, showing that
        // the include was replaced in place by its content.
        assertEquals("text", t.script("title.parentNode().attributeForName('id') == 'top' ? title.tagName() : 'moved'"));
        // "${greeting}, Tiny" with greeting set to Hello gives "Hello, Tiny".
        assertEquals("Hello, Tiny", t.script("title.innerTML()"));
        assertEquals("big", t.script("title.attributeForName('class')"));
        // a key no language pack has stays as written
        assertEquals("${missing}", t.script("document.getElementById('other').innerTML()"));
    }

    @Test
    public void anIncludeThatCannotBeFetchedStaysAsAnElement() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("/page/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<include url=\"parts/gone.tml\"/><div id=\"box\"/></body></tml>");
        // The count is taken when index.js runs, after the DOM has been built.
        files.put("/page/index.js", "var n = document.getElementsByTagName('include').length;");
        TinyTestSupport t = loadOverHttp(files);
        // The 404 for parts/gone.tml leaves one include element, and the div after it is still
        // built.
        assertEquals(1, ((Number) t.script("n")).intValue());
        assertEquals("div", t.script("document.getElementById('box').tagName()"));
    }

    @Test
    public void anIncludeThatIsNotSelfClosedLeavesThePageLoading() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("/page/index.tml", "<tml><head><script src=\"index.js\"/></head><body>"
                + "<include url=\"parts/title.tml\"></include><div id=\"box\"></div></body></tml>");
        files.put("/parts/title.tml", "<text id=\"title\">Tiny</text>");
        files.put("/page/index.js", "var n = document.getElementsByTagName('include').length;");
        TinyTestSupport t = loadOverHttp(files);
        // The scripts still load, and the include written this way is not inlined, so one include
        // element remains.
        assertTrue(t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        assertEquals(1, ((Number) t.script("n")).intValue()); // the include stays as written
        assertEquals("div", t.script("document.getElementById('box').tagName()"));
    }

    @Test
    public void tagsBecomeTheirElementClasses() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // Loaded from a file with no script. The img src need not exist for the element class to
        // be chosen, and the comment must not turn into an element.
        t.load("page/index.tml", "<tml><body><text id=\"a\">x</text><img id=\"b\" src=\"none.png\"/>"
                + "<input id=\"c\" value=\"v\"/><list id=\"d\"/><!-- a comment --></body></tml>");
        // The page has no script, so the document is read directly from the context.
        TmlDocument doc = t.tiny.getTinyContext().getCurDocument();
        assertTrue(doc.getElementById("a") instanceof TextElement);
        assertTrue(doc.getElementById("b") instanceof ImageElement);
        assertTrue(doc.getElementById("c") instanceof InputElement);
        assertTrue(doc.getElementById("d") instanceof DataListElement);
        assertEquals("v", doc.getElementById("c").getAttribute("value"));
    }

    @Test
    public void aPageWithoutATmlRootIsRejected() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // The root here is body, not tml; the File returned by write is passed straight to load.
        t.tiny.load(t.write("page/bad.tml", "<body><div id=\"box\"/></body>"));
        // The refusal shows up as a toast, so the test waits for any toast text.
        TinyTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the failure message so a wrong text is shown when the check
        // fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("TML"));
        assertNull(t.tiny.getTinyContext().getCurDocument());
        // No views were added under the root panel.
        assertEquals(0, t.root.getChildCount());
    }
}
