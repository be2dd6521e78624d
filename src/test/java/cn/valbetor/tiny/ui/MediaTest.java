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

/** U6: password keypad, img, video, webview, paging and pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    static void png(TinyTestSupport t, String path, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File file = new File(t.activity.getExternalFilesDir("Documents"), "assets/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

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
        Dialog keypad = ShadowDialog.getLatestDialog();
        assertTrue(keypad.isShowing());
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
        assertEquals(Color.RED, screen.getPixel((int) pic.getX() + 20, (int) pic.getY() + 10));

        // video: plays its src; completion raises change
        ShadowVideoView video = Shadows.shadowOf((android.widget.VideoView) ((ViewGroup) ContainersTest.box(t, "mov")).getChildAt(0));
        assertEquals("file:///sdcard/clip.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnCompletionListener().onCompletion(null);

        // webview: setData loads HTML; the page's "tiny" bridge runs page script; finished pages raise load
        WebView web = (WebView) ((ViewGroup) ContainersTest.box(t, "web")).getChildAt(0);
        ShadowWebView shadowWeb = Shadows.shadowOf(web);
        t.script("document.getElementById('web').setData('<p>hi</p>')");
        assertEquals("<p>hi</p>", shadowWeb.getLastLoadDataWithBaseURL().data);
        ((WebAppInterface) shadowWeb.getJavascriptInterface("tiny")).execute("log.push('from the web page')");
        TinyTestSupport.idle();
        shadowWeb.getWebViewClient().onPageFinished(web, "about:blank");
        t.script("document.getElementById('web').executeScript('document.title')");
        assertEquals("document.title", shadowWeb.getLastEvaluatedJavascript());

        // paging: a swipe to the left turns to the next page; pager: script turns the ViewPager
        Box pg = ContainersTest.box(t, "pg");
        swipe(pg, 180, 20, 25);
        t.script("document.getElementById('pr').setAttribute('currentpage', 2)");
        ViewPager viewPager = (ViewPager) ((ViewGroup) ContainersTest.box(t, "pr")).getChildAt(0);
        assertEquals(2, viewPager.getCurrentItem());

        assertEquals("1907,1,2", t.script("document.getElementById('pin').attributeForName('value') + ','"
                + " + document.getElementById('pg').attributeForName('currentpage') + ','"
                + " + document.getElementById('pr').attributeForName('currentpage')"));
        assertEquals("pin:change=1,pin:change=2,pin:change=3,pin:change=4,pin:blur,mov:change,from the web page,"
                + "web:load,pg:paged=1,pr:paged=2", t.script("log.join(',')"));
    }

    static TmlElement element(TinyTestSupport t, String id) {
        return (TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById(id);
    }
}
