/*
 * Draws a combined chart in an embed view: grouped bars per category against a left value axis,
 * and a line of ratios between the first two bar series against a right percent axis. Input
 * arrives through the two setParam methods, either as script objects or as key/value strings. A
 * "data" call replaces the labels and series and requests layout, and onLayout then runs
 * initMeasure to derive axis labels, tick steps, plot edges, bar geometry and the scroll range.
 * dispatchDraw clamps the scroll offset and paints every part in a fixed order. Drags change
 * leftMoving, and after release a background Runnable keeps shrinking that change; currentXY
 * scales every height and is animated from 0 to 1 when animation is on.
 */
package cn.valbetor.embed.tecombinachartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.List;

/**
 * All geometry fields are written by initMeasure and read by every draw method, so they hold real
 * values only after a layout pass with at least one bar series.
 */
public class TECombinaChartEmbed extends Embed {

    /**
     * Pixel y of the top of the plot area; the y axis lines and the unit label start here, and the
     * ticks are spread between it and yOriginBottom.
     */
    private float yOriginTop = tool.getNativeSize(30f); // y原点的值
    private float width;
    private float height;
    private float padding = tool.getNativeSize(5f); // 文字和坐标轴的间隔
    private float axisWidth = tool.getNativeSize(1f); // 坐标轴宽度
    private String axisColor = "#b6b2b2"; // 坐标轴颜色
    /**
     * Starts as a raw pixel size, while sizes set through options or setParam pass through
     * tool.getNativeSize first.
     */
    private float axisTestSize = 24;

    private float lineWidth = tool.getNativeSize(2f);
    private String lineColor = "#2ac8c2";
    private float lineTestSize = 30; // 折线图文字大小

    private String backgroundColor = "#ffffff";

    /**
     * Baseline of the bars and the x axis: the view height minus the tallest x label and two
     * paddings.
     */
    private float yOriginBottom; // 横坐标y值
    /**
     * Width of one category slot, which holds one group of bars.
     */
    private float eachXWidth; // 初始化横轴坐标大小
    /**
     * Pixel height of one tick step on both y axes.
     */
    private float eachYWidth;

    private Paint linePaint;
    private Paint barPaint;
    private Paint borderPaint;
    private Paint axisPaint = new Paint();
    private TextPaint textPaint;
    /**
     * Whenever this is non-null, drawBottomAxis wraps every x label, not just the widest one.
     */
    private StaticLayout staticLayout;
    /**
     * Height factor from 0 to 1 applied to bars, bar values and line points; without animation it
     * is set to 1.
     */
    private float currentXY = 1f;
    /**
     * Number of ticks on both y axes; standard divides the value range by it, and each label array
     * gets this many entries.
     */
    private int gap = 6; // 坐标轴间隔个数
    private Path linePath;
    /**
     * Left edge of the plot area, inset by the widest left label plus two paddings; xOriginR is
     * the same inset taken from the right.
     */
    private float xOriginL;
    private float xOriginR;
    /**
     * The *Setting fields keep the configured values, where 0 means automatic; space and barWidth
     * are working copies that initMeasure derives from them on each layout.
     */
    private float space;
    private float spaceSetting;
    private float barWidth;
    private float barWidthSetting;
    /**
     * Raw screen x of the previous touch event, used to get the per-event drag distance.
     */
    private float lastPointX;
    /**
     * Horizontal scroll offset in pixels, subtracted from the x of bars, points, x ticks and x
     * labels; checkTheLeftMoving keeps it within 0 to maxRight - minRight.
     */
    private float leftMoving;
    /**
     * maxRight is where the content would end and minRight is the visible right edge; their
     * difference is the scroll range, which is 0 when every category fits.
     */
    private float maxRight;
    private float minRight;
    /**
     * Fraction of a bar width by which neighbouring series overlap: 0 puts them side by side and 1
     * draws them on the same spot, so two series take (2 - coverDec) bar widths.
     */
    private float coverDec; // 柱子遮盖

    private boolean animation;
    private String barTxtColor;
    private boolean hasY1 = false;
    private boolean hasY2 = false;
    /**
     * True draws short tick stubs at both y axes; false draws grid lines across the whole plot.
     */
    private boolean noFullScaleY = true;
    private String unit;
    private long duration = 2000;

    /**
     * Series in drawing order: index 0 is drawn first and sits at the right of each group, and
     * each later index is drawn over it, shifted left.
     */
    List<Bar> barList = new ArrayList<>();

