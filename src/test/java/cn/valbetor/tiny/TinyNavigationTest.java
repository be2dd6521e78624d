package cn.valbetor.tiny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Window.assign moves the page to another page, window.open shows a page in a pop-up window, window.close and back. */
@RunWith(RobolectricTestRunner.class)
public class TinyNavigationTest {

    private static TinyTestSupport page() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("page/index.js", "var name = 'first', appeared = 0;"
                + " document.addEventListener('didAppear', function() { appeared++; });");
        t.write("page/pop.js", "var name = 'pop';");
        t.write("page/pop.tml", "<tml><head><script src=\"pop.js\"/></head><body><div id=\"sheet\"/></body></tml>");
        t.load("page/index.tml", "<tml><head><script src=\"index.js\"/></head><body><div id=\"box\"/></body></tml>");
        return t;
    }

    /**
     * Opening is asynchronous: the script returns before the window exists, so this waits until
     * the stack is non-empty and returns its top.
     */
    private static TinyPopWindow openPopUp(TinyTestSupport t, String script) throws Exception {
        t.script(script);
        TinyContext context = t.tiny.getTinyContext();
        TinyTestSupport.waitFor(() -> !context.popWindowStack.isEmpty());
        return context.popWindowStack.peek();
    }

    @Test
    public void opensAPopUpClosesItAndMovesToAnotherPage() throws Exception {
        TinyTestSupport t = page();
        // slideFromBottom picks the SlideFromBottomAnimation style checked below; e.g. with a
        // 720-pixel display frame, '50%' gives a 360-pixel width.
        TinyPopWindow pop = openPopUp(t, "window.open('pop.tml', '50%', 300, {animationType: 'slideFromBottom', closeable: 'true'})");
        assertTrue(pop.isShowing());
        // The pop-up runs its own Tiny, so its scripts see name from pop.js, not the page's
        // 'first'.
        assertEquals("pop", pop.tiny.executeScript("name"));
        Rect frame = new Rect();
        t.tiny.getTinyContext().getRootPanel().getWindowVisibleDisplayFrame(frame);
        WindowManager.LayoutParams lp = pop.getWindow().getAttributes();
        assertEquals(frame.width() / 2, lp.width);                             // a percentage of the screen, in pixels
        assertEquals((int) (300 * TinyContext.ratio), lp.height);               // a plain number is scaled like CSS lengths
        assertEquals(R.style.SlideFromBottomAnimation, lp.windowAnimations);

        pop.tiny.executeScript("window.close()");
        TinyTestSupport.idle();
        assertFalse(pop.isShowing());
        assertTrue(t.tiny.getTinyContext().popWindowStack.isEmpty());
        // Moves the main looper 200 ms on so that delayed posts have run before appeared is
        // counted.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, ((Number) t.script("appeared")).intValue());   // the page below appears again

        t.write("page/second.js", "var name = 'second';");
        t.write("page/second.tml", "<tml><head><script src=\"second.js\"/></head><body/></tml>");
        // Cleared so the wait below only sees states from the new load.
        t.states.clear();
        // assign returns "0" at once while the new page loads in the background.
        assertEquals("0", t.script("window.assign('second.tml')"));
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        assertEquals("second", t.script("name"));
        assertTrue(t.tiny.getTinyContext().getBaseURL().toString().endsWith("page/second.tml"));
    }

    @Test
    public void aSecondPopUpWaitsForTheFirstToClose() throws Exception {
        TinyTestSupport t = page();
        TinyPopWindow pop = openPopUp(t, "window.open('pop.tml', 200, 100)");
        // While a pop-up shows, a second open is not pushed: the stack stays at one and the first
        // window keeps its 200 width, scaled by ratio to within a pixel.
        t.script("window.open('pop.tml', 100, 100)");
        TinyTestSupport.idle();
        assertEquals(1, t.tiny.getTinyContext().popWindowStack.size());
        assertEquals(200 * TinyContext.ratio, pop.getWindow().getAttributes().width, 1);
    }

    @Test
    public void browserLinksGoToTheBrowserAndBackGoesToTheHost() throws Exception {
        TinyTestSupport t = page();
        t.script("window.assign('browser://https://example.com/help')");
        Intent intent = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());

        List<String> backs = new ArrayList<>();
        // window.back hands its argument to the host's back listener instead of navigating within
        // the page.
        t.tiny.setBackListener(backs::add);
        t.script("window.back('saved')");
        assertEquals("[saved]", backs.toString());
    }

    @Test
    public void aMissingPageGoesToTheErrorPage() throws Exception {
        TinyTestSupport t = page();
        t.write("page/error.js", "var name = 'error';");
        t.write("page/error.tml", "<tml><head><script src=\"error.js\"/></head><body/></tml>");
        t.tiny.getTinyConfig().errorPage = "error.tml";
        t.states.clear();
        // The failed load of nowhere.tml continues with error.tml, so the scripts-loaded state
        // arrives and name is 'error'.
        t.script("window.assign('nowhere.tml')");
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_SCRIPTS_LOADED));
        assertEquals("error", t.script("name"));

        t.tiny.getTinyConfig().errorPage = null;
        t.states.clear();
        t.script("window.assign('nowhere.tml')");
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_LOADED_ERROR));
        // Without an error page, the error state is the only state reported for this load.
        assertEquals("[1]", t.states.toString());

        // an error page that cannot be loaded itself is asked for once: then the error state comes
        List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
        // Every requested URI is recorded; the interceptor returns false for the first 20
        // requests.
        t.tiny.setRequestInterceptor((command, request) -> { requests.add(request.requri); return requests.size() > 20; });
        t.tiny.getTinyConfig().errorPage = "gone.tml";
        t.states.clear();
        t.script("window.assign('nowhere.tml')");
        TinyTestSupport.waitFor(() -> t.states.contains(StateListener.TML_LOADED_ERROR));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[1]", t.states.toString());
        // Two requests were made, nowhere.tml and then gone.tml once, and the error state came
        // only once.
        assertEquals(2, requests.size());
    }
}
