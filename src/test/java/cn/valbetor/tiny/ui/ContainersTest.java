/*
 * Tests load small TML pages whose CSS gives fixed sizes, then read each element's Box view to
 * check its position and size. Scrolls are started from script, and synthetic MotionEvents are
 * sent straight to Box views to check what the script listeners log. The helpers are shared: box
 * finds the view, touch and tap send single-pointer events, twoFingers builds two-pointer events,
 * frames and blueRun draw and inspect the screen, and layout prints positions. The default screen
 * density gives one pixel per CSS unit; the xhdpi test checks the scaling of script scroll
 * offsets.
 */
package cn.valbetor.tiny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/** The containers (body, hpanel, vpanel, vbox, hbox, div, span, group) lay out, scroll and report touches. */
@RunWith(RobolectricTestRunner.class)
public class ContainersTest {

    /**
     * Looks the id up in the current document and returns that element's Box, which the tests use
     * directly as a View.
     */
    static Box box(TinyTestSupport t, String id) {
        return ((TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById(id)).getRenderable();
    }

    /**
     * Sends a one-pointer event in the view's own coordinates straight to the view, with down and
     * event time both now, then recycles it.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at the same point, then idle so that work posted by the touch handlers, such as
     * click callbacks, runs before the test checks the log.
     */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        TinyTestSupport.idle();
    }

