/*
 * Each test loads one embed class into an EmbedPage with a style and param children, then drives
 * it through the script variable e, touch and idle, and judges the outcome by drawing the view to
 * a bitmap. count gives the number of pixels of one colour. The first figure from stats is
 * compared with the slider's stop positions. Listeners push into a log array that the tests read
 * back with join. Native graphics mode makes drawing produce real pixels.
 */
package com.example.hellotiny.embed;

import static cn.valbetor.embed.EmbedPage.count;
import static cn.valbetor.embed.EmbedPage.idle;
import static cn.valbetor.embed.EmbedPage.stats;
import static cn.valbetor.embed.EmbedPage.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.valbetor.embed.EmbedPage;

/**
 * The shortcut icons, the slider and the loader, each made from a page's
 * {@code <embed classid>} with its {@code <param>} children, driven by script and touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppEmbedsTest {

    /**
     * Pure colours let count match the params exactly: #ff0000 is RED (select) and #0000ff is BLUE
     * (unselect).
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;
    /**
     * Shared icon params: red when selected, blue when not, and a text size of 12.
     */
    private static final String COLOURS = "<param name=\"selectColor\" value=\"#ff0000\"/>"
            + "<param name=\"unselectColor\" value=\"#0000ff\"/><param name=\"TextSize\" value=\"12\"/>";

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh page.
     */
    private final EmbedPage page = new EmbedPage();

    @Test
    public void houseIconTurnsToTheSelectColourAfterItsAnimation() throws Exception {
        page.load("FastCardHome", "width: 100; height: 100;",
                COLOURS + "<param name=\"Text\" value=\"Home\"/><param name=\"State\" value=\"0\"/>", "");
        Bitmap unselected = page.draw();
        // Unselected, the icon is drawn only in the unselect colour.
        assertTrue(count(unselected, BLUE) > 0);
        assertEquals(0, count(unselected, RED));
        // After the select, no blue is left in the next drawing.
        page.js("e.setParam('cardHome', '1')");
        Bitmap selected = page.draw();
        assertTrue(count(selected, RED) > 0);
        assertEquals(0, count(selected, BLUE));
    }

    @Test
    public void cardIconTurnsToTheSelectColourAfterItsAnimation() throws Exception {
        page.load("FastCreditCard", "width: 100; height: 100;",
                COLOURS + "<param name=\"Text\" value=\"Card\"/><param name=\"creditCard\" value=\"0\"/>", "");
        Bitmap unselected = page.draw();
        // Over 500 pixels, more than the text alone would give, so the icon body is drawn too.
        assertTrue(count(unselected, BLUE) > 500);
        assertEquals(0, count(unselected, RED));
        page.js("e.setParam('creditCard', '1')");
        Bitmap selected = page.draw();
        assertTrue(count(selected, RED) > 500);
        assertEquals(0, count(selected, BLUE));
    }

    @Test
    public void sliderSnapsToAStopAndReportsMovesAndTheSelection() throws Exception {
        page.load("SliderButton", "width: 200; height: 40;",
                "<param name=\"NowValue\" value=\"5\"/><param name=\"ShowValue\" value=\"0\"/>", "");
        page.js("e.addEventListener('move', function (i) { log.push('move' + i); });"
                + "e.addEventListener('select', function (i) { log.push('select' + i); });"
                + "e.setParam('param', {BackgroundColor: '#0000ff', textUnitFont: '10', textUnitColor: '#ffffff',"
                + " ButtonColor: '#ff0000', ButtonText: 'x', SliderLineColor: '#00ff00', ButtonRadius: '10'})");
        // a radius of 10 leaves 20 at each end: stops at 20, 60, 100, 140 and 180
        assertEquals(20, stats(page.draw(), RED)[0], 1);
        // With ShowValue 0 the button rests at the first stop, x 20. The drag passes x 100 (stop
        // 2), and the release at 166 snaps to stop 4 at 180, which is 14 away, against 26 to the
        // stop at 140.
        touch(page.view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(page.view, MotionEvent.ACTION_MOVE, 100, 20);
        touch(page.view, MotionEvent.ACTION_MOVE, 150, 20);
        touch(page.view, MotionEvent.ACTION_MOVE, 166, 20);
        touch(page.view, MotionEvent.ACTION_UP, 166, 20);
        // Idle rounds let the snap and the event dispatch finish before the log is read.
        idle(50);
        assertEquals("move2,select4", page.js("log.join(',')"));
        assertEquals(180, stats(page.draw(), RED)[0], 1);
    }

    @Test
    public void loaderSpinsItsDotsThenOpensAndSendsEnd() throws Exception {
        page.load("TECycleLoading", "width: 100; height: 100;", "", "");
        page.js("e.addEventListener('end', function () { log.push('end'); });"
                + "e.setParam('param', {state: '1', circleColor: '#ff0000', openColor: '#00ff00', circleSpeed: '100'})");
        // 100 idle rounds let the dots spin at circleSpeed 100.
        idle(100);
        Bitmap spinning = page.draw();
        assertTrue(count(spinning, RED) > 0);
        // The dots lie on a ring, so the centre pixel is not red.
        assertTrue(spinning.getPixel(50, 50) != RED);
        page.js("e.setParam('param', {state: '2'})");
        Bitmap open = page.draw();
        // State 2 opens into a green disc that fills the 100 by 100 view: π·50² ≈ 7854 pixels,
        // within 400.
        assertEquals(Math.PI * 50 * 50, count(open, GREEN), 400);
        idle(250);
        // Once the opening has run, the end listener has fired once.
        assertEquals("end", page.js("log.join(',')"));
    }

    @Test
    public void aSelectedIconIgnoresAnotherSelectAndZeroUnselectsIt() throws Exception {
        // No State param here, unlike the first icon test.
        page.load("FastCardHome", "width: 100; height: 100;", COLOURS + "<param name=\"Text\" value=\"Home\"/>", "");
        page.js("e.setParam('cardHome', '1')");
        assertEquals(0, count(page.draw(), BLUE));
        // After the select removed all blue, a select of 0 removes all red, so the icon is
        // unselected.
        page.js("e.setParam('cardHome', '0')");
        assertEquals(0, count(page.draw(), RED));
    }

    @Test
    public void theCardStateParamOnlyArmsTheAnimation() throws Exception {
        page.load("FastCreditCard", "width: 100; height: 100;",
                COLOURS + "<param name=\"Text\" value=\"Card\"/><param name=\"creditCard\" value=\"0\"/>", "");
        // State 1 draws no red: only creditCard selects this icon.
        page.js("e.setParam('State', '1')");
        assertEquals(0, count(page.draw(), RED));
    }

    @Test
    public void aFingerPastTheEndStopsAtTheLastStopWithoutAMove() throws Exception {
        page.load("SliderButton", "width: 200; height: 40;",
                "<param name=\"NowValue\" value=\"5\"/><param name=\"ShowValue\" value=\"2\"/>", "");
        page.js("e.addEventListener('move', function (i) { log.push('move' + i); });"
                + "e.addEventListener('select', function (i) { log.push('select' + i); });"
                + "e.setParam('param', {BackgroundColor: '#0000ff', textUnitFont: '10', textUnitColor: '#ffffff',"
                + " ButtonColor: '#ff0000', ButtonText: 'x', SliderLineColor: '#00ff00', ButtonRadius: '10'})");
        // ShowValue 2 places the button at stop 2, x 100, within one pixel.
        assertEquals(100, stats(page.draw(), RED)[0], 1);
        touch(page.view, MotionEvent.ACTION_DOWN, 100, 20);
        // x 199 lies past the last stop at 180: the release selects 4, and no move is logged.
        touch(page.view, MotionEvent.ACTION_MOVE, 199, 20);
        touch(page.view, MotionEvent.ACTION_UP, 199, 20);
        idle(50);
        assertEquals("select4", page.js("log.join(',')"));
    }

    @Test
    public void theLoaderIgnoresAStateOutOfTurn() throws Exception {
        page.load("TECycleLoading", "width: 100; height: 100;", "", "");
        page.js("e.addEventListener('end', function () { log.push('end'); });"
                + "e.setParam('param', {state: '2', circleColor: '#ff0000', openColor: '#00ff00', circleSpeed: '100'})");
        // State 2 sent before any spinning is ignored: after 300 rounds there is no end and no
        // green.
        idle(300);
        assertEquals("", page.js("log.join(',')"));
        assertEquals(0, count(page.draw(), GREEN));
    }
}