    /**
     * Initial category labels and axis labels; setParam and initMeasure replace them.
     */
    String[] coordinateX = {"经济利润年累计", "各项贷款年日均", "各项存款年日均", "不良贷款降压"};
    String[] coordinateY = {"10", "20", "30", "40"};
    String[] coordinateY2 = {"25%", "50%", "75%", "100%"};
    /**
     * Value represented by one tick on the left axis; yStep2 is the percent represented by one
     * tick on the right axis.
     */
    private float yStep = Float.parseFloat(coordinateY[0]);
    private float yStep2 = Float.parseFloat(coordinateY2[0].replace("%", ""));
    /**
     * Ratio between the first two series for each category; 0.6 is plotted and labelled as 60%.
     */
    float[] percent = {0.6f, 0.5f, 0.7f, 1.0f};


    class Bar{ // 一个Bar相当于一类柱子，数据data是Y轴的数据
        String barColor = "#ff0000";
        /**
         * Compared with the text "true" and "false" in initPercent to decide which of the first
         * two series is drawn on top.
         */
        String barFront = "true";
        float[] data = {14, 22, 46, 31};
    }


    /**
     * Creates the paints and the path once; the colors and sizes that options can change are
     * applied again while drawing.
     */
    public TECombinaChartEmbed(Context context, TmlElement element) {
        super(context, element);
        axisPaint.setStrokeWidth(axisWidth);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setTextSize(axisTestSize);
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);

        linePath = new Path();

        borderPaint = new Paint();
        // This fill paints the background and the two side covers.
        borderPaint.setColor(Color.parseColor(backgroundColor));
        borderPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured size is kept here because initMeasure needs it for plot edges and baseline.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        initMeasure();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Clamping happens before any drawing so that every part uses the same offset.
        checkTheLeftMoving();

        borderPaint.setColor(Color.parseColor(backgroundColor));
        canvas.drawRect(0, 0, width, height, borderPaint);

        // 画参照线即x轴
        axisPaint.setColor(Color.parseColor(axisColor));
        canvas.drawLine(xOriginL, yOriginBottom, xOriginR, yOriginBottom, axisPaint);
        // Bars are drawn before the line so that the ratio line and its labels appear over them.
        drawScale(canvas);

        // 画柱形
        drawBars(canvas);

        //画点和线
        drawLines(canvas);
        if (barTxtColor != null)
            drawBarText(canvas);

        //画X轴坐标
        drawBottomAxis(canvas);

        // y轴
        if(hasY1) canvas.drawLine(xOriginL, yOriginBottom, xOriginL, yOriginTop, axisPaint);
        if(hasY2) canvas.drawLine(xOriginR, yOriginBottom, xOriginR, yOriginTop, axisPaint);

        // 遮盖Y轴刻度
        canvas.drawRect(0, 0, xOriginL, height, borderPaint);
        // Scrolled bars, ticks and labels can spill past the plot edges; these background
        // rectangles paint over both margins so that the y labels drawn next sit on a clear strip.
        canvas.drawRect(xOriginR, 0, width, height, borderPaint);

