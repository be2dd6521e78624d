/*
 * Checks layout, drawing and animation of element boxes by loading small pages under u1 and
 * reading the results three ways: through script getters, through the Box behind each element, and
 * through pixels of the root panel drawn into a bitmap with native graphics. Animations run on the
 * main looper, so the tests advance it with ShadowLooper.idleMainLooper before reading the box or
 * the callback log.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/** The CSS box of an element (size, insets, placement, background, border, opacity, transform) and queued animations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxTest {

    /**
     * Gets the Box that renders an element with this id in the current document; the element must
     * be a TmlElement for the cast.
     */
    static Box box(TinyTestSupport t, String id) {
        return ((TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById(id)).getRenderable();
    }

    @Test
    public void drawsTheCssBoxAndRunsQueuedAnimations() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u1/u1.js", "var log = [];");
        t.write("u1/u1.css", "#frame { width: 300; height: 200; padding: 10; border-width: 2; border-color: #ff0000;"
                + " background-color: #00ff00; }"
                + " #half { width: 50%; height: 50%; margin: 5; background-color: #0000ff; }"
                + " #abs { position: absolute; left: 30; top: 240; width: 20; height: 20; opacity: 0.5; transform: rotate(45); }");
        t.load("u1/index.tml", "<tml><head><style href=\"u1.css\"/><script src=\"u1.js\"/></head>"
                + "<body><vpanel id=\"frame\"><vpanel id=\"half\"/><vpanel id=\"abs\"/></vpanel></body></tml>");

        // percent size from the parent's content box (300 - 2*10 padding - 2*2 border), margins as offsets
        assertEquals("138,88,5,5", t.script("var h = document.getElementById('half');"
                + " h.getWidth() + ',' + h.getHeight() + ',' + h.getX() + ',' + h.getY()"));
        // Absolute left and top are applied as given, giving 30 and 240.
        assertEquals("30,240", t.script("var a = document.getElementById('abs'); a.getX() + ',' + a.getY()"));

        // The bitmap is sized to the root panel so the whole page is drawn.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        t.root.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(1, 100));     // border on top of the background
        assertEquals(Color.GREEN, bitmap.getPixel(8, 100));   // background under the padding
        // half starts 17 in from the frame edge (2 border + 10 padding + 5 margin) and is 138
        // wide, so (60, 60) falls inside it.
        assertEquals(Color.BLUE, bitmap.getPixel(60, 60));    // the child's own background
        Box abs = box(t, "abs");
        // CSS opacity and rotate(45) end up on the view's alpha and rotation.
        assertEquals(0.5f, abs.getAlpha(), 0.001f);
        assertEquals(45f, abs.getRotation(), 0.001f);

        // The translation animates to 100 and the alpha from 0.5 to 0.2, both over 300 ms; the
        // callback logs true when they start and false when they end.
        t.script("var a = document.getElementById('abs'); a.addAnimation('translationX', '', 100, 300);"
                + " a.addAnimation('alpha', 0.5, 0.2, 300);"
                + " a.startAnimationsCallback(function (started) { log.push(started); });");
        // 500 ms of main-looper time covers both 300 ms animations.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("true,false", t.script("log.join(',')"));
        // After the translation ends, x reads 100, not the original left of 30.
        assertEquals(100f, abs.getX(), 0.001f);
        // the end state is written back as inline style, so a relayout keeps it
        assertEquals("100,2", t.script("var a = document.getElementById('abs');"
                + " a.getStyle('left') + ',' + Math.round(a.getStyle('opacity') * 10)"));
    }

    @Test
    public void placesPositionedAndCentredBoxesAndFollowsVisibility() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // An empty script file is written so the script tag in the page resolves.
        t.write("u1/rules.js", "");
        t.write("u1/rules.css", "#frame { width: 300; height: 200; }"
                + " #corner { position: absolute; right: 10; bottom: 20; width: 50; height: 30; }"
                + " #mid { align: center; margin: 0 0 0 40; width: 100; height: 40; }"
                + " #pct { margin: 10%; width: 50; height: 10; }"
                + " #hidden { visibility: hidden; width: 50; height: 50; }");
        t.load("u1/rules.tml", "<tml><head><style href=\"rules.css\"/><script src=\"rules.js\"/></head><body>"
                + "<vpanel id=\"frame\"><vpanel id=\"corner\"/><vpanel id=\"mid\"/><vpanel id=\"pct\"/>"
                + "<vpanel id=\"hidden\"/></vpanel></body></tml>");
        // right/bottom are measured from the page's root panel (320x470 here)
        Box corner = box(t, "corner");
        // Traced: 320 - 10 - 50 = 260 and 470 - 20 - 30 = 420.
        assertEquals("260,420", (int) corner.getX() + "," + (int) corner.getY());
        // a centred box is placed in the middle and its left minus right margin added as an offset
        assertEquals(100 + 40, (int) box(t, "mid").getX());
        // percent margins are taken from the parent's size: 10% of 300 wide and 200 high
        Box pct = box(t, "pct");
        assertEquals("30,60", (int) pct.getX() + "," + (int) pct.getY());
        Box hidden = box(t, "hidden");
        // visibility hidden maps to GONE, not INVISIBLE.
        assertEquals(View.GONE, hidden.getVisibility());
        t.script("document.getElementById('hidden').setStyle('visibility', 'visible')");
        assertEquals(View.VISIBLE, hidden.getVisibility());
        // Once visible, the box has its CSS height of 50.
        assertEquals(50, hidden.getHeight());
    }

    @Test
    public void stopsAnimationsAtTheirEndAndIgnoresMovesOfUnplacedBoxes() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u1/anim.js", "var log = [];");
        t.write("u1/anim.css", "#placed { position: absolute; left: 0; top: 0; width: 20; height: 20; }"
                + " #flow { width: 20; height: 20; }");
        t.load("u1/anim.tml", "<tml><head><style href=\"anim.css\"/><script src=\"anim.js\"/></head><body>"
                + "<vpanel id=\"placed\"/><vpanel id=\"flow\"/></body></tml>");
        // a translation of a box that is not positioned is not queued, so nothing starts
        t.script("var f = document.getElementById('flow'); f.addAnimation('translationX', '', 100, 300);"
                + " f.startAnimationsCallback(function (started) { log.push('flow:' + started); });");
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The translation stays at 0, and no 'flow:' entry appears in the final log either.
        assertEquals(0f, box(t, "flow").getTranslationX(), 0.001f);
        // scale drives both axes; stopping ends each animator at its end value
        t.script("var p = document.getElementById('placed'); p.addAnimation('scale', 1, 2, 1000);"
                + " p.startAnimationsCallback(function (started) { log.push('placed:' + started); });");
        // Only 100 of the 1000 ms pass, so the scale is midway when it is stopped.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        t.script("document.getElementById('placed').stopAnimations()");
        Box placed = box(t, "placed");
        // Both axes read exactly 2.0 right after the stop, although only a tenth of the time had
        // run.
        assertEquals("2.0,2.0", placed.getScaleX() + "," + placed.getScaleY());
        // The placed callback logs true at start and false when stopAnimations ends it; flow's
        // callback never ran.
        assertEquals("placed:true,placed:false", t.script("log.join(',')"));
    }
}