    /** Draws the page frame by frame, as the screen does, for views that animate in their draw. */
    static void frames(TinyTestSupport t, int count) {
        // A 320x470 canvas; each frame draws the whole root and then moves the main looper 20 ms,
        // so 40 frames cover 800 ms of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            t.root.draw(canvas);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Builds "id=x,y WxH;" for each id, with x and y from getX/getY (relative to the parent) cut
     * down to ints.
     */
    static String layout(TinyTestSupport t, String... ids) {
        StringBuilder s = new StringBuilder();
        for (String id : ids) {
            View v = box(t, id);
            s.append(id).append('=').append((int) v.getX()).append(',').append((int) v.getY()).append(' ')
                    .append(v.getWidth()).append('x').append(v.getHeight()).append(';');
        }
        return s.toString();
    }

    @Test
    public void laysOutScrollsAndReportsTouches() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // Each listener logs the event name, adding ":x,y" only when its argument has locationX;
        // the scroll listener logs its second argument, the y offset.
        t.write("u2/u2.js", "var log = [];"
                + "function on(id, name) { document.getElementById(id).addEventListener(name, function (p) {"
                + "  log.push(name + (p && p.locationX !== undefined ? ':' + p.locationX + ',' + p.locationY : '')); }); }"
                + "on('g', 'touchesBegan'); on('g', 'touchesMove'); on('g', 'touchesEnd'); on('g', 'click');"
                + "document.getElementById('scroller').addEventListener('scroll', function (x, y) { log.push('scroll:' + y); });");
        t.write("u2/u2.css", ".c { width: 40; height: 20; } #row { width: 200; } #split { width: 100; height: 200; }"
                + " #fixed { height: 100; } #cols { width: 300; height: 30; } #scroller { width: 100; height: 50; }"
                + " #tall { width: 100; height: 500; } #strip { width: 100; height: 30; } .w { width: 80; height: 30; }"
                + " #g { width: 100; height: 100; }");
        t.load("u2/index.tml", "<tml><head><style href=\"u2.css\"/><script src=\"u2.js\"/></head><body>"
                + "<hpanel id=\"row\"><vpanel id=\"a\" class=\"c\"/><vpanel id=\"b\" class=\"c\"/></hpanel>"
                + "<vbox id=\"split\"><vpanel id=\"fixed\"/><vpanel id=\"r1\"/><vpanel id=\"r2\"/></vbox>"
                + "<hbox id=\"cols\"><hpanel id=\"h1\"/><hpanel id=\"h2\"/><hpanel id=\"h3\"/></hbox>"
                + "<div id=\"scroller\"><vpanel id=\"tall\"/></div>"
                + "<span id=\"strip\"><vpanel id=\"s1\" class=\"w\"/><vpanel class=\"w\"/><vpanel id=\"s3\" class=\"w\"/></span>"
                + "<group id=\"g\"><vpanel class=\"c\"/></group>"
                + "</body></tml>");

        // body stacks its children in a column; hpanel lays out a row; vbox gives the rest of its
        // height to the children without one; hbox splits its width among children without one
        assertEquals("row=0,0 200x20;a=0,0 40x20;b=40,0 40x20;", layout(t, "row", "a", "b"));
        // The vbox is 200 tall and "fixed" takes 100, so r1 and r2 split the remaining 100 into 50
        // each; it sits at y=20, just below the 20-tall row.
        assertEquals("split=0,20 100x200;fixed=0,0 100x100;r1=0,100 100x50;r2=0,150 100x50;",
                layout(t, "split", "fixed", "r1", "r2"));
        // 300 wide divided by 3 gives each hpanel 100; they have no height of their own, so they
        // stay at 0 tall, and the row sits at y=220 = 20 + 200.
        assertEquals("cols=0,220 300x30;h1=0,0 100x0;h2=100,0 100x0;h3=200,0 100x0;", layout(t, "cols", "h1", "h2", "h3"));
        // span: a row wider than the strip, inside a horizontal scroller
        assertEquals("strip=0,300 100x30;s1=0,0 80x30;s3=160,0 80x30;", layout(t, "strip", "s1", "s3"));

        // div: script scrollTo is a smooth scroll; each step reaches the script's scroll handler
        t.script("document.getElementById('scroller').scrollTo(60)");
        // The smooth scroll only moves as frames are drawn; after 800 ms its last step reports
        // y=60 to the script.
        frames(t, 40);
        assertEquals("scroll:60", t.script("log[log.length - 1]"));

        // group: a drag reports began/move/end with the touch point, a tap reports a click
        t.script("log = []");
        // The log is emptied so only the touches below are checked.
        Box g = box(t, "g");
        // A drag from 10,20 to 40,60 logs began, move and end with those points; the tap after it
        // logs began and click, with no end entry.
        touch(g, MotionEvent.ACTION_DOWN, 10, 20);
        touch(g, MotionEvent.ACTION_MOVE, 40, 60);
        touch(g, MotionEvent.ACTION_UP, 40, 60);
        TinyTestSupport.idle();
        tap(g, 50, 50);
        assertEquals("touchesBegan:10,20,touchesMove:40,60,touchesEnd:40,60,touchesBegan:50,50,click",
                t.script("log.join(',')"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void spanScrollsAsFarAsTheScriptAsksOnADenseScreen() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u2/span.css", "#strip { width: 100; height: 30; } .w { width: 80; height: 30; }");
        t.load("u2/span.tml", "<tml><head><style href=\"span.css\"/></head><body><span id=\"strip\">"
                + "<vpanel class=\"w\"/><vpanel class=\"w\"/><vpanel class=\"w\"/></span></body></tml>");
        // On xhdpi the density is 2, so scrolling to 60 moves the span's inner child to scrollX
        // 120 pixels.
        t.script("document.getElementById('strip').scrollTo(60)");
        assertEquals(120, ((ViewGroup) box(t, "strip")).getChildAt(0).getScrollX());
    }

    @Test
    public void splitMotionPanelDropsASecondTapTooSoon() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u2/split.js", "var log = [];");
        t.write("u2/split.css", "hpanel { width: 100; height: 40; } group { width: 40; height: 40; }");
        t.load("u2/split.tml", "<tml><head><style href=\"split.css\"/><script src=\"split.js\"/></head><body>"
                + "<hpanel id=\"guarded\" splitMotion=\"true\"><group clickInterval=\"0\" onclick=\"log.push('guarded')\"/></hpanel>"
                + "<hpanel id=\"plain\"><group clickInterval=\"0\" onclick=\"log.push('plain')\"/></hpanel>"
                + "</body></tml>");
        // the taps are further apart than a double tap, closer than TinyConfig.clickInterval
        for (String id : new String[] {"guarded", "plain"}) {
            // The groups use clickInterval 0, so any dropped tap is dropped by the panel; the 400
            // ms gap puts both taps of a pair inside the same span.
            tap(box(t, id), 20, 20);
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            tap(box(t, id), 20, 20);
        }
        // The splitMotion panel passes only the first tap on, while the plain panel passes both.
        assertEquals("guarded,plain,plain", t.script("log.join(',')"));
    }

    @Test
    public void groupGesturesNeedTheirBindings() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u2/gest.js", "var log = [];"
                + "function on(id, name) { document.getElementById(id).addEventListener(name, function (a, b) {"
                + "  log.push(id + ':' + name + (typeof a === 'number' ? ':' + a + ',' + b : '')); }); }"
                + "on('bare', 'touchesBegan'); on('swipe', 'fling'); on('swipe', 'longPress');");
        t.write("u2/gest.css", "group { width: 200; height: 60; }");
        t.load("u2/gest.tml", "<tml><head><style href=\"gest.css\"/><script src=\"gest.js\"/></head><body>"
                + "<group id=\"bare\"/><group id=\"swipe\"/></body></tml>");
        // without a click or touchesMove binding a group only reports where a touch began
        tap(box(t, "bare"), 10, 10);
        // A fast drag from 10,30 to 170,35 over 40 ms; it should be reported as a fling of the
        // whole displacement, 170-10 by 35-30, which is 160,5.
        Box swipe = box(t, "swipe");
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 30, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 90, 30, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 170, 35, 0));
        TinyTestSupport.idle();
        // a press held still reports a long press
        touch(swipe, MotionEvent.ACTION_DOWN, 50, 30);
        // Holding the press still for 1500 ms on the looper fires the long press before the up
        // event arrives.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(swipe, MotionEvent.ACTION_UP, 50, 30);
        TinyTestSupport.idle();
        // the fling reports the whole displacement, not a speed
        assertEquals("bare:touchesBegan,swipe:fling:160,5,swipe:longPress", t.script("log.join(',')"));
    }

    @Test
    public void vboxAndDivRules() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        t.write("u2/vbox.js", "");
        t.write("u2/vbox.css", "#split { width: 100; height: 200; } #badge { position: relative; width: 10; height: 150; }"
                + " #scroller { width: 100; height: 50; } #tall { height: 500; }");
        t.load("u2/vbox.tml", "<tml><head><style href=\"vbox.css\"/><script src=\"vbox.js\"/></head><body>"
                + "<vbox id=\"split\"><vpanel id=\"badge\"/><vpanel id=\"r1\"/><vpanel id=\"r2\"/></vbox>"
                + "<div id=\"scroller\"><vpanel id=\"tall\"/></div></body></tml>");
        // a positioned child of a vbox takes no part of the height the others share
        assertEquals("r1=0,0 100x100;r2=0,100 100x100;", layout(t, "r1", "r2"));
        // setOverScroll shows that much empty space above a div's content
        t.script("document.getElementById('scroller').setOverScroll(30)");
        // The div's content sits two levels below its Box: the first child of the Box's first
        // child.
        View content = ((ViewGroup) ((ViewGroup) box(t, "scroller")).getChildAt(0)).getChildAt(0);
        assertEquals(30f, content.getTranslationY(), 0.001f);
    }

    /**
     * Builds a two-finger event with pointer ids 0 and 1 at x1 and x2 on the same y, full pressure
     * and size, sent from the touchscreen; the down time is shared and the event time is now.
     */
    static MotionEvent twoFingers(long down, int action, float x1, float x2, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x1, x2};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Counts the pixels in row y, from x=0 to width-1, that are exactly Color.BLUE.
     */
    static int blueRun(Bitmap b, int y, int width) {
        int n = 0;
        for (int x = 0; x < width; x++) if (b.getPixel(x, y) == Color.BLUE) n++;
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupRipplesAndZoomsItsImage() throws Exception {
        TinyTestSupport t = new TinyTestSupport();
        // The 600x600 picture is red with a blue band 40 pixels wide at x 280 to 319; shown in a
        // 300x300 img it is drawn at half scale, so row 150 has 20 blue pixels.
        Bitmap art = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        Canvas stripe = new Canvas(art);
        stripe.clipRect(280, 0, 320, 600);
        stripe.drawColor(Color.BLUE);
        java.io.File file = new java.io.File(t.activity.getExternalFilesDir("Documents"), "assets/u2/stripe@2x.png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        t.write("u2/zoom.js", "var log = [];");
        t.write("u2/zoom.css", "#zoom { width: 300; height: 300; } img { width: 300; height: 300; }"
                + " #rip { width: 100; height: 60; background-color: #ffffff; }");
        t.load("u2/zoom.tml", "<tml><head><style href=\"zoom.css\"/><script src=\"zoom.js\"/></head><body>"
                + "<group id=\"zoom\" gesture=\"scale\"><img src=\"stripe.png\"/></group>"
                + "<group id=\"rip\" ripple=\"rectangle\" onclick=\"log.push('rip')\"/></body></tml>");
        // The image loads asynchronously, so the test waits until the img element holds a bitmap
        // before drawing.
        TinyTestSupport.waitFor(() -> ((cn.valbetor.tiny.tml.dom.impl.ImageElement) box(t, "zoom").getElement()
                .getFirstChild()).getBitmap() != null);
        TinyTestSupport.idle();
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        t.root.draw(canvas);
        int y = 150;
        assertEquals(20, blueRun(screen, y, 300));

        // a pinch spreading two fingers zooms the image about their middle
        Box zoom = box(t, "zoom");
        long down = SystemClock.uptimeMillis();
        // The first finger goes down at 50,150 and the second joins at 250,150; the action carries
        // pointer index 1 in its high bits.
        zoom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 150, 0));
        zoom.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 150));
        // Each step moves the two fingers 10 pixels further apart on each side, so their spacing
        // grows from 200 to 800 (x from -250 to 550), a factor of 4 about the midpoint x=150.
        for (int i = 1; i <= 30; i++) {
            zoom.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 50 - 10 * i, 250 + 10 * i, 150));
        }
        zoom.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -250, 550, 150));
        zoom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, -250, 150, 0));
        TinyTestSupport.idle();
        screen.eraseColor(Color.WHITE);
        t.root.draw(canvas);
        int zoomed = blueRun(screen, y, 300);
        assertTrue("stripe " + zoomed, zoomed > 40);
        // a drag pans the zoomed image, but not past its right edge
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The drag moves 1000 pixels to the left in 20 steps; panning must stop at the image's
        // right edge, which leaves the blue band off screen and red in the last column.
        touch(zoom, MotionEvent.ACTION_DOWN, 250, 150);
        for (int i = 1; i <= 20; i++) {
            touch(zoom, MotionEvent.ACTION_MOVE, 250 - 50 * i, 150);
        }
        touch(zoom, MotionEvent.ACTION_UP, -750, 150);
        TinyTestSupport.idle();
        screen.eraseColor(Color.WHITE);
        t.root.draw(canvas);
        assertEquals(0, blueRun(screen, y, 300));
        assertEquals(Color.RED, screen.getPixel(299, y));

        // ripple: a tap clicks and spreads a fading circle from the touch point, then it is gone
        Box rip = box(t, "rip");
        tap(rip, 50, 30);
        // ry is the tap point in screen coordinates: the box's top plus the 30 of the tap.
        int ry = (int) rip.getY() + 30;
        // The screen is not erased between these draws; the box's white background repaints its
        // area on each draw, so the color at the point shows the ripple as it stands in that
        // frame.
        for (int i = 0; i < 5; i++) t.root.draw(canvas);
        assertTrue(screen.getPixel(50, ry) != Color.WHITE);
        // After 30 more draws the ripple has faded and the point is plain white, while the tap has
        // still logged one click.
        for (int i = 0; i < 30; i++) t.root.draw(canvas);
        assertEquals(Color.WHITE, screen.getPixel(50, ry));
        assertEquals("rip", t.script("log.join(',')"));
    }
}