        //画Y轴坐标
        drawLeftYAxis(canvas);
        // The y labels are drawn last, on top of the covers, and are never scrolled.
        drawRightYAxis(canvas);


    }

    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);
        // Each "data" call that carries "barData" replaces the bar series held in barList.
        if (key.equals("data")) {
            // value must be a V8Object here; title and barData are both optional.
            V8Object v8data = (V8Object) value;
            if (v8data.contains("title")) {
                V8Array title = v8data.getArray("title");
                // The number of titles sets the number of slots, independently of how many values
                // each series has.
                coordinateX = new String[title.length()];
                for (int i = 0; i < title.length(); i++) {
                    coordinateX[i] = title.getString(i);
                }
            }

            if (v8data.contains("barData")) {
                V8Array barChartData = v8data.getArray("barData");
                barList.clear();
                for (int i = 0; i < barChartData.length(); i++){
                    Bar bar = new Bar();
                    // color and front are read as strings; front is only recognised as "true" or
                    // "false".
                    bar.barColor = barChartData.getObject(i).getString("color");
                    bar.barFront = barChartData.getObject(i).getString("front");
                    V8Array array = barChartData.getObject(i).getArray("data");
                    bar.data = new float[array.length()];
                    for (int j = 0; j < array.length(); j++) {
                        // Script numbers arrive as doubles and are narrowed to float.
                        bar.data[j] = (float) array.getDouble(j);
                    }
                    barList.add(bar);
                }

            }

            // Requesting layout makes onLayout run initMeasure, so scales are recomputed from the
            // new data before the next draw.
            requestLayout();

            // 动画效果
            if (animation) {
                // Each data update restarts the grow-in from 0; without animation the heights are
                // shown at full size at once.
                animation();
            } else {
                currentXY = 1f;
            }

        } else if (key.equals("options")) {

            V8Object options = (V8Object) value;


            // Every option falls back to its current value when its key is absent; values arrive
            // as strings and are parsed.
            animation = options.contains("animation") ?
                    Boolean.parseBoolean(options.getString("animation")) :
                    animation;

            duration = options.contains("duration") ?
                    Long.parseLong(options.getString("duration")) : duration;

            unit = options.contains("unit") ? options.getString("unit") : unit;

            lineColor = options.contains("valueTextColor") ? options.getString("valueTextColor") : lineColor;

            // Text sizes go through Integer.parseInt, so they must be whole numbers.
            lineTestSize = options.contains("valueTextSize") ? tool.getNativeSize(Integer.parseInt(options.getString("valueTextSize"))) : lineTestSize;

            axisColor = options.contains("axisColor") ? options.getString("axisColor") : axisColor;

            axisTestSize = options.contains("axisTestSize") ? tool.getNativeSize(Integer.parseInt(options.getString("axisTestSize"))) : axisTestSize;

            // 计算组件大小的值
            space = spaceSetting = options.contains("spacing") ? tool.getNativeSize(Float.parseFloat(options.getString("spacing"))) : spaceSetting;
            // Both the working and the stored value are written, and initMeasure starts from the
            // stored one on each layout.
            barWidth = barWidthSetting = options.contains("barWidth") ? tool.getNativeSize(Float.parseFloat(options.getString("barWidth"))) : barWidthSetting;

            // 这些是Y轴的状态
            hasY1 = options.contains("yLeft") ? Boolean.parseBoolean(options.getString("yLeft")) : hasY1;
            hasY2 = options.contains("yRight") ? Boolean.parseBoolean(options.getString("yRight")) : hasY2;
            noFullScaleY = options.contains("noBackgroundScale") ?
                    Boolean.parseBoolean(options.getString("noBackgroundScale")) : noFullScaleY;
            gap = options.contains("scaleNum") ? Integer.parseInt(options.getString("scaleNum")) : gap;
            coverDec = options.contains("coverDecimals") ? Float.parseFloat(options.getString("coverDecimals")) : coverDec;

            backgroundColor = options.contains("backgroundColor") ? options.getString("backgroundColor") : backgroundColor;

            // Unlike the other options, an absent barValueColor resets this to null, which turns
            // the bar value labels off.
            barTxtColor = options.contains("barValueColor") ? options.getString("barValueColor") : null;

        }
    }

    /**
     * Takes the same keys as the "options" object, one at a time; here an absent barValueColor
     * leaves the current color unchanged.
     */
    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        if (key.equals("animation")) {
            animation = Boolean.parseBoolean(value);
        } else if (key.equals("duration")) {
            duration = Long.parseLong(value);
        } else if (key.equals("unit")) {
            unit = value;
        } else if (key.equals("valueTextColor")) {
            lineColor = value;
        } else if (key.equals("valueTextSize")) {
            lineTestSize = tool.getNativeSize(Integer.parseInt(value));
        } else if (key.equals("axisColor")) {
            axisColor = value;
        } else if (key.equals("axisTestSize")) {
            axisTestSize = tool.getNativeSize(Integer.parseInt(value));
        } else if (key.equals("spacing")) {
            space = spaceSetting = tool.getNativeSize(Float.parseFloat(value));
        } else if (key.equals("barWidth")) {
            barWidth = barWidthSetting = tool.getNativeSize(Float.parseFloat(value));
        } else if (key.equals("yLeft")) {
            hasY1 = Boolean.parseBoolean(value);
        }else if (key.equals("yRight")) {
            hasY2 = Boolean.parseBoolean(value);
        } else if (key.equals("noBackgroundScale")) {
            noFullScaleY = Boolean.parseBoolean(value);
        } else if (key.equals("scaleNum")) {
            gap = Integer.parseInt(value);
        } else if (key.equals("coverDecimals")) {
            coverDec = Float.parseFloat(value);
        } else if (key.equals("backgroundColor")) {
            backgroundColor = value;
        } else if (key.equals("barValueColor")) {
            barTxtColor = value;
        }

    }

    /**
     * Each step uses the previous one's results: ratios and label sets, then plot edges from label
     * widths, then bar geometry, then the baseline from the x label height, then tick height.
     */
    private void initMeasure() {

        // With no bars, no geometry is computed and the fields keep their defaults. With one bar
        // initPercent has nothing to compare, so no ratio line is drawn.
        if (barList.size() == 0)
            return;


        // Must run first, because it may swap series 0 and 1 and it fills percent for
        // initCoordinateY2.
        initPercent(); // 算百分比的数字

        initCoordinateY();

        initCoordinateY2();

        // The text size is set before any measuring, since getTextRect uses the paint's current
        // size.
        textPaint.setTextSize(axisTestSize);

        // 计算y轴最大空距
        int yMaxIndex = 0;
        // The longest label is picked by character count and then measured; for a 30 px wide label
        // and 5 px padding, xOriginL is 40.
        for (int i = 0; i < coordinateY.length; i++) {
            if(coordinateY[i].length() > coordinateY[yMaxIndex].length()){
                yMaxIndex = i;
            }
        }
        xOriginL = getTextRect(coordinateY[yMaxIndex], textPaint).width() + padding * 2;

        // 计算y2轴最大空距
        int y2MaxIndex = 0;
        for (int i = 0; i < coordinateY2.length; i++) {
            if(coordinateY2[i].length() > coordinateY2[y2MaxIndex].length()){
                y2MaxIndex = i;
            }
        }
        xOriginR = width - (getTextRect(coordinateY2[y2MaxIndex], textPaint).width() + padding * 2);

        // 设置默认间距
        barWidth = barWidthSetting;
        space = spaceSetting;
        // Automatic width: each slot is an equal share of the plot, space defaults to a sixth of
        // it, and barWidth solves slot = space + (2 - coverDec) * barWidth; with a 600 px plot, 4
        // categories and coverDec 0 this gives slot 150, space 25 and barWidth 62.5.
        if (barWidth == 0) {
            eachXWidth = (xOriginR - xOriginL) / coordinateX.length;
            space = space == 0 ? eachXWidth / 6 : space;
            barWidth = (eachXWidth - space) / (2 - coverDec);

            // Everything fits, so the scroll range is zero.
            minRight = maxRight = xOriginR;
        } else {
            // Fixed width: when no spacing is set, the sixth is taken from eachXWidth as left by
            // the previous layout.
            space = space == 0 ? eachXWidth / 6 : space;
            // barWidth 40, coverDec 0.5 and space 20 give a slot of 80.
            eachXWidth = space + (2 - coverDec) * barWidth;

            // The content end uses the value count of the last series plus half a space; with
            // xOriginL 40, slot 80, 10 values and space 20, maxRight is 850.
            maxRight = xOriginL + eachXWidth * barList.get(barList.size() - 1).data.length + space / 2;
            minRight = xOriginR;
            // If the fixed-width content does not reach the right edge, the layout falls back to
            // the automatic fill and drops the scroll range.
            if (maxRight <= xOriginR) {
                eachXWidth = (xOriginR - xOriginL) / coordinateX.length;
                space = space == 0 ? eachXWidth / 6 : space;
                barWidth = (eachXWidth - space) / (2 - coverDec);

                minRight = maxRight = xOriginR;
            }
        }

        // 计算x轴距离
        int maxXIndex = 0;
        for (int i = 0; i < coordinateX.length; i++) {
                if(coordinateX[i].length() > coordinateX[maxXIndex].length())
                    maxXIndex = i;
            }

        // A label wider than a slot minus its spacing is wrapped into that width, and the wrapped
        // height sets the bottom margin.
        if (getTextRect(coordinateX[maxXIndex], textPaint).width() > eachXWidth - space) {
            staticLayout = new StaticLayout(coordinateX[maxXIndex],
                    textPaint, (int) (eachXWidth - space),
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            yOriginBottom = height - staticLayout.getHeight() - padding * 2;
        } else {
            yOriginBottom = height - getTextRect(coordinateX[maxXIndex], textPaint).height() - padding * 2;
        }


        // With yOriginBottom 500, yOriginTop 30 and four labels, each tick is 117.5 px high.
        eachYWidth = (yOriginBottom - yOriginTop) / coordinateY.length;
    }

    /**
     * For each index of series 0, takes the ratio of the first two series: if series 0 is front
     * "true" and series 1 is "false", the ratio is series 0 over series 1 and the two are swapped,
     * so later indices see the same order again; otherwise it is series 1 over series 0. With
     * fewer than two series no ratios are made. Series 1 must have at least as many values as
     * series 0.
     */
    private void initPercent() {
        percent = new float[barList.size() < 2 ? 0 : barList.get(0).data.length];

        for(int i=0; i<percent.length; i++){
            Bar bar1 = barList.get(0);
            Bar bar2 = barList.get(1);

            float b1 = bar1.data[i];
            float b2 = bar2.data[i];

            // Front 14 over back 20 gives 0.7, and the swap moves the front series to index 1 so
            // that it is drawn later, on top.
            if(bar1.barFront.equals("true") && bar2.barFront.equals("false")){
                percent[i] = b1 / b2;
                barList.set(0, bar2);
                barList.set(1, bar1);

            }else{
                percent[i] = b2 / b1;
            }
        }
    }

    /**
     * With ratios 0.7 maximum and 0.5 minimum and gap 4, standard(70, 50, 4) returns 70; the
     * labels become 17%, 35%, 52% and 70%, and yStep2 is 17.5.
     */
    private void initCoordinateY2() {
        if(percent == null || percent.length == 0)
            return;

        int max = 0;
        int min = 0;
        for (int i=0; i< percent.length; i++) {
            if(percent[i] > percent[max]){
                max = i;
            }
            if(percent[i] < percent[min]){
                min = i;
            }
        }

        // The percentages are turned into whole numbers (0.75 -> 75) before the scale is rounded.
        // If max <= min and max is not above 0, standard returns 0 and every label reads
        // "0%".
        double number = standard((int) (percent[max] * 100), (int) (percent[min] * 100), gap);

        coordinateY2 = new String[gap];
        for (int i = 0; i < coordinateY2.length; i++) {
            // Labels are truncated to whole percents, while yStep2 keeps the fraction so that
            // points stay exact.
            coordinateY2[i] = (int) ((i + 1) * number / gap) + "%";
        }
        yStep2 = (float) (number / gap);

    }

    /**
     * Finds the largest and smallest value over all series, lets standard round the top, and
     * labels gap ticks from 0 up to it. With values from 14 to 46 and gap 4, the top is 50, yStep
     * is 12.5 and the labels are 12, 25, 37 and 50.
     */
    private void initCoordinateY() {
        int maxIndex = 0;
        int maxIndex2 = 0;
        int minIndex = 0;
        int minIndex2 = 0;
        for (int j=0; j<barList.size(); j++){
            float[] dataTemp = barList.get(j).data;
            for (int i = 0; i < dataTemp.length; i++) {
                // Strict comparisons keep the first occurrence when values tie.
                if (dataTemp[i] > barList.get(maxIndex).data[maxIndex2]) {
                    maxIndex = j;
                    maxIndex2 = i;
                }

                if (dataTemp[i] < barList.get(minIndex).data[minIndex2]) {
                    minIndex = j;
                    minIndex2 = i;
                }
            }
        }

        double number = standard(barList.get(maxIndex).data[maxIndex2], barList.get(minIndex).data[minIndex2], gap);
        yStep = (float) (number / gap);

        coordinateY = new String[gap];
        for (int i = 0; i < this.coordinateY.length; i++) {
            double temp = (i + 1) * number / gap;

            int num1 = (int) Math.ceil(temp);
            int num2 = (int) Math.floor(temp);
            int num = num1 - num2;

            // Each label is the floor of its tick value.
            coordinateY[i] = String.valueOf(num2);
        }
    }


    /**
     * Plots each ratio at its slot centre, joins the points with one path, and writes the ratio as
     * a percentage, ending barWidth * coverDec left of the slot's right border.
     */
    private void drawLines(Canvas canvas) {

        // This converts a percentage into pixels per unit of ratio. If the tick step is 20 (%),
        // one tick (eachYWidth) stands for a ratio of 0.2. A step of 0 makes this a division by
        // zero.
        float yViewR = eachYWidth / (0.01f * yStep2);

        linePath.reset();
        linePath.incReserve(percent.length);
        linePaint.setColor(Color.parseColor(lineColor));
        textPaint.setColor(Color.parseColor(lineColor));
        textPaint.setTextSize(lineTestSize);
        for (int i = 0; i < percent.length; i++) {
            if (i == 0) {
                // The slot centre is xOriginL + eachXWidth * (i + 1) - eachXWidth / 2, which is
                // 115 for xOriginL 40, slot 150 and i 0.
                linePath.moveTo(xOriginL + eachXWidth * (i + 1) - eachXWidth / 2 - leftMoving, yOriginBottom - percent[i] * yViewR * currentXY);
            } else {
                linePath.lineTo(xOriginL + eachXWidth * (i + 1) - eachXWidth / 2 - leftMoving, yOriginBottom - percent[i] * yViewR * currentXY);
            }

            // 写数字
            float value = percent[i];
            // Truncates to two decimals: 0.12345 becomes 1234 / 100.0, printed as 12.34%.
            String numStr = (int) (value * 10000) / 100.0 + "%";
            Rect rect = getTextRect(numStr, textPaint);
            canvas.drawText(numStr,
                    xOriginL + eachXWidth * (i + 1) - barWidth * coverDec - rect.width() - leftMoving,
                    yOriginBottom - percent[i] * yViewR * currentXY - padding, textPaint);

            canvas.drawPath(linePath, linePaint);

        }
    }


    /**
     * Draws every value of every series as a rectangle rising from yOriginBottom; series j is
     * shifted left by j * barWidth * (1 - coverDec), so two series form a group centred in the
     * slot.
     */
    private void drawBars(Canvas canvas) {
        // Pixels per value unit come from the tick step. A step of 0 gives a division by
        // zero and leaves bars with no valid height.
        float yView = eachYWidth / yStep;

        for(int j = 0; j< barList.size(); j ++){
            Bar bar = barList.get(j);
            float[] dataTemp = new float[bar.data.length];

            for (int i = 0; i < bar.data.length; i++) {
                // Value to pixels: with eachYWidth 117.5 and yStep 12.5 there are 9.4 px per unit,
                // so 46 becomes 432.4 px.
                dataTemp[i] = bar.data[i] * yView;

                float xOrigin = xOriginL;
                float eachXWidth = this.eachXWidth;
                float i1 = i;
                float barWidth = this.barWidth;
                float j1 = j;
                float coverDec = this.coverDec;
                float space = this.space;
                float leftMoving = this.leftMoving;

                barPaint.setColor(Color.parseColor(bar.barColor));
                float yOriginBottom = this.yOriginBottom;

                // With xOriginL 40, slot 150, space 25, barWidth 62.5 and coverDec 0, series 0 at
                // index 0 spans 115 to 177.5 and series 1 spans 52.5 to 115, centred on 115.
                canvas.drawRect(xOrigin + eachXWidth * (i1 + 1) - barWidth - j1 * barWidth * (1 - coverDec) - space / 2 - leftMoving,
                        yOriginBottom - dataTemp[i] * currentXY,
                        xOrigin + eachXWidth * (i1 + 1) - j1 * barWidth * (1 - coverDec) - space / 2 - leftMoving,
                        yOriginBottom, barPaint);
            }
        }

    }

    /**
     * Writes each bar's value, centred over the bar and one padding above its animated top, at the
     * value text size.
     */
    private void drawBarText(Canvas canvas) {
        float yView = eachYWidth / yStep;

        textPaint.setColor(Color.parseColor(barTxtColor));
        textPaint.setTextSize(lineTestSize);

        for (int i = 0; i < this.barList.size(); i++) {
            Bar bar = this.barList.get(i);
            float[] dataTemp = new float[bar.data.length];

            for (int j = 0; j < bar.data.length; j++) {
                dataTemp[j] = bar.data[j] * yView;

                // The cast truncates toward zero, so 46.9 is shown as 46.
                String valueStr = String.valueOf((int) bar.data[j]);

                Rect rect = getTextRect(valueStr, textPaint);

                float xOrigin = xOriginL;
                float eachXWidth = this.eachXWidth;
                float j1 = j + 1;
                float barWidth = this.barWidth;
                float i1 = i;
                float coverDec = this.coverDec;
                float space = this.space;
                float leftMoving = this.leftMoving;

                // The centre of bar i in slot j is its right edge minus half a bar width; half the
                // text width is subtracted to centre the label.
                canvas.drawText(valueStr,
                        xOrigin + eachXWidth * j1 - barWidth / 2 - i1 * barWidth * (1 - coverDec) - space / 2 - leftMoving - rect.width() / 2,
                        yOriginBottom - padding - dataTemp[j] * currentXY, textPaint);
            }
        }
    }

    /**
     * Writes one label per slot, with right walking from the first slot's right border one slot at
     * a time and every x shifted by leftMoving.
     */
    private void drawBottomAxis(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        float right = this.xOriginL + eachXWidth;
        for (int i = 0; i < coordinateX.length; i++) {

            // In wrapped mode each label gets a layout of the full slot width; the translate with
            // layout width equal to the slot puts its box at the slot's left edge, and
            // ALIGN_CENTER centres each line.
            if(staticLayout != null){
                staticLayout = new StaticLayout(coordinateX[i],
                        textPaint, (int) (eachXWidth),
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
                canvas.save();
                canvas.translate(right - (eachXWidth + staticLayout.getWidth()) / 2 - leftMoving, yOriginBottom + padding);
                staticLayout.draw(canvas);
                canvas.restore();
            }else{
                // Single-line labels are centred in the slot, with their baseline one text height
                // plus padding below the axis.
                Rect rect = getTextRect(coordinateX[i], textPaint);
                canvas.drawText(coordinateX[i],
                        right - eachXWidth / 2 - rect.width() / 2 - leftMoving,
                        yOriginBottom + rect.height() + padding, textPaint);
            }

            right += eachXWidth;
        }
    }

    /**
     * X ticks are 10 px marks at each slot's right border and follow the scroll; the y tick levels
     * are fixed and drawn either as full grid lines or as stubs at both edges.
     */
    private void drawScale(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);

        float curr = this.xOriginL;
        for (int i = 0; i < coordinateX.length; i++) {
            curr += eachXWidth;
            canvas.drawLine(curr - leftMoving, yOriginBottom, curr - leftMoving, yOriginBottom - 10, axisPaint);
        }

        float high = this.yOriginBottom;
        for (int j = 0; j < coordinateY.length; j++) {
            high -= eachYWidth;
            if (!noFullScaleY)
                canvas.drawLine(this.xOriginL, high, this.xOriginR, high, axisPaint);
            else {
                canvas.drawLine(this.xOriginL, high, this.xOriginL + 10, high, axisPaint);
                canvas.drawLine(this.xOriginR, high, this.xOriginR - 10, high, axisPaint);
            }
        }
    }

    /**
     * Writes each percent label right of xOriginR, vertically centred on its tick, and writes "0%"
     * at the baseline once on the first pass.
     */
    private void drawRightYAxis(Canvas canvas){
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);

        float scale = yOriginBottom;
        for (int i = 0; i < coordinateY2.length; i++) {
            scale -= eachYWidth;

            // 画字
            Rect rect = getTextRect(coordinateY2[i], textPaint);
            canvas.drawText(coordinateY2[i], xOriginR + padding, scale + rect.height() / 2, textPaint);

            if (i == 0) {
                Rect rect1 = getTextRect("0%", textPaint);
                canvas.drawText("0%", xOriginR + padding, yOriginBottom + rect1.height() / 2, textPaint);
            }
        }
    }

    /**
     * Same layout as the right axis, but right-aligned against xOriginL, and with the unit text at
     * the top of the axis.
     */
    private void drawLeftYAxis(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);

        float low = yOriginBottom;

        for (int i = 0; i < coordinateY.length; i++) {
            low -= eachYWidth;
            Rect rect = getTextRect(coordinateY[i], textPaint);
            canvas.drawText(coordinateY[i], xOriginL - rect.width() - padding, low + rect.height() / 2, textPaint);

            if (i == 0) {
                Rect rect1 = getTextRect("0", textPaint);
                canvas.drawText("0", xOriginL - rect1.width() - padding, yOriginBottom + rect1.height() / 2, textPaint);
            }
        }

        if (unit != null && !unit.equals("")) {
            // 画y轴单位
            Rect rect = getTextRect(unit, textPaint);
            canvas.drawText(unit, xOriginL - rect.width() - padding, yOriginTop + rect.height(), textPaint);
        }
    }


    /**
     * 获取字符区域大小,用于布局
     */
    public Rect getTextRect(String text, Paint textPaint) {
        // Bounds depend on the paint's current text size and are relative to the baseline, so
        // callers set the size before measuring.
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }


    /**
     * 设置标准坐标的数值
     * @param cormax 数组的最大值
     * @param cormin 数组的最小值
     * @param cornumber 坐标轴的刻度
     */
    public double standard(double cormax, double cormin, double cornumber){
        // Rounds a value range to a tidy axis top: the step range / cornumber is raised to 1, 2,
        // 2.5 or 5 times a power of ten, min and max are snapped outward to that step, and missing
        // ticks are added above. Only the top is returned; callers draw their axes from 0 up to
        // it.
        double sx = 0; // sx是补充到最大值上的刻度值
        Log.d("jdoe---", "cormax:--" + cormax + "--cormin:--" + cormin + "--cornumber:--" + cornumber);
        // An inverted range, or an empty one not above 0, returns 0, which then makes every axis label zero.
        if (cormax == cormin && cormax > 0)
            cormin = 0;
        if (cormax <= cormin)
            return 0;

        double delmx = (cormax-cormin) / cornumber; // delmx是cormax与cormin 初始间距

        // * 将初始化间距delmx*10的n次方 ，n取何值为能被10整除，如结果为0.xx,则结果为0.1
        double base = Math.pow(10, (int) (Math.log(delmx) / Math.log(10)))
                == delmx ?
                Math.pow(10, (int) (Math.log(delmx) / Math.log(10))) : Math.pow(10, (int) (Math.log(delmx) / Math.log(10)) + 1);
        // For delmx of 1 or more, base is the smallest power of ten not below it, so xbase lies in
        // (0, 1]; for delmx 8, base is 10 and xbase 0.8, which falls to 1, giving a step of 10.
        double xbase = delmx / base;
        if(xbase >=0 && xbase <=0.1){
            xbase = 1 * 0.1;
        }else if(xbase >= 0.100001 && xbase <= 0.2){
            xbase = 2 * 0.1;
        }else if(xbase >= 0.200001 && xbase <= 0.25){
            xbase =2.5 * 0.1;
        }else if(xbase >= 0.250001 && xbase <= 0.5){
            xbase = 5 * 0.1;
        }else {
            xbase = 1;
        }
        // base2 is the final tick step.
        double base2 = base * xbase;

        double cormin2 = cormin / base2; //  底数margin2更站的cormin
        double cormax2 = cormax / base2; // 底数margin2更站的cormax
        // A min that is not a whole number of steps moves outward: 14 with step 10 becomes 10, and
        // -14 becomes -20.
        if ((int)cormin2 != cormin2) {
            if (cormin < 0) //最小值为负时
            {
                cormin = Math.ceil(Math.abs(cormin2)) * -1 * base2;
            }else{
                cormin = (int) Math.abs(cormin2) * base2; //底数base3更站的cormin
            }
        }
        // A max that is not a whole number of steps moves up: 46 with step 10 becomes 50.
        if ((int)cormax2 != cormax2){
            cormax = (int) (cormax2+1) * base2; //底数base2更站的cormax
        }
        double num = (cormax - cormin) / base2; //刻度
        // When the snapped range covers fewer steps than requested, part of the difference is
        // added to the top: for 2 steps with 6 requested, y is 4 and two steps are added.
        if (num < cornumber) {
            double y = cornumber - num; //补充的刻度数
            if (y % 2 == 0) {
                //刻度数为偶数时
                sx = (int) (y / 2) * base2;
            } else {
                //刻度数为奇数时
                sx = (int) (y / 2 + 1) * base2;
            }
            cormax = cormax + sx;
        }

        // 结果先转为float精度
        return (float) cormax;
    }


    /**
     * Each call starts a new decelerating animator from 0 to 1 over duration milliseconds; every
     * update stores the value in currentXY and redraws until the value reaches 1.
     */
    public void animation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentXY = (float) animation.getAnimatedValue();
                if (currentXY != 1f) {
                    invalidate();
                }
            }
        });
        valueAnimator.setDuration(duration).start();
    }


    /**
     * The last drag step in pixels, which is handed to the scroll thread as its starting speed on
     * release.
     */
    private float movingThisTime = 0.0F;

    /**
     * A drag from x 300 to x 280 adds 20 to leftMoving, so moving the finger left scrolls the
     * content left. Returning true for down, move and up keeps the whole gesture coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                lastPointX = event.getRawX();

                break;
            case MotionEvent.ACTION_MOVE:

                float rawX = event.getRawX();

                movingThisTime = lastPointX - rawX;
                leftMoving += movingThisTime;
                lastPointX = rawX;
                invalidate();

                break;
            case MotionEvent.ACTION_UP:

                // Each release starts a new thread, which updates leftMoving alongside the UI
                // thread.
                new Thread(new SmoothScrollThread(movingThisTime)).start();

                break;
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Keeps the offset within 0 to maxRight - minRight; with no scroll range this forces it to 0.
     */
    private void checkTheLeftMoving(){
        if (leftMoving < 0) {
            leftMoving = 0;
        }
        if (leftMoving > maxRight - minRight) {
            leftMoving = maxRight - minRight;
        }
    }

    private class RangeBarOnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }


    /**
     * Every TIME milliseconds, the step is multiplied by 0.9, truncated to whole pixels, added to
     * leftMoving and clamped, and a redraw is posted; the loop ends after the first step under 5
     * px. A start of 30 runs 27, 24, 21, 18, 16, 14, 12, 10, 9, 8, 7, 6, 5, 4.
     */
    private class SmoothScrollThread implements Runnable{

        boolean scrolling = true;

        float lastMoving;

        private SmoothScrollThread(float moveSpeed){
            lastMoving = moveSpeed;
            scrolling = true;
        }

        @Override
        public void run() {

            while (scrolling){
                long startTime = System.currentTimeMillis();
                lastMoving *= 0.9f;
                lastMoving = (int) lastMoving;
                leftMoving += lastMoving;
                checkTheLeftMoving();
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();

                if(Math.abs(lastMoving) < 5){
                    scrolling = false;
                }

                long endTime = System.currentTimeMillis();

                // Sleeps only for the rest of the frame, so each pass takes about TIME ms; an
                // interruption is printed and the loop keeps going.
                long actSleep = endTime - startTime;
                if (actSleep < TIME) {
                    try {
                        Thread.sleep(TIME-actSleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Frame period of the scroll thread in milliseconds.
     */
    private static final int TIME = 20;
}
