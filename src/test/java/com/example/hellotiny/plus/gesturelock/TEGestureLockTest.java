/*
 * Drives a TEGestureLock on a 300 by 300 embed with raw touch events. Each test reads the pad back
 * by drawing the view and counting pixels of the trace colour. A touchesEnd listener pushes
 * "count:hash" onto the page's log. NATIVE graphics mode makes the draw produce real pixels, so a
 * nonzero count means a trace is on screen.
 */
package com.example.hellotiny.plus.gesturelock;

import static cn.valbetor.embed.EmbedPage.count;
import static cn.valbetor.embed.EmbedPage.idle;
import static cn.valbetor.embed.EmbedPage.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cn.valbetor.embed.EmbedPage;

/**
 * The gesture pad made from a page's {@code <embed classid="TEGestureLock">}: a finger
 * across the cells draws the trace and, on release, script gets the cell count and the MD5 of the
 * cell indexes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TEGestureLockTest {

    /**
     * The trace line colour. Counting its pixels in page.draw() is how the tests tell whether a
     * trace is drawn.
     */
    static final int TRACE = Color.parseColor("#FF9344BA");

    /**
     * Formats the digest as 32 lowercase hex digits with leading zeros kept, the form the pad
     * hands to script.
     */
    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void aTraceAcrossTheCellsReportsItsCountAndHash() throws Exception {
        EmbedPage page = new EmbedPage();
        page.load("TEGestureLock", "width: 300; height: 300;", "", "");
        page.js("e.addEventListener('touchesEnd', function (n, h) { log.push(n + ':' + h); })");
        // 70 px cells 30 apart from 15 in: centres at 50, 150 and 250
        touch(page.view, MotionEvent.ACTION_DOWN, 50, 50);
        // Indexes run row by row, three to a row. The moves through (150,50) and (250,50) add
        // cells 1 and 2. (250,150) is row 1, column 2, which is index 1*3+2 = 5, so the pattern is
        // 0,1,2,5.
        touch(page.view, MotionEvent.ACTION_MOVE, 150, 50);
        touch(page.view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(page.view, MotionEvent.ACTION_MOVE, 250, 150);
        // The trace is drawn while the finger is still down.
        assertTrue(count(page.draw(), TRACE) > 0);
        touch(page.view, MotionEvent.ACTION_UP, 250, 150);
        idle(50);
        // Four cells, with the hash taken of the index digits joined with no separator.
        assertEquals("4:" + md5("0125"), page.js("log.join(',')"));
        // After the release the trace is cleared.
        assertEquals(0, count(page.draw(), TRACE));
    }

    @Test
    public void touchesBesideTheCellsGiveAnEmptyPattern() throws Exception {
        EmbedPage page = new EmbedPage();
        page.load("TEGestureLock", "width: 300; height: 300;", "", "");
        page.js("e.addEventListener('touchesEnd', function (n, h) { log.push(n + ':' + h); })");
        // The down at (100,100) falls in the gap between cells, which runs from 85 to 115. The
        // expected empty pattern shows that the move onto cell 1's centre at (150,50) does not
        // count when the gesture began off a cell.
        touch(page.view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page.view, MotionEvent.ACTION_MOVE, 150, 50);
        touch(page.view, MotionEvent.ACTION_UP, 200, 200);
        idle(50);
        // No cells gives a count of 0 and the hash of the empty text.
        assertEquals("0:" + md5(""), page.js("log.join(',')"));
    }

    @Test
    public void aGivenPatternIsDrawnUnlessStorageHidesTheTrace() throws Exception {
        EmbedPage page = new EmbedPage();
        page.load("TEGestureLock", "width: 300; height: 300;", "", "");
        // "048" names cells 0, 4 and 8, the diagonal from top left to bottom right, set after the
        // view is laid out.
        page.js("e.setParam('value', '048')");
        assertTrue(count(page.draw(), TRACE) > 0);
        // given in the page, the value comes before the first layout: it is drawn once laid out
        EmbedPage given = new EmbedPage();
        // The same pattern given as a param arrives before layout.
        given.load("TEGestureLock", "width: 300; height: 300;", "<param name=\"value\" value=\"048\"/>", "");
        assertTrue(count(given.draw(), TRACE) > 0);

        EmbedPage hidden = new EmbedPage();
        // The storage entry is saved before load, so the pad reads it when it is built and draws
        // no trace for a given pattern.
        cn.valbetor.tiny.LocalStorage.getInstance(hidden.t.activity).saveString("openGestureTraceEmbed", "0", true);
        hidden.load("TEGestureLock", "width: 300; height: 300;", "", "");
        hidden.js("e.setParam('value', '048')");
        assertEquals(0, count(hidden.draw(), TRACE));
    }
}
