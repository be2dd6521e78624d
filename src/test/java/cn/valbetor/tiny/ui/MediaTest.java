/*
 * Robolectric tests in native graphics mode, so that real Bitmap encoding, drawing and pixel reads
 * work. They load tml pages holding a password keypad, img, video, webview, paging and pager, and
 * drive each one by taps and swipes, dialog button clicks, Robolectric shadows of VideoView and
 * WebView, and script calls. Each test then checks view state, attribute values and the page
 * script's `log` of events. `png` writes solid-color pictures for the pages to load, `swipe` sends
 * horizontal drags, and `element` and `page` reach the DOM and build one-off pages.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import cn.valbetor.tiny.R;
import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/** Password keypad, img, video, webview, paging and pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * Writes a w by h PNG filled with one color under the activity's external "Documents" folder,
     * in `assets/` plus `path`, and creates the parent folders first. The quality value has no
     * effect on PNG, which is lossless.
     */
    static void png(TinyTestSupport t, String path, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File file = new File(t.activity.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A down, four evenly spaced moves and an up. From 180 to 20 the moves land at 140, 100, 60
     * and 20. TinyTestSupport.idle then lets the paging settle.
     */
    static void swipe(Box v, float fromX, float toX, float y) {
        ContainersTest.touch(v, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 4; i++) {
            ContainersTest.touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y);
        }
        ContainersTest.touch(v, MotionEvent.ACTION_UP, toX, y);
        TinyTestSupport.idle();
    }

    @Test
    public void keypadImageVideoWebAndPages() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // art is kept at 2x (file name suffix @2x) and scaled to the screen's density (mdpi here: half)
        png(t, "u6/pic@2x.png", 80, 40, Color.RED);
        // `on` logs `id:name`, adding `=v` only when the event passes a value, which is why blur
        // and the video's change appear without one.
        t.write("u6/u6.js", "var log = [];"
                + "function on(id, name) { document.getElementById(id).addEventListener(name, function (v) {"
                + "  log.push(id + ':' + name + (v !== undefined ? '=' + v : '')); }); }"
                + "on('pin', 'change'); on('pin', 'blur'); on('mov', 'change'); on('web', 'load');"
                + "on('pg', 'paged'); on('pr', 'paged');");
        t.write("u6/u6.css", "#pin { width: 200; height: 40; } #mov { width: 160; height: 90; } #web { width: 200; height: 100; }"
                + " #pg { width: 200; height: 50; } #pr { width: 200; height: 50; } .page { height: 50; }");
        t.load("u6/index.tml", "<tml><head><style href=\"u6.css\"/><script src=\"u6.js\"/></head><body>"
                + "<password id=\"pin\" length=\"4\" tip=\"PIN\"/>"
                + "<img id=\"pic\" src=\"pic.png\"/>"
                + "<video id=\"mov\" src=\"file:///sdcard/clip.mp4\"/>"
                + "<webview id=\"web\"/>"
                + "<paging id=\"pg\"><vpanel class=\"page\"/><vpanel class=\"page\"/><vpanel class=\"page\"/></paging>"
                + "<pager id=\"pr\"><vpanel class=\"page\"/><vpanel class=\"page\"/><vpanel class=\"page\"/></pager>"
                + "</body></tml>");

        // password: a tap opens the keypad; the typed digits stay in the view and only getValue reads them
        ContainersTest.tap(ContainersTest.box(t, "pin"), 10, 10);
        // The tap on the password box is what opens this dialog, so it is the most recent one.
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
        // Key ids are pressed in the order 1, 9, 0, 7, giving the value 1907. Each press raises
        // change with the count of digits typed so far, 1 to 4. With length 4 the fourth press
        // fills it.
        for (int key : new int[] {R.id.password_1, R.id.password_9, R.id.password_0, R.id.password_7}) {
            keypad.findViewById(key).performClick();
        }
        TinyTestSupport.idle();
        assertFalse(keypad.isShowing()); // closes by itself when full

        // img: the picture loads from the page's folder and sizes and paints the box
        TinyTestSupport.waitFor(() -> ((ImageElement) element(t, "pic")).getBitmap() != null);
        TinyTestSupport.idle();
        Box pic = ContainersTest.box(t, "pic");
        assertEquals("40x20", pic.getWidth() + "x" + pic.getHeight());
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        t.root.draw(new Canvas(screen));
        // The point (20, 10) from the box's corner is the middle of the 40x20 picture.
        assertEquals(Color.RED, screen.getPixel((int) pic.getX() + 20, (int) pic.getY() + 10));

        // video: plays its src; completion raises change
        ShadowVideoView video = Shadows.shadowOf((android.widget.VideoView) ((ViewGroup) ContainersTest.box(t, "mov")).getChildAt(0));
        assertEquals("file:///sdcard/clip.mp4", video.getVideoPath());
        // START shows that playback began as soon as the src was set, with no script call.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The completion callback is called directly with null, and it raises change with no
        // value.
        video.getOnCompletionListener().onCompletion(null);

        // webview: setData loads HTML; the page's "tiny" bridge runs page script; finished pages raise load
        WebView web = (WebView) ((ViewGroup) ContainersTest.box(t, "web")).getChildAt(0);
        ShadowWebView shadowWeb = Shadows.shadowOf(web);
        t.script("document.getElementById('web').setData('<p>hi</p>')");
        assertEquals("<p>hi</p>", shadowWeb.getLastLoadDataWithBaseURL().data);
        ((WebAppInterface) shadowWeb.getJavascriptInterface("tiny")).execute("log.push('from the web page')");
        TinyTestSupport.idle();
        // Simulates the WebView finishing a page, which raises load.
        shadowWeb.getWebViewClient().onPageFinished(web, "about:blank");
        t.script("document.getElementById('web').executeScript('document.title')");
        // executeScript passes its string to the WebView to evaluate.
        assertEquals("document.title", shadowWeb.getLastEvaluatedJavascript());

        // paging: a swipe to the left turns to the next page; pager: script turns the ViewPager
        Box pg = ContainersTest.box(t, "pg");
        // A swipe to the left of 160 px across the 200-wide paging turns from page 0 to page 1,
        // logged as paged=1.
        swipe(pg, 180, 20, 25);
        // Setting currentpage from script also raises paged, here with 2.
        t.script("document.getElementById('pr').setAttribute('currentpage', 2)");
        ViewPager viewPager = (ViewPager) ((ViewGroup) ContainersTest.box(t, "pr")).getChildAt(0);
        assertEquals(2, viewPager.getCurrentItem());

        // The keypad digits end up in the value attribute, and each pager's currentpage attribute
        // follows the page it shows.
        assertEquals("1907,1,2", t.script("document.getElementById('pin').attributeForName('value') + ','"
                + " + document.getElementById('pg').attributeForName('currentpage') + ','"
                + " + document.getElementById('pr').attributeForName('currentpage')"));
        assertEquals("pin:change=1,pin:change=2,pin:change=3,pin:change=4,pin:blur,mov:change,from the web page,"
                + "web:load,pg:paged=1,pr:paged=2", t.script("log.join(',')"));
    }

    /**
     * Goes through the tiny context's current document to get the live DOM element, where the test
     * can read state such as the loaded bitmap.
     */
    static TmlElement element(TinyTestSupport t, String id) {
        return (TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById(id);
    }

    /**
     * Writes the js, css and tml files under u6 named after `name`, with `var log = [];` ahead of
     * the given script.
     */
    static TinyTestSupport page(String name, String css, String js, String body) throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u6/" + name + ".js", "var log = [];" + js);
        t.write("u6/" + name + ".css", css);
        t.load("u6/" + name + ".tml", "<tml><head><style href=\"" + name + ".css\"/><script src=\"" + name + ".js\"/></head><body>"
                + body + "</body></tml>");
        return t;
    }

    @Test
    public void passwordKeypadShufflesDeletesAndClears() throws Exception {
        TinyTestSupport t = page("pin", "password { width: 200; height: 40; }",
                "document.getElementById('pin').addEventListener('blur', function () { log.push('blur'); });",
                "<password id=\"pin\" random=\"true\"/>");
        ContainersTest.tap(ContainersTest.box(t, "pin"), 10, 10);
        Dialog keypad = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.password_0, R.id.password_1, R.id.password_2, R.id.password_3, R.id.password_4,
                R.id.password_5, R.id.password_6, R.id.password_7, R.id.password_8, R.id.password_9};
        java.util.List<String> labels = new java.util.ArrayList<>();
        // Labels are read in key-id order, password_0 through password_9, so `labels` shows which
        // digit each key carries.
        for (int id : ids) labels.add(((TextView) keypad.findViewById(id)).getText().toString());
        java.util.List<String> sorted = new java.util.ArrayList<>(labels);
        java.util.Collections.sort(sorted);
        // random: every digit is on some key, but not in key order
        assertEquals("0123456789", String.join("", sorted));
        assertTrue(!"0123456789".equals(String.join("", labels)));
        // Presses the first four keys by id, which types the digits those keys show.
        for (int i = 0; i < 4; i++) keypad.findViewById(ids[i]).performClick();
        // The clear button removes only the last digit typed, so three of the four remain, as the
        // value check shows.
        keypad.findViewById(R.id.password_clear).performClick();
        assertTrue(keypad.isShowing()); // six digits by default, so it stays open
        assertEquals(labels.get(0) + labels.get(1) + labels.get(2),
                t.script("document.getElementById('pin').attributeForName('value')"));
        // Done closes the keypad before it is full, and blur is raised once.
        keypad.findViewById(R.id.password_done).performClick();
        TinyTestSupport.idle();
        assertTrue(!keypad.isShowing());
        // setting the value from script clears what was typed
        t.script("document.getElementById('pin').setAttribute('value', '')");
        assertEquals("", t.script("document.getElementById('pin').attributeForName('value')"));
        assertEquals("blur", t.script("log.join(',')"));
    }

    @Test
    public void pagingFollowsSlideableAndScrollLimitAndScriptPages() throws Exception {
        // Both pagings are 200 wide, so page n sits at scrollX 200 × n.
        TinyTestSupport t = page("paging", "paging { width: 200; height: 50; } .page { height: 50; }",
                "['fixed', 'limited'].forEach(function (id) { document.getElementById(id).addEventListener('paged',"
                + "  function (p) { log.push(id + ':' + p); }); });",
                "<paging id=\"fixed\" slideable=\"false\"><vpanel class=\"page\"/><vpanel class=\"page\"/></paging>"
                + "<paging id=\"limited\" canScrollNum=\"2\"><vpanel class=\"page\"/><vpanel class=\"page\"/>"
                + "<vpanel class=\"page\"/></paging>");
        // a paging that is not slideable ignores a swipe
        swipe(ContainersTest.box(t, "fixed"), 180, 20, 25);
        // swipes reach only the first canScrollNum pages
        Box limited = ContainersTest.box(t, "limited");
        // The first swipe goes from page 0 to page 1. The frames let the scroll animation finish
        // before the next swipe.
        swipe(limited, 180, 20, 25);
        ContainersTest.frames(t, 40);
        swipe(limited, 180, 20, 25);
        ContainersTest.frames(t, 40);
        // 200 is page 1: with canScrollNum 2 the second swipe cannot reach page 2.
        assertEquals(200, limited.getScrollX());
        // script still reaches every page; asking for the current page again does nothing
        t.script("document.getElementById('limited').setCurrentPage(2, false)");
        t.script("document.getElementById('limited').setCurrentPage(2, false)");
        TinyTestSupport.idle();
        // 400 is page 2. The second setCurrentPage asked for the page already shown, so it logged
        // nothing.
        assertEquals(400, limited.getScrollX());
        assertEquals(0, ContainersTest.box(t, "fixed").getScrollX());
        assertEquals("limited:1,limited:2", t.script("log.join(',')"));
    }

    @Test
    public void imageFollowsItsAspectRatioAndScriptData() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // The 80x40 picture at 2x is 40x20 on this screen, but the CSS width of 80 overrides it.
        png(t, "u6/wide@2x.png", 80, 40, Color.RED);
        t.write("u6/img.js", "");
        t.write("u6/img.css", "#wide { width: 80; }");
        t.load("u6/img.tml", "<tml><head><style href=\"img.css\"/><script src=\"img.js\"/></head><body>"
                + "<img id=\"wide\" src=\"wide.png\"/></body></tml>");
        TinyTestSupport.waitFor(() -> ((ImageElement) element(t, "wide")).getBitmap() != null);
        TinyTestSupport.idle();
        Box wide = ContainersTest.box(t, "wide");
        // with only a CSS width, the height follows the picture's 2:1 shape
        assertEquals("80x40", wide.getWidth() + "x" + wide.getHeight());
        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String base64 = android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
        // setData takes a base64 PNG as the image source. The 10x10 square keeps the width of 80
        // and makes the height follow it, giving 80x80.
        t.script("document.getElementById('wide').setData('" + base64 + "')");
        ContainersTest.frames(t, 2);
        assertEquals("80x80", wide.getWidth() + "x" + wide.getHeight());
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        t.root.draw(new Canvas(screen));
        // (40, 40) is read from the drawn screen and is expected to fall on the new blue picture.
        assertEquals(Color.BLUE, screen.getPixel(40, 40));
    }

    @Test
    public void webviewLoadsItsUrlAndVideoFollowsScript() throws Exception {
        TinyTestSupport t = page("web", "webview { width: 200; height: 100; } video { width: 160; height: 90; }", "",
                "<webview id=\"web\" url=\"file:///android_asset/help.html\" supportzoom=\"true\"/>"
                + "<video id=\"mov\" src=\"file:///sdcard/a.mp4\"/>");
        WebView web = (WebView) ((ViewGroup) ContainersTest.box(t, "web")).getChildAt(0);
        // The url attribute is loaded when the view is built, and supportzoom is copied into the
        // WebView's settings.
        assertEquals("file:///android_asset/help.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().supportZoom());
        // with no history there is nothing to go back to
        assertEquals(false, t.script("document.getElementById('web').goBack()"));
        // Changing the url attribute loads the new address at once.
        t.script("document.getElementById('web').setAttribute('url', 'file:///android_asset/next.html')");
        assertEquals("file:///android_asset/next.html", Shadows.shadowOf(web).getLastLoadedUrl());

        ShadowVideoView video = Shadows.shadowOf((android.widget.VideoView) ((ViewGroup) ContainersTest.box(t, "mov")).getChildAt(0));
        t.script("document.getElementById('mov').pause()");
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // A new src replaces the path and starts playback again, even after the pause.
        t.script("document.getElementById('mov').setAttribute('src', 'file:///sdcard/b.mp4')");
        assertEquals("file:///sdcard/b.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
