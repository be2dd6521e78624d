/*
 * Robolectric tests for text, label, button and rich-text controls. Each test writes a script and
 * a stylesheet, loads a page through TinyTestSupport, and looks up element boxes with
 * ContainersTest.box. It then checks sizes by measuring the same strings with a TextPaint of the
 * CSS font size, and checks colours by drawing the root into a bitmap and counting pixels. Taps go
 * through ContainersTest.tap and touch, and the page script's log array, read back with t.script,
 * records which handlers ran and in what order.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.valbetor.tiny.TinyTestSupport;

/** Text, label, button and rich text with tappable anchor runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextControlsTest {

    /**
     * Counts the pixels inside the box's rectangle that exactly equal the colour. The box's x and
     * y, truncated to int, are read as bitmap coordinates. Because the match is exact, blended
     * edge pixels never count, so a "> 0" check needs at least one fully coloured pixel.
     */
    static int count(Bitmap b, Box v, int color) {
        int n = 0;
        int x0 = (int) v.getX(), y0 = (int) v.getY();
        for (int x = x0; x < x0 + v.getWidth(); x++)
            for (int y = y0; y < y0 + v.getHeight(); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void drawsTextAndRoutesTapsToButtonsAndAnchors() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // The anchor gets a click listener from script, while the button uses an onclick
        // attribute. Both push to the same log, so the final join shows which taps fired and in
        // what order.
        t.write("u3/u3.js", "var log = [];"
                + "document.getElementById('lnk').addEventListener('click', function () { log.push('link'); });");
        // Every colour is distinct: red label, blue text, green anchor. A pixel count inside a box
        // can therefore tell which run drew it.
        t.write("u3/u3.css", "#lbl { font-size: 20; color: #ff0000; } #btn { width: 100; height: 40; }"
                + " #rt { font-size: 20; color: #0000ff; } #lnk { color: #00ff00; }");
        t.load("u3/index.tml", "<tml><head><style href=\"u3.css\"/><script src=\"u3.js\"/></head><body>"
                + "<label id=\"lbl\" value=\"Hello\"/>"
                + "<button id=\"btn\" value=\"OK\" onclick=\"log.push('button')\"/>"
                + "<text id=\"rt\">Pay <a id=\"lnk\">here</a> now</text>"
                + "</body></tml>");

        // a label without a CSS size takes the size of its text in the CSS font
        Box lbl = ContainersTest.box(t, "lbl");
        // The label has no CSS width, so its expected width comes from Label.measureText with a
        // paint at the CSS size of 20.
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        assertEquals(Label.measureText(paint, "Hello"), lbl.getWidth());
        Box rt = ContainersTest.box(t, "rt");
        // The 320x470 bitmap must cover every box that count reads, or getPixel would be asked for
        // a point outside it.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        t.root.draw(new Canvas(bitmap));
        assertTrue(count(bitmap, lbl, Color.RED) > 0);
        // the text element draws its runs, the anchor run in the anchor's own colour
        assertTrue(count(bitmap, rt, Color.BLUE) > 0);
        // Green pixels inside the text's box show that the anchor run is drawn in #lnk's colour
        // rather than the blue inherited from #rt.
        assertTrue(count(bitmap, rt, Color.GREEN) > 0);

        // The point (50, 20) is the centre of the 100x40 button, so the tap lands on it and pushes
        // 'button'.
        ContainersTest.tap(ContainersTest.box(t, "btn"), 50, 20);
        // a tap on the plain runs does nothing, a tap on the anchor run clicks the anchor
        ContainersTest.tap(rt, 2, rt.getHeight() / 2f);
        // The first link item is the anchor run. Tapping at paddingLeft plus half its text-bounds
        // width hits the middle of "here".
        TextItem link = ((Text) rt).linkItems.get(0);
        ContainersTest.tap(rt, link.paddingLeft + link.getTextBounds().width() / 2f, rt.getHeight() / 2f);
        // The expected log has only two entries: the tap at x = 2 on "Pay" added nothing.
        assertEquals("button,link", t.script("log.join(',')"));
    }

    @Test
    public void disabledOrUnboundButtonsDoNotClick() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // 'hold' listens for both longPress and click. 'off' has an onclick but disable="true",
        // and 'bare' has no handler at all.
        t.write("u3/btn.js", "var log = [];"
                + "document.getElementById('hold').addEventListener('longPress', function () { log.push('long'); });"
                + "document.getElementById('hold').addEventListener('click', function () { log.push('hold'); });");
        t.write("u3/btn.css", "button { width: 100; height: 40; }");
        t.load("u3/btn.tml", "<tml><head><style href=\"btn.css\"/><script src=\"btn.js\"/></head><body>"
                + "<button id=\"off\" value=\"Off\" disable=\"true\" onclick=\"log.push('off')\"/>"
                + "<button id=\"bare\" value=\"Bare\"/>"
                + "<button id=\"hold\" value=\"Hold\"/></body></tml>");
        // If the disabled button fired its onclick, 'off' would appear in the log.
        ContainersTest.tap(ContainersTest.box(t, "off"), 50, 20);
        ContainersTest.tap(ContainersTest.box(t, "bare"), 50, 20);
        // a press held still is a long press, not a click
        Box hold = ContainersTest.box(t, "hold");
        ContainersTest.touch(hold, android.view.MotionEvent.ACTION_DOWN, 50, 20);
        // Idling the main looper for 1500 ms between down and up gives the long-press timer time
        // to fire before the release.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ContainersTest.touch(hold, android.view.MotionEvent.ACTION_UP, 50, 20);
        TinyTestSupport.idle();
        // Only "long" is logged, so the release after the long press did not also fire the click
        // listener.
        assertEquals("long", t.script("log.join(',')"));
    }

    @Test
    public void textWrapsItsRunsAndRelaysOutOnStyleChange() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u3/wrap.js", "");
        t.write("u3/wrap.css", "#one { font-size: 20; } #wrapped { width: 80; font-size: 20; }");
        t.load("u3/wrap.tml", "<tml><head><style href=\"wrap.css\"/><script src=\"wrap.js\"/></head><body>"
                + "<text id=\"one\">Pay now</text><text id=\"wrapped\">Pay the whole amount now</text></body></tml>");
        // A single script call returns three numbers joined by commas: #one's height, #wrapped's
        // height and #one's width. h[0] is the height of one unwrapped line at size 20.
        Object[] h = ((String) t.script("document.getElementById('one').getHeight() + ',' + document.getElementById('wrapped').getHeight()"
                + " + ',' + document.getElementById('one').getWidth()")).split(",");
        int line = Integer.parseInt((String) h[0]);
        // without a CSS width the text is as wide as its run; with one the run is wrapped onto more lines
        TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        // The expected width is the measured run width rounded up. For example, 61.3 becomes 62.
        assertEquals((int) Math.ceil(paint.measureText("Pay now")), Integer.parseInt((String) h[2]));
        // At 80 wide, "Pay the whole amount now" is expected to wrap onto at least three lines of
        // #one's height.
        assertTrue(Integer.parseInt((String) h[1]) >= 3 * line);
        // a style change from script lays the runs out again
        t.script("document.getElementById('one').setStyle('font-size', 40)");
        // After setStyle sets font-size 40, #one must report a height above its old one-line
        // height, which shows that the runs were laid out again.
        assertTrue(((Number) t.script("document.getElementById('one').getHeight()")).intValue() > line);
    }

    @Test
    public void aGlyphWiderThanTheTextGetsALineOfItsOwn() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u3/narrow.js", "");
        t.write("u3/narrow.css", "#one { font-size: 40; } #narrow { width: 10; font-size: 40; }");
        t.load("u3/narrow.tml", "<tml><head><style href=\"narrow.css\"/><script src=\"narrow.js\"/></head><body>"
                + "<text id=\"one\">W</text><text id=\"narrow\">WWW</text></body></tml>");
        // #one has no CSS width, so its height is the reference height of one line of "W" at size
        // 40. The check below allows 2 pixels of rounding against three such lines.
        int line = ((Number) t.script("document.getElementById('one').getHeight()")).intValue();
        // each W is wider than the text: one glyph a line, three lines
        assertEquals(3 * line, ((Number) t.script("document.getElementById('narrow').getHeight()")).intValue(), 2);
    }
}
