/*
 * Gives the embed tests one page host built on TinyTestSupport, and tools to read what an embed
 * draws. load writes a CSS file, a script and a tml page holding one embed, then keeps the view
 * EmbedManager rendered for it in view. draw and stats depend on that field, so load must come
 * first. js and idle move the Robolectric main looper's clock, so animations, timers and events
 * run between steps. draw and frame paint views into ARGB bitmaps, and stats and near turn those
 * bitmaps into counts and positions of a colour.
 */
package cn.valbetor.embed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.time.Duration;

import cn.valbetor.tiny.TinyTestSupport;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Embed test helper: a page with one {@code <embed id="e">} of a classid (with its CSS, its
 * {@code <param>} children and a script that names it {@code e} and keeps a {@code log} array),
 * or a page with only that script, loaded through TinyTestSupport; plus drawing the embed to a
 * bitmap, counting its colours and touching it.
 */
public class EmbedPage {

    public final TinyTestSupport t;
    /**
     * Set by load; null until then, so draw() fails if it is called first.
     */
    public View view;

    public EmbedPage() {
        t = new TinyTestSupport();
    }

    /**
     * Lets a test host the page in a chosen activity class.
     */
    public EmbedPage(Class<? extends android.app.Activity> host) {
        t = new TinyTestSupport(host);
    }

    /** Loads a page with only a script that keeps a {@code log} array (for the script plus objects). */
    public void blank() throws Exception {
        t.write("p/p.js", "var log = [];");
        t.load("p/p.tml", "<tml><head><script src=\"p.js\"/></head><body></body></tml>");
    }

    /** Loads the page; returns the view EmbedManager made for the tag. */
    public View load(String classid, String css, String params, String attributes) throws Exception {
        // The rule targets id e, the id that load gives the embed tag.
        t.write("e/e.css", "#e { " + css + " }");
        t.write("e/e.js", "var e = document.getElementById('e'); var log = [];");
        t.load("e/e.tml", "<tml><head><style href=\"e.css\"/><script src=\"e.js\"/></head><body>"
                + "<embed id=\"e\" classid=\"" + classid + "\" " + attributes + ">" + params + "</embed></body></tml>");
        // The embed's rendered view, as EmbedManager made it for the tag.
        view = ((TmlElement) t.tiny.getTinyContext().getCurDocument().getElementById("e")).getRenderable();
        return view;
    }

    /** Runs script in the page; the looper then runs for 50 ms of its clock (not to the end of its queue). */
    public Object js(String script) {
        Object result = t.tiny.executeScript(script);
        idle(50);
        return result;
    }

    /** Runs the main looper for the given time (animations, timers, layout passes). */
    public static void idle(long millis) {
        // idleFor advances the looper's clock by this long and runs the tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public Bitmap draw() {
        return draw(view);
    }

    public static Bitmap draw(View v) {
        // Uses the view's current size; a view of width or height 0 makes createBitmap throw, so
        // the view must have been laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Draws the view as its parent does on a frame (drawChild at the frame time), so view animations run. */
    public static Bitmap frame(View v) throws Exception {
        // The view's parent must be a ViewGroup, or the cast throws.
        ViewGroup parent = (ViewGroup) v.getParent();
        Bitmap b = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        // drawChild is protected, so it is called reflectively; passing the current uptime lets a
        // running view animation compute its step.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        drawChild.invoke(parent, new Canvas(b), v, SystemClock.uptimeMillis());
        return b;
    }

    /** Number of opaque-enough pixels of about this colour. */
    public static int count(Bitmap b, int color) {
        return (int) stats(b, color)[2];
    }

    /** {mean x, mean y, count, min y, max y} of the pixels of about this colour. */
    public static float[] stats(Bitmap b, int color) {
        // maxY starts at -1 and minY at Float.MAX_VALUE, so with no match they come back as -1 and
        // MAX_VALUE, and both means as -1.
        float sx = 0, sy = 0, n = 0, minY = Float.MAX_VALUE, maxY = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(b.getPixel(x, y), color)) {
                    sx += x;
                    sy += y;
                    n++;
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        return new float[]{n == 0 ? -1 : sx / n, n == 0 ? -1 : sy / n, n, minY, maxY};
    }

    public static boolean near(int pixel, int color) {
        // Example: pixel (alpha 255, 230, 20, 20) is near RED, since its channels differ by 25, 20
        // and 20, all under 40; pixels with alpha 100 or less never match.
        return Color.alpha(pixel) > 100 && Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Sends one touch event (view coordinates) to the view. */
    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, and meta state is 0; the event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }
}
