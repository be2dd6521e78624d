/*
 * Loads chart embeds into an EmbedPage, gives them options and data through script calls to
 * setParam, draws the view to a bitmap and checks the pixels with count and stats. Most tests
 * share the page field, which JUnit builds anew for each test method.
 * pieCentresKeepTheirSizeWhenLaterOptionsLeaveItOut instead builds its own page for each chart
 * class. Charts are given pure red, blue and green so that pixel counts can tell one series or
 * part from another. The countdown test pauses the choreographer, and the @After method unpauses
 * it.
 */
package cn.valbetor.embed;

import static cn.valbetor.embed.EmbedPage.count;
import static cn.valbetor.embed.EmbedPage.idle;
import static cn.valbetor.embed.EmbedPage.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import cn.valbetor.embed.tepiechartembed.TEPieChartEmbed;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

/**
 * Rules the chart embeds rest on, and the harmless mistakes in their input that they check for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartEmbedRulesTest {

    /**
     * Exact colour values, so count and stats find only pixels of the colour the test gave a
     * series.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    private final EmbedPage page = new EmbedPage();

    @After
    public void framesAsUsual() {
        // Undoes the pause set in aNewCountdownDurationRestartsTheCount, so the next test's frames
        // run as usual.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void theEmbedListNamesTheClassesAndAnUnknownClassidMakesNoView() throws Exception {
        // Each embed gets a 50 by 50 box, so all three have room for a view.
        page.t.write("e/e.css", "#a { width: 50; height: 50; } #b { width: 50; height: 50; } #c { width: 50; height: 50; }");
        // The same chart named by its short class name and by its full name, and a classid that
        // matches no class.
        page.t.load("e/e.tml", "<tml><head><style href=\"e.css\"/></head><body>"
                + "<embed id=\"a\" classid=\"TEPieChartEmbed\"/><embed id=\"b\" classid=\"cn.valbetor.embed.tepiechartembed.TEPieChartEmbed\"/>"
                + "<embed id=\"c\" classid=\"NoSuchChart\"/></body></tml>");
        // The short and the full name both lead to TEPieChartEmbed.
        assertTrue(renderable("a") instanceof TEPieChartEmbed);
        assertTrue(renderable("b") instanceof TEPieChartEmbed);
        // The unknown classid leaves the element with no renderable, and loading the page does not
        // fail.
        assertNull(renderable("c"));
    }

    /**
     * Finds the element in the current document and returns the object built for its embed.
     */
    private Object renderable(String id) {
        return ((TmlElement) page.t.tiny.getTinyContext().getCurDocument().getElementById(id)).getRenderable();
    }

    @Test
    public void progressKeepsItsDurationWhenTheTextIsNoNumberAndDrawsNothingBeforeData() throws Exception {
        // "soon" is no number for duration; the chart is expected to keep its own duration.
        page.load("TEProgressChart2", "width: 200; height: 20;", "<param name=\"duration\" value=\"soon\"/>", "");
        Bitmap empty = page.draw();
        // Before any data arrives, neither of these two colours is drawn.
        assertEquals(0, count(empty, Color.parseColor("#43CD80")) + count(empty, Color.parseColor("#4F94CD")));
        page.js("e.setParam('options', {progressColor: '#ff0000', backgroundColor: '#0000ff'}); e.setParam('data', {value: '100'})");
        // 2.1 seconds of idle time let the bar run to its value of 100.
        idle(2100);
        // A bar at 100 covers the blue background fully, so not one blue pixel may be left.
        assertEquals(0, count(page.draw(), BLUE));
    }

    @Test
    public void barChartReadsAnEmptyValueAsZeroAndDropsThousandsCommas() throws Exception {
        page.load("TEBarChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{data: [{title: 'A', value: '1,000', color: '#ff0000'}, {title: 'B', value: '', color: '#0000ff'},"
                + " {title: 'C', value: '500', color: '#00ff00'}]}])");
        Bitmap b = page.draw();
        // "1,000" is read as 1000, so the red bar has twice the area of the green bar at 500,
        // within 0.1.
        assertEquals(2.0, count(b, RED) / (float) count(b, GREEN), 0.1);
        // B's empty value counts as 0, so its blue bar has no height.
        assertEquals(0, count(b, BLUE));
    }

    @Test
    public void barChart2CountsAMissingValueAsZero() throws Exception {
        page.load("TEBarChartEmbed2", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{barColor: '#ff0000', data: [{title: 'A', value: '10'}, {title: 'B'}]}])");
        // B has no value key at all.
        float[] red = stats(page.draw(), RED);
        // The red series must still draw and must pass the bounds set on stats for red.
        assertTrue(red[2] > 0 && red[0] < 150);
        // a first series without values still lets the next one draw
        page.js("e.setParam('data', [{barColor: '#ff0000', data: []}, {barColor: '#0000ff', data: [{title: 'A', value: '10'}]}])");
        assertTrue(count(page.draw(), BLUE) > 0);
    }

    @Test
    public void circleDataWithoutSomeKeysKeepsTheirEarlierValues() throws Exception {
        page.load("TECircleChartEmbed", "width: 200; height: 200;",
                "<param name=\"animation\" value=\"false\"/><param name=\"circleColor\" value=\"#00ff00\"/>"
                        + "<param name=\"maxValue\" value=\"80\"/><param name=\"text\" value=\"\"/>", "");
        page.js("e.setParam('options', {arcColor: '#ff0000', circleWidth: '10', arcWidth: '10'}); e.setParam('data', {value: '60'})");
        Bitmap b = page.draw();
        // maxValue 80 and value 60 give an arc over 60/80 = 0.75 of the ring. Arc and circle are
        // both 10 wide, so red over red plus green is about 0.75, within 0.03. circleColor and
        // maxValue come only from the params.
        assertEquals(0.75, count(b, RED) / (float) (count(b, RED) + count(b, GREEN)), 0.03);
    }

    @Test
    public void cobwebAppliesWhatItReadBeforeABadNumber() throws Exception {
        page.load("TECobWebChartEmbed", "width: 300; height: 300;", "", "");
        // The coveredcolor read before the bad maxValue "lots" is still applied, so green shows.
        page.js("e.setParam('data', {coveredcolor: ['#00ff00'], maxValue: 'lots', iscovered: 'true'})");
        assertTrue(count(page.draw(), GREEN) > 0);
    }

    @Test
    public void combinedChartOptionsKeepTheKeysTheyLeaveOut() throws Exception {
        page.load("TECombinaChartEmbed", "width: 300; height: 200;", "", "");
        // The second options call leaves out valueTextColor, so the green from the first call must
        // still be used.
        page.js("e.setParam('options', {valueTextColor: '#00ff00'}); e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#0000ff', front: 'false', data: [40, 40]},"
                + " {color: '#ff0000', front: 'true', data: [20, 30]}]})");
        assertTrue(count(page.draw(), GREEN) > 0);
    }

    @Test
    public void combinedChartWithOneBarSeriesDrawsItsBars() throws Exception {
        page.load("TECombinaChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#0000ff', front: 'false', data: [40, 40]}]})");
        // A single series in barData must still draw its blue bars.
        assertTrue(count(page.draw(), BLUE) > 0);
    }

    @Test
    public void aNewCountdownDurationRestartsTheCount() throws Exception {
        page.load("TECountdownEmbed", "width: 100; height: 100;", "", "");
        // Frames stay paused while idle moves the clock, so the count follows the clock alone.
        ShadowChoreographer.setPaused(true);
        // log is a script array that collects each count the embed sends.
        page.js("e.addEventListener('count', function (s) { log.push(s); }); e.setParam('duration', '3000')");
        idle(1450);
        page.js("e.setParam('options', {duration: '2000'})");
        idle(2500);
        // Traced: 3 at the start, 2 after one second, 2 again when the new 2000 ms duration
        // arrives at 1450 ms, then 1 and 0 over the next two seconds.
        assertEquals("3,2,2,1,0", page.js("log.join(',')"));
    }

    @Test
    public void dashboardWithoutHeightTakesItFromItsWidth() throws Exception {
        page.load("TEDashboardEmbed", "width: 300;", "", "");
        // Width 300 and no height: 150 + (int) (150 / √3) = 150 + 86 = 236 pixels high.
        assertEquals(150 + (int) (150 / Math.sqrt(3)), page.view.getHeight());
        // no options and no title: it still draws its arc
        assertTrue(count(page.draw(), Color.WHITE) > 0);
    }

    @Test
    public void incomeSelectionFromScriptSendsSelectAndAnIndexOutsideClearsIt() throws Exception {
        page.load("TEIncomeChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.addEventListener('select', function (i, o) { log.push(i + '|' + o.value); });"
                + "e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {barColor: {barColor1: '#ff0000', barColor2: '#0000ff', barColorH: '#00ff00'},"
                + " barData: [{time: '2020-01', value: '30'}, {time: '2020-02', value: '12.5'}]});"
                + "e.setParam('selected', '1')");
        // Selecting index 1 sends one select event, with the value 12.5 written with two decimals.
        assertEquals("1|12.50", page.js("log.join(',')"));
        // The selected bar takes barColorH, green.
        assertTrue(count(page.draw(), GREEN) > 0);
        page.js("e.setParam('selected', '7')");
        // Index 7 is outside the two bars, so no further select event is sent.
        assertEquals("1|12.50", page.js("log.join(',')"));
        // The selection is cleared, so no bar is green any more.
        assertEquals(0, count(page.draw(), GREEN));
    }

    @Test
    public void lineChartPutsAPointWithoutYValueOnTheAxis() throws Exception {
        page.load("TELineChartEmbed", "width: 300; height: 300;", "", "");
        page.js("e.setParam('options', {animation: 'false', showValue: 'false', showUnit: 'false'});"
                + "e.setParam('data', [{lineColor: '#0000ff', circleColor: '#ff0000', circleSize: '6',"
                + " data: [{xValue: 'a', yValue: '10'}, {xValue: 'b'}]}])");
        // Keeps only the right half, 150 of the 300 pixels, where point b is drawn.
        Bitmap right = Bitmap.createBitmap(page.draw(), 150, 0, 150, 300);
        // B has no yValue, so its red circle sits at the axis: stats for red is expected at 300 -
        // 300/15 = 280, within 2.
        assertEquals(300 - 300 / 15f, stats(right, RED)[1], 2);
    }

    @Test
    public void pieSliceWithoutColourIsRed() throws Exception {
        page.load("TEPieChartEmbed", "width: 200; height: 200;", "", "");
        page.js("e.setParam('options', {showCenter: 'false', showTitle: 'false'});"
                + "e.setParam('data', [{value: '1'}, {color: '#0000ff', value: '1'}])");
        Bitmap b = page.draw();
        // The first slice has no colour and is drawn red, and both values are 1, so red and blue
        // cover about equal areas.
        assertEquals(1.0, count(b, RED) / (float) count(b, BLUE), 0.1);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pieCentresKeepTheirSizeWhenLaterOptionsLeaveItOut() throws Exception {
        String[] pies = {"TEPieChartEmbed", "TEPieWithLabelChartEmbed"};
        String[] data = {"[{color: '#ff0000', value: '1'}]", "{nameArray: ['A'], valueArray: [1], colorArray: ['#ff0000']}"};
        for (int i = 0; i < pies.length; i++) {
            EmbedPage pie = new EmbedPage();
            pie.load(pies[i], "width: 200; height: 200;", "", "");
            // centerRadius 20 and a green centre.
            pie.js("e.setParam('options', {showTitle: 'false', centerTitle: '', centerColor: '#00ff00', centerRadius: '20', animation: 'false'});"
                    + "e.setParam('data', " + data[i] + ")");
            int centre = count(pie.draw(), GREEN);
            assertTrue(pies[i], centre > 0);
            // These options leave out centerRadius and centerColor.
            pie.js("e.setParam('options', {showTitle: 'false', animation: 'false'})");
            // The green centre keeps its area within 5%.
            assertEquals(pies[i], centre, count(pie.draw(), GREEN), centre * 0.05);
        }
    }

    @Test
    public void pileBarStackStaysWhenThePageLaysOutAgain() throws Exception {
        page.load("TEPileBarChartEmbed", "width: 300; height: 200;", "", "");
        page.js("e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#ff0000', data: [10, 20]}, {color: '#0000ff', data: [10, 10]}]})");
        // Three rounds of layout, each followed by idle time, must not stack the layers again.
        page.view.requestLayout();
        idle(50);
        float first = count(page.draw(), BLUE);
        page.view.requestLayout();
        idle(50);
        page.view.requestLayout();
        idle(50);
        // The blue layer's area stays within 2% of the first draw.
        assertEquals(first, count(page.draw(), BLUE), first * 0.02);
    }

    @Test
    public void pileBarStacksALaterLayerWithFewerValues() throws Exception {
        page.load("TEPileBarChartEmbed", "width: 300; height: 200;", "", "");
        // The blue layer has one value against the red layer's two.
        page.js("e.setParam('options', {animation: 'false'});"
                + "e.setParam('data', {title: ['A', 'B'], barData: [{color: '#ff0000', data: [10, 20]}, {color: '#0000ff', data: [10]}]})");
        page.view.requestLayout();
        idle(50);
        // The shorter layer is still stacked and drawn.
        assertTrue(count(page.draw(), BLUE) > 0);
    }

    @Test
    public void randomSeriesAddsNoFillersWhenMaxLengthIsNotLonger() throws Exception {
        page.load("TERandomSeries", "width: 300; height: 40;", "", "");
        // The value has five digits and maxLength is 3, so no filler digits in ranColor are added.
        page.js("e.setParam('data', {value: '12345', valueColor: '#ff0000', ranColor: '#0000ff', maxLength: '3', textSize: '10'})");
        LinearLayout row = (LinearLayout) ((ViewGroup) page.view).getChildAt(0);
        // One TextView for each digit of "12345".
        assertEquals(5, row.getChildCount());
        for (int i = 0; i < 5; i++) {
            // Every digit shows in valueColor; a filler would show in blue.
            assertEquals(RED, ((TextView) row.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void firstLineChartFillsEmptyColoursWithTheValueTextColour() throws Exception {
        page.load("TETheFiresLineChart", "width: 300; height: 200;",
                "<param name=\"Animation\" value=\"0\"/><param name=\"ValueTextColor\" value=\"#00ff00\"/>"
                        + "<param name=\"CircleColor1\" value=\"\"/><param name=\"BackgroundColor\" value=\"#000000\"/>", "");
        page.js("e.setParam('data', {isZeroStart: 'true', mainValue: [{key: 'Mon', value: '5'}, {key: 'Tue', value: '8'}]})");
        assertTrue(count(page.draw(), GREEN) > 0);
    }
}
