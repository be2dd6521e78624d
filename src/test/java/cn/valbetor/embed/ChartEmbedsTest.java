/*
 * Tests each chart embed by building it from a page's embed tag through EmbedPage, setting its
 * params from param children or from script's setParam, and then drawing or touching it. Most
 * assertions read the drawing as colour statistics from EmbedPage.stats: index 0 is mean x, 1 is
 * mean y, 2 is the pixel count, 3 is min y and 4 is max y. Ratios of counts check areas, and mean
 * positions check where a mark lies. Tests that pause the choreographer rely on the After method
 * to unpause it, because that shadow state outlives one test.
 */
package cn.valbetor.embed;

import static cn.valbetor.embed.EmbedPage.count;
import static cn.valbetor.embed.EmbedPage.idle;
import static cn.valbetor.embed.EmbedPage.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Each chart embed is made by EmbedManager from a page's {@code <embed classid>}, gets its
 * params from {@code <param>} children or from script's element.setParam, and is drawn; the test
 * checks what the drawing shows (shares of colour, where the marks lie) or the views it built.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartEmbedsTest {

    /**
     * Pure primaries, so EmbedPage.near's tolerance of under 40 per channel can still tell them
     * apart after anti-aliasing.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh TinyTestSupport and a
     * fresh page.
     */
    private final EmbedPage page = new EmbedPage();

    /**
     * ShadowChoreographer's paused flag is static, so a test that pauses frames would otherwise
     * leave later tests without frames.
     */
    @After
    public void framesAsUsual() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void progressFillsItsShareWithTheCssColourAfterTheAnimation() throws Exception {
        // The 500 ms duration param sets the fill animation's length; the idle of 600 ms further
        // down lets it finish before drawing.
        page.load("TEProgressChart", "width: 200; height: 20; background-color: #0000ff; color: #ff0000;",
                "<param name=\"duration\" value=\"500\"/>", "");
        page.js("e.setParam('data', {value: '40'})");
        idle(600);
        Bitmap b = page.draw();
        // Red is the CSS colour for the filled share and blue is the background; 40% of a 200 px
        // bar puts the fill edge near x 80.
        float red = count(b, RED), blue = count(b, BLUE);
        assertEquals(0.4, red / (red + blue), 0.02);
        // The pixel at x 70 lies inside the 80 px fill and the one at x 90 lies past it, both on
        // the bar's vertical middle.
        assertEquals(RED, b.getPixel(70, 10));
        assertEquals(BLUE, b.getPixel(90, 10));
    }

    @Test
    public void progressWithBubbleEndsTheFillUnderTheLabel() throws Exception {
        page.load("TEProgressChart2", "width: 200; height: 60;", "", "");
        page.js("e.setParam('options', {animation: 'false', showValue: 'true', backgroundColor: '#0000ff',"
                + " progressColor: '#ff0000', boxColor: '#00ff00', valueTextColor: '#ffffff'});"
                + "e.setParam('data', {value: '50'})");
        // Animation is off, so the 50% fill is drawn at once and ends near x 100 of 200; y 55 is
        // in the bar near the bottom of the 60 px view.
        Bitmap b = page.draw();
        assertEquals(RED, b.getPixel(90, 55));
        assertEquals(BLUE, b.getPixel(110, 55));
        // The green value box is centred on x 100 (within 3 px), above the fill end, and its max y
        // lies above the red bar's min y, so the bubble sits over the bar.
        assertEquals(100, stats(b, GREEN)[0], 3);
        assertTrue(stats(b, GREEN)[4] < stats(b, RED)[3]);
    }

    @Test
    public void barChartBarsGrowWithTheirValues() throws Exception {
        page.load("TEBarChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{barColor: '#00ff00', data: [{title: 'A', value: '20', color: '#ff0000'},"
                + " {title: 'B', value: '40', color: '#0000ff'}]}])");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // Value 40 against 20 on one shared baseline gives the blue bar twice the red area, the
        // same bottom edge (max y) and a place to its right.
        assertEquals(2.0, blue[2] / red[2], 0.1);
        assertEquals(red[4], blue[4], 1);
        assertTrue(blue[0] > red[0]);
    }

    @Test
    public void barChart2DrawsNegativeValuesBelowTheZeroLine() throws Exception {
        page.load("TEBarChartEmbed2", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{barColor: '#ff0000', data: [{title: 'A', value: '30'}]},"
                + " {barColor: '#0000ff', data: [{title: 'A', value: '-15'}]}])");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // 30 against -15 makes the red bar twice the blue; red's bottom (max y) meets blue's top
        // (min y) at the zero line, and red's mean y is above blue's.
        assertEquals(2.0, red[2] / blue[2], 0.15);
        assertEquals(red[4], blue[3], 2);
        assertTrue(red[1] < blue[1]);
    }

    @Test
    public void circleChartDrawsTheValuesShareClockwiseFromTwelve() throws Exception {
        // Here every setting comes from param children, not from script: 20 of maxValue 80 should
        // colour a quarter of the ring red over the green track.
        page.load("TECircleChartEmbed", "width: 200; height: 200;",
                "<param name=\"animation\" value=\"false\"/><param name=\"circleColor\" value=\"#00ff00\"/>"
                        + "<param name=\"arcColor\" value=\"#ff0000\"/><param name=\"circleWidth\" value=\"10\"/>"
                        + "<param name=\"arcWidth\" value=\"10\"/><param name=\"maxValue\" value=\"80\"/>"
                        + "<param name=\"value\" value=\"20\"/><param name=\"text\" value=\"25%\"/>", "");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), green = stats(b, GREEN);
        // Equal circleWidth and arcWidth keep the shares of pixel counts equal to the shares of
        // ring length: 20 / 80 = 0.25.
        assertEquals(0.25, red[2] / (red[2] + green[2]), 0.03);
        // A quarter arc starting at twelve and going clockwise lies in the upper-right quadrant,
        // so its mean x is right of 100 and its mean y is above 100.
        assertTrue(red[0] > 100 && red[1] < 100);
    }

    @Test
    public void cobwebChartCoversTheValueRegion() throws Exception {
        page.load("TECobWebChartEmbed", "width: 300; height: 300;", "", "");
        page.js("e.setParam('data', {titles: ['a', 'b', 'c', 'd'], value: [[50, 50, 50, 50]], maxValue: '100',"
                + " coveredcolor: ['#ff0000'], iscovered: 'true', cobwebcolor: '#0000ff'})");
        // A second layout pass before drawing; the pile bar test below does the same before and
        // after its data.
        page.view.requestLayout();
        idle(50);
        Bitmap b = page.draw();
        Paint title = new Paint();
        title.setTextSize(45);
        // Web radius as the test expects the embed to derive it: half the 300 px width, less one
        // title's width at text size 45, less 40.
        float radius = 150 - title.measureText("a") - 40;
        // the values at half the web make a square of half-diagonal radius/2
        assertEquals(2 * (radius / 2) * (radius / 2), count(b, RED), radius * radius * 0.1);
        assertTrue(count(b, BLUE) > 0);
        // The covered square is centred on the web, so its mean x is the view's middle, 150.
        assertEquals(150, stats(b, RED)[0], 2);
    }

    @Test
    public void combinedChartDrawsBothBarsAndTheRatioLine() throws Exception {
        page.load("TECombinaChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false', valueTextColor: '#00ff00'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#0000ff', front: 'false', data: [40, 40]},"
                + " {color: '#ff0000', front: 'true', data: [20, 30]}]})");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // Blue bars total 40 + 40 = 80 and red bars 20 + 30 = 50, so blue covers 1.6 times red's
        // pixels; all bars share the bottom edge.
        assertEquals(1.6, blue[2] / red[2], 0.1);
        assertEquals(red[4], blue[4], 1);
        // Green is valueTextColor, so green pixels show that value labels were drawn.
        assertTrue(count(b, GREEN) > 0);
    }

    @Test
    public void countdownSendsASecondsEventEachSecondAndGrowsTheRing() throws Exception {
        page.load("TECountdownEmbed", "width: 100; height: 100; background-color: #ffffff;", "", "");
        // frames only as the clock moves on, so the ring and the timer keep pace with it
        ShadowChoreographer.setPaused(true);
        // With duration 3000 the count event fires with 3 at the start and then once per second
        // down to 0; each value goes into log.
        page.js("e.addEventListener('count', function (s) { log.push(s); });"
                + "e.setParam('options', {circleColor: '#ff0000', direction: 'clockwise', growth: 'increase'});"
                + "e.setParam('duration', '3000')");
        // Together with the 50 ms idle inside js this is 1500 ms, half the duration, so the events
        // 3 and 2 have been sent.
        idle(1450);
        assertEquals("3,2", page.js("log.join(',')"));
        Bitmap half = page.draw();
        // clockwise from three o'clock: after half the time the lower half is drawn
        assertTrue(stats(half, RED)[1] > 55);
        // 3500 ms in all, past the 3000 ms end, so the final 1 and 0 events have come.
        idle(2000);
        assertEquals("3,2,1,0", page.js("log.join(',')"));
    }

    @Test
    public void dashboardNeedlePointsAtTheValue() throws Exception {
        page.load("TEDashboardEmbed", "width: 200; height: 160;", "", "");
        // The needle colour is sampled from the pointer drawable's centre pixel, so the test finds
        // the needle without knowing its colour.
        Bitmap pointer = BitmapFactory.decodeResource(page.t.activity.getResources(), vn.cimbbank.octo.R.drawable.pointer);
        int needle = pointer.getPixel(pointer.getWidth() / 2, pointer.getHeight() / 2);
        page.js("e.setParam('options', {animation: 'false'}); e.setParam('data', {value: 50})");
        float[] up = stats(page.draw(), needle);
        // At value 50 the needle is drawn (count above 0), centred within 4 px of x 100 and above
        // y 100, so it points up.
        assertTrue(up[2] > 0);
        assertEquals(100, up[0], 4);
        assertTrue(up[1] < 100);
        page.js("e.setParam('data', {value: 100})");
        float[] right = stats(page.draw(), needle);
        // At value 100 the needle's mean point moves right of x 100 and below y 100.
        assertTrue(right[0] > 100 && right[1] > 100);
    }

    @Test
    public void incomeChartColoursBySignAndReportsTheTouchedBar() throws Exception {
        page.load("TEIncomeChartEmbed", "width: 300; height: 200;", "", "");
        // The select listener logs the index, time and value of the touched bar; the value is
        // logged as a string formatted by the embed.
        page.js("e.addEventListener('select', function (i, o) { log.push(i + '|' + o.time + '|' + o.value); });"
                + "e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {barColor: {barColor1: '#ff0000', barColor2: '#0000ff', barColorH: '#00ff00'},"
                + " barData: [{time: '2020-01', value: '30'}, {time: '2020-02', value: '-15'}]})");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // barColor1 paints the positive 30 bar red and barColor2 the negative -15 bar blue; 30
        // against 15 gives twice the area.
        assertEquals(2.0, red[2] / blue[2], 0.15);
        assertTrue(blue[0] > red[0] && blue[1] > red[1]);
        // Down then up at the blue bar's centroid selects that bar, index 1.
        EmbedPage.touch(page.view, MotionEvent.ACTION_DOWN, blue[0], blue[1]);
        EmbedPage.touch(page.view, MotionEvent.ACTION_UP, blue[0], blue[1]);
        idle(50);
        // The value comes back with two decimals: -15 is logged as -15.00.
        assertEquals("1|2020-02|-15.00", page.js("log.join(',')"));
        Bitmap selected = page.draw();
        // Once selected, the bar is drawn in barColorH, so under a tenth of its blue pixels remain
        // and the green area is centred within 15 px of where the blue bar was.
        assertTrue(count(selected, BLUE) < blue[2] / 10);
        assertEquals(blue[0], stats(selected, GREEN)[0], 15);
    }

    @Test
    public void lineChartPlacesThePointsAtTheirValues() throws Exception {
        page.load("TELineChartEmbed", "width: 300; height: 300;", "", "");
        page.js("e.setParam('options', {animation: 'false', showValue: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{lineColor: '#0000ff', circleColor: '#ff0000', circleSize: '6',"
                + " data: [{xValue: 'a', yValue: '10'}, {xValue: 'b', yValue: '20'}]}])");
        Bitmap b = page.draw();
        // The x axis is expected at 1/15 of the height above the bottom: 300 - 20 = 280.
        float axis = 300 - 300 / 15f;
        // Each half of the width holds one red point circle, so each half's mean y is that point's
        // y.
        float[] left = redIn(b, 0, 150), right = redIn(b, 150, 300);
        // Heights above the axis scale with the values, so 10 against 20 gives a ratio of 0.5.
        assertEquals(0.5, (axis - left[1]) / (axis - right[1]), 0.05);
        assertTrue(count(b, BLUE) > 0);
    }

    /**
     * Crops the columns [fromX, toX) at full height and returns stats of red there; its x values
     * are relative to fromX.
     */
    private static float[] redIn(Bitmap b, int fromX, int toX) {
        return stats(Bitmap.createBitmap(b, fromX, 0, toX - fromX, b.getHeight()), RED);
    }

    @Test
    public void loadingViewScalesInThenDrawsItsArc() throws Exception {
        // added by script: the view animation it starts at once needs a looper thread under
        // Robolectric, and a page's own tags are built on a worker thread
        page.load("TEProgressChart", "width: 100; height: 100;", "", "");
        // Paused here so that frames come only as idle moves the clock, which lets the first frame
        // below catch the scale animation at its start.
        ShadowChoreographer.setPaused(true);
        page.js("var l = document.createElement('embed'); l.setAttribute('id', 'loading');"
                + " l.setAttribute('classid', 'loadingViewEmbed'); e.parentNode().appendChild(l);");
        // The view was appended by script and has no size from a layout pass here, so it is
        // measured and laid out at 100 by 100 by hand.
        View loading = ((TmlElement) page.t.tiny.getTinyContext().getCurDocument().getElementById("loading")).getRenderable();
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        loading.measure(size, size);
        loading.layout(0, 0, 100, 100);
        int arc = Color.parseColor("#FFD800");
        // The first frame is drawn at the animation's start, so no arc colour can be seen yet.
        assertEquals(0, count(EmbedPage.frame(loading), arc));
        idle(300);
        // This frame, after 300 ms of clock, steps the view animation through drawChild; the plain
        // draw after it then shows the arc and the white part.
        EmbedPage.frame(loading);
        Bitmap b = EmbedPage.draw(loading);
        assertTrue(count(b, arc) > 0);
        assertTrue(count(b, Color.WHITE) > 0);
    }

    @Test
    public void pieChartGivesEachSliceItsShare() throws Exception {
        page.load("TEPieChartEmbed", "width: 200; height: 200;", "", "");
        page.js("e.setParam('options', {showCenter: 'false', showTitle: 'false'});"
                + "e.setParam('data', [{color: '#ff0000', title: 'A', value: '1'}, {color: '#0000ff', title: 'B', value: '3'}])");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // Values 1 and 3 make blue three times red; red's slice lies right of and below the centre
        // (100, 100).
        assertEquals(3.0, blue[2] / red[2], 0.2);
        assertTrue(red[0] > 100 && red[1] > 100);
        // The pie embed is a ViewGroup with two child views.
        assertEquals(2, ((ViewGroup) page.view).getChildCount());
    }

    @Test
    public void pieFromArraysKeepsTheShortestArraysSlices() throws Exception {
        page.load("TEPieWithLabelChartEmbed", "width: 200; height: 200;", "", "");
        // Only two names are given against three values and colours, so only slices A and B of
        // value 1 each are drawn and green never appears.
        page.js("e.setParam('options', {showCenter: 'false', showTitle: 'false'});"
                + "e.setParam('data', {nameArray: ['A', 'B'], valueArray: [1, 1, 2], colorArray: ['#ff0000', '#0000ff', '#00ff00']})");
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        assertEquals(1.0, blue[2] / red[2], 0.1);
        assertEquals(0, count(b, GREEN));
        // Both equal slices lie at or below y 99, red right of x 100 and blue left of it.
        assertTrue(red[3] >= 99 && blue[3] >= 99);
        assertTrue(red[0] > 100 && blue[0] < 100);
    }

    @Test
    public void pileBarChartStacksTheLayers() throws Exception {
        page.load("TEPileBarChartEmbed", "width: 300; height: 200;", "", "");
        // The view is laid out again before the data comes, and once more after it on the line
        // further down.
        page.view.requestLayout(); // laid out again before the data comes
        idle(50);
        page.js("e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#ff0000', data: [10, 20]}, {color: '#0000ff', data: [10, 10]}]})");
        page.view.requestLayout();
        idle(50);
        Bitmap b = page.draw();
        float[] red = stats(b, RED), blue = stats(b, BLUE);
        // Red layers total 10 + 20 = 30 and blue 10 + 10 = 20, so red covers 1.5 times blue, and
        // blue, stacked on top, has the smaller mean y.
        assertEquals(1.5, red[2] / blue[2], 0.1);
        assertTrue(blue[1] < red[1]);
    }

    @Test
    public void randomSeriesMixesTheValueDigitsWithFillers() throws Exception {
        page.load("TERandomSeries", "width: 300; height: 40;", "", "");
        // maxLength 6 with a 3-digit value leaves 3 places for filler digits in ranColor.
        page.js("e.setParam('data', {value: '123', valueColor: '#ff0000', ranColor: '#0000ff', maxLength: '6', textSize: '10'})");
        LinearLayout row = (LinearLayout) ((ViewGroup) page.view).getChildAt(0);
        assertEquals(6, row.getChildCount());
        StringBuilder value = new StringBuilder();
        int fillers = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView digit = (TextView) row.getChildAt(i);
            // Digits in valueColor, read in view order, spell the value, and blue single digits
            // count as fillers.
            if (digit.getCurrentTextColor() == RED) value.append(digit.getText());
            else if (digit.getCurrentTextColor() == BLUE && digit.getText().toString().matches("[0-9]")) fillers++;
        }
        assertEquals("123", value.toString());
        assertEquals(3, fillers);
    }

    @Test
    public void firstLineChartShowsTheTappedValueInItsMarker() throws Exception {
        // Param names here begin with capitals, unlike the other embeds; Animation 0 draws the
        // data at once, and the two titles prefix the marker's lines.
        page.load("TETheFiresLineChart", "width: 300; height: 200;",
                "<param name=\"Animation\" value=\"0\"/><param name=\"MarkTitle1\" value=\"Value: \"/>"
                        + "<param name=\"MarkTitle2\" value=\"Day: \"/>", "");
        page.js("e.setParam('data', {isZeroStart: 'true', mainValue: [{key: 'Mon', value: '5'}, {key: 'Tue', value: '8'}]})");
        LineChart chart = (LineChart) ((ViewGroup) page.view).getChildAt(0);
        // Drawn once before the touch, so the touch at x 290 (near the right edge) falls on the
        // last entry, Tue with value 8.
        EmbedPage.draw(chart);
        EmbedPage.touch(chart, MotionEvent.ACTION_DOWN, 290, 100);
        EmbedPage.touch(chart, MotionEvent.ACTION_UP, 290, 100);
        EmbedPage.draw(chart);
        // The marker view is read through reflection from LineChart's declared field markerView.
        Field marker = LineChart.class.getDeclaredField("markerView");
        marker.setAccessible(true);
        View markerView = (View) marker.get(chart);
        assertEquals("Value: 8.0", ((TextView) markerView.findViewById(cn.valbetor.embed.tepiechartembed.R.id.tvContent)).getText().toString());
        assertEquals("Day: Tue", ((TextView) markerView.findViewById(cn.valbetor.embed.tepiechartembed.R.id.tvContent1)).getText().toString());
    }
}
