/*
 * Draws a grouped vertical bar chart inside an Embed. setParam turns script objects into option
 * fields and a list of Bar series. onLayout measures the view and derives the y-axis labels and
 * pixel geometry. dispatchDraw then paints the unit, axes, category labels, bars and y labels from
 * that shared state. Layout must run before drawing, because every draw method reads xAxisLeft,
 * yOrigin, eachXWidth and eachYWidth, which only initMeasure sets. An optional ValueAnimator grows
 * the bars from zero by scaling their heights through currentXY.
 */
package cn.valbetor.embed.tebarchartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TEBarChartEmbed2 extends Embed {

    /**
     * Read only when a data array arrives, so it must be set before the data for the bars to
     * animate.
     */
    public boolean animation = false;       //是否有动画效果
    /**
     * Animation length in milliseconds, passed to ValueAnimator.setDuration.
     */
    public long duration = 2000;           //刷新时间
    //横向还是纵向
    String direction = "x";
    //间距
    float spacing = tool.getNativeSize(10f);

    //纵坐标单位是否显示
    boolean showUnit = true;
    //纵坐标单位名称
    String unit = "万元";

    //是否显示图表数值
    boolean showValue = false;
    //文本颜色
    String valueTextColor = "#000000";
    //文本大小
    float valueTextSize = tool.getNativeSize(13f);
    // y坐标小数点位数
    int yDecimalPlaces = 2;
    //是否显示千分位
    boolean showTausendstel = false;

    //每个柱子的数据，颜色等
    List<Bar> barList = new ArrayList<>();
    //x、y坐标依次对应配置model值
    String coordinateX [] = new String[0];
    /**
     * Formatted y-axis labels from bottom to top, rebuilt on each layout by initCoordinateY.
     * drawBars parses the first two back into numbers to get pixels per unit, so their format must
     * stay parseable.
     */
    String coordinateY [] = new String[0];
    ////////////////////////坐标轴和文字
    //轴线粗细
    private float axisWidth = tool.getNativeSize(2f);
    //轴线颜色
    private String axisColor = "#b6b2b2";
    //坐标文本大小
    private float axisTestSize = tool.getNativeSize(12f);
    //坐标文本颜色
    private String axisTestColor = "#b6b2b2";
    //做尾动画时用的
    float currentXY = 1;
    //最大单位数
    float scaleNum = 5;

    public TEBarChartEmbed2(Context context, TmlElement element) {
        super(context, element);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);//抗锯齿
    }

    //柱子类
    class Bar {
        /**
         * Parsed with Color.parseColor on every draw, so an unparseable color string throws there
         * rather than when it is set.
         */
        String barColor = "#ff0000";
        //图表名称
        String barName = "bar";
        //每个数据
        float [] data = new float[]{14,22,46,31,11,5,28};
    }

    //文字间距
    private float labelPadding = tool.getNativeSize(5f);
    //左下角第一个点的坐标
    private float xAxisLeft;
    private float xOrigin; // x轴和y轴的起点
    /**
     * Pixel y of the value zero, where every bar starts; equal to yAxisBottom unless the rounded
     * axis minimum is negative.
     */
    private float yOrigin;
    /**
     * Right end of the x axis, kept 20 native units in from the view's right edge.
     */
    private float xAxisRight;
    //左上角第一个点的坐标
    private float yAxisTop;
    //左下角第一个点的坐标
    private float yAxisBottom;
    //y轴每个子间隔的宽度
    private float eachYWidth;
    //x轴每个子间隔的宽度
    private float eachXWidth;
    //坐标轴画笔
    private Paint axisPaint = new Paint();
    // 柱子画笔
    private Paint barPaint = new Paint();
    // 文字画笔
    private TextPaint textPaint;

    /**
     * Result of standard(): {axis max, axis min, label count, step}; null until the first layout
     * with at least one series.
     */
    private float[] standard;
    private float height;
    private float width;
    //所有数据中的最大值和最小值
    float max;
    float min;


    /**
     * Object-valued parameters: an "options" V8Object sets many settings at once, and a "data"
     * V8Array replaces the whole series list and triggers a relayout.
     */
    @Override
    public void setParam(String paramName, Object paramValue) {
        super.setParam(paramName, paramValue);
        if (paramName.equals("options")) {
            // The cast expects a V8Object, so any other value throws ClassCastException.
            V8Object options = (V8Object) paramValue;
            unit = tool.isParamInvaild("unit",options,unit);
            // The guard keeps the already-converted current spacing from going through
            // getNativeSize a second time when the key is absent; valueTextSize below is handled
            // the same way.
            if (options.contains("spacing")) {
                spacing = tool.getNativeSize(Float.parseFloat(tool.isParamInvaild("spacing",options,String.valueOf(spacing))));
            }
            // Boolean.parseBoolean yields false for any text other than "true" (ignoring case),
            // while the Long and Integer parses below throw NumberFormatException on non-numeric
            // text.
            showUnit = Boolean.parseBoolean(tool.isParamInvaild("showUnit",options,String.valueOf(showUnit)));
            animation = Boolean.parseBoolean(tool.isParamInvaild("animation",options,String.valueOf(animation)));
            duration = Long.parseLong(tool.isParamInvaild("duration",options,String.valueOf(duration)));

            showValue = Boolean.parseBoolean(tool.isParamInvaild("showValue",options,String.valueOf(showValue)));
            direction = tool.isParamInvaild("direction",options,direction);
            valueTextColor = tool.isParamInvaild("valueTextColor",options,valueTextColor);
            if (options.contains("valueTextSize")) {
                valueTextSize = tool.getNativeSize(Float.parseFloat(tool.isParamInvaild("valueTextSize",options,String.valueOf(valueTextSize))));
            }

            axisTestColor = tool.isParamInvaild("axisTestColor",options,axisTestColor);
            yDecimalPlaces = Integer.parseInt(tool.isParamInvaild("yDecimalPlaces",options,String.valueOf(yDecimalPlaces)));
            showTausendstel = Boolean.parseBoolean(tool.isParamInvaild("showTausendstel",options,String.valueOf(showTausendstel)));
        }else if(paramName.equals("data")) {
            //先置为空再add，防止多次赋值
            barList = new ArrayList<>();
            // Each element must be an object holding optional barColor, barName and a data array
            // of {title, value} items.
            V8Array data = (V8Array) paramValue;
            for (int j = 0; j < data.length(); j++) {
                V8Object object = data.getObject(j);
                Bar bar = new Bar();
                bar.barColor = tool.isParamInvaild("barColor",object,bar.barColor);
                bar.barName = tool.isParamInvaild("barName",object,bar.barName);

                // A series without a "data" key keeps the seven default values from Bar. Each
                // series that has one replaces coordinateX, so the category titles and the number
                // of x slots come from the last such series; series of other lengths still draw
                // all their own values.
                if (object.contains("data")) {
                    V8Array array = object.getArray("data");
                    coordinateX = new String[array.length()];
                    bar.data = new float[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        V8Object  item = (V8Object) array.get(i);
                        coordinateX[i] = item.contains("title")?item.getString("title"):"title";
                        // A missing title becomes "title" and a missing value 0; the value is read
                        // as a string and must parse as a float, or Float.parseFloat throws.
                        bar.data[i] = item.contains("value")?Float.parseFloat(item.getString("value")):0f;
                    }
                }

                barList.add(bar);
            }

            // requestLayout leads to onLayout, which recomputes the axis range and geometry from
            // the new series before the next draw.
            requestLayout();

            //动画效果
            if (animation) {
                // The animator restarts currentXY from 0, so the bars regrow on every data update
                // while animation is on; without it, bars are drawn at full height.
                animation();
            }else {
                currentXY = 1;
            }
        }
    }

    /**
     * Single string settings by name. They change fields only and request neither layout nor
     * redraw, so y labels shaped by yDecimalPlaces or showTausendstel change only at the next
     * layout.
     */
    @Override
    public void setParam(String paramName, String paramValue) {
        super.setParam(paramName, paramValue);
        if (paramName.equals("direction")){
            direction = paramValue;
        }else if (paramName.equals("animation")){
            animation = Boolean.parseBoolean(paramValue);
        }else if (paramName.equals("duration")){
            duration = Long.parseLong(paramValue);
        }else if (paramName.equals("unit")){
            unit = paramValue;
        }else if (paramName.equals("showUnit")){
            showUnit = Boolean.parseBoolean(paramValue);
        }else if (paramName.equals("showValue")){
            showValue = Boolean.parseBoolean(paramValue);
        }else if (paramName.equals("valueTextColor")){
            valueTextColor = paramValue;
        }else if (paramName.equals("valueTextSize")){
            // Sizes given here are converted with tool.getNativeSize, like the same keys under
            // options.
            valueTextSize = tool.getNativeSize(Float.parseFloat(paramValue));
        }else if (paramName.equals("spacing")){
            spacing = tool.getNativeSize(Float.parseFloat(paramValue));
        }else if (paramName.equals("axisTestColor")){
            axisTestColor = paramValue;
        }else if (paramName.equals("yDecimalPlaces")){
            yDecimalPlaces = Integer.parseInt(paramValue);
        }else if (paramName.equals("showTausendstel")){
            showTausendstel = Boolean.parseBoolean(paramValue);
        }
    }

    /**
     * Stores the measured size and then rebuilds all axis geometry, so the geometry follows both
     * size changes and new data.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width  = getMeasuredWidth();
        height = getMeasuredHeight();

        //初始化需要的属性
        initMeasure();
    }

    /**
     * Axes are drawn before the bars so the bars cover them, and the y ticks and labels come last
     * so they stay on top. drawScale leaves the axis paint's stroke at 1, which the tick lines
     * drawn after it use.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        //绘制单位
        drawUnit(canvas);
        //绘制刻度
        drawScale(canvas);
        //绘制下方的坐标线
        drawBottomAxis(canvas);
        //绘制柱子
        drawBars(canvas);
        //绘制左侧坐标线
        drawLeftYAxis(canvas);
    }

    /**
     * 绘制单位
     * @param canvas
     */
    private void drawUnit(Canvas canvas) {
        // The unit is centred on the y axis line, with its baseline labelPadding above yAxisTop,
        // inside the space initMeasure reserved at the top.
        if (showUnit) {
            textPaint.setColor(Color.parseColor(valueTextColor));
            textPaint.setTextSize(valueTextSize);
            Rect textBounds = getTextRect(unit, textPaint);
            canvas.drawText(unit, xAxisLeft - textBounds.width() / 2,
                    yAxisTop - labelPadding, textPaint);
        }
    }

    /**
     * 绘制柱子
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        // With no y labels there is no scale to draw against; this covers the state before any
        // data has been laid out.
        if (coordinateY == null || coordinateY.length == 0)
            return;

        textPaint.setTextSize(valueTextSize);
        textPaint.setColor(Color.parseColor(valueTextColor));
        DecimalFormat df = new DecimalFormat();//格式化类
        float value1,value2,scale;// 两个值相减，为了算出坐标a单位长度所占的px
        try {
            // Pixels per data unit equal one label gap in pixels divided by the value step between
            // the first two labels; e.g. eachYWidth 60 px over labels 0 and 10 gives 6 px per
            // unit. DecimalFormat.parse also reads labels that contain grouping separators, and
            // Float.parseFloat is used only if that parse throws.
            value1 = df.parse(coordinateY[1]).floatValue();
            value2 = df.parse(coordinateY[0]).floatValue();
            scale = eachYWidth / (value1 - value2);//一为宽度，ab为两个值，单位ab的长度所占的px长度的正比例关系来算出

        } catch (ParseException e) {
            //数值过大时依旧按原始数值来计算
            value1 = Float.parseFloat(coordinateY[1]);
            value2 = Float.parseFloat(coordinateY[0]);
            scale = eachYWidth / (value1 - value2);
        }

        // Each x slot is eachXWidth wide: its first spacing pixels stay empty and the rest is
        // shared equally by the series. E.g. slot 100, spacing 10 and two series give 45 px bars,
        // the first from 10 to 55 and the second from 55 to 100 past the slot start.
        int barNum = barList.size();
        //每根柱子的宽度
        float barWidth = (eachXWidth - spacing) / (barNum);
        //依次绘制各根柱子
        for (int i =0; i < barNum; i++) {
            Bar bar = barList.get(i);
            barPaint.setColor(Color.parseColor(bar.barColor));

            //每根柱子线
            for (int j = 0; j < bar.data.length; j++) {
                float startX = xAxisLeft + spacing + eachXWidth * j + barWidth * i;
                float stopX = xAxisLeft + spacing + eachXWidth * j + barWidth * (i + 1);

                //当数值大于零时往上画，开始y=原点坐标，停止y等于原点坐标减去像素
                float startY = yOrigin - bar.data[j] * scale * currentXY;
                float stopY = yOrigin;
                // A negative value puts startY below the origin, so the two ends are swapped to
                // keep the rectangle's top above its bottom; during animation the height is scaled
                // by currentXY.
                if (startY > yOrigin) {//当数值小于零时
                    stopY = startY;
                    startY = yOrigin;
                }
                canvas.drawRect(startX,startY,stopX,stopY, barPaint);
            }
        }

        //显示柱子值
        if (showValue) {
            for (int i =0; i < barNum; i++) {
                Bar bar = barList.get(i);
                //每根柱子线
                for (int j = 0; j < bar.data.length; j++) {
                    float startX = xAxisLeft + spacing + eachXWidth * j + barWidth * i;
                    float endX   = xAxisLeft + spacing + eachXWidth * j + barWidth * (i + 1);
                    //当数值大于零时往上画，开始y=原点坐标，停止y等于原点坐标减去像素
                    float valueY = yOrigin - bar.data[j] * scale * currentXY;
                    //科学计数会影响y轴 所以转为原始数值
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    // 设置是否使用分组
                    numberFormat.setGroupingUsed(showTausendstel);
                    // Values use the same grouping and decimal rules as the y labels, so both read
                    // alike.
                    numberFormat.setMaximumFractionDigits(yDecimalPlaces); //设置精确小数位
                    String barValue = numberFormat.format(bar.data[j]);
                    Rect textBounds = getTextRect(barValue, textPaint);

                    // Text is centred on the bar, labelPadding above the top of a positive bar and
                    // below the end of a zero or negative one.
                    canvas.drawText(barValue,
                            ((startX + endX ) / 2) - textBounds.width() / 2,
                            bar.data[j] > 0 ? valueY - labelPadding : valueY + textBounds.height() + labelPadding, textPaint);
                }
            }
        }
    }


    /**
     * 绘制y轴
     * @param canvas
     */
    private void drawLeftYAxis(Canvas canvas) {
        axisPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        textPaint.setColor(Color.parseColor(axisTestColor));
        // Labels start at the bottom and climb by eachYWidth. When the axis minimum is negative,
        // the first one is raised by the unit text height (measured at the axis text size set just
        // above) plus two paddings.
        float startY = yAxisBottom;

        if (standard!=null && standard[1] < 0) {
            //当最小值是负数的时候，刻度值底部应加上单位所占有的高度
            startY = yAxisBottom - getTextRect(unit, textPaint).height() - labelPadding * 2;
        }
        //画刻度数字
        for (int i=0; i<coordinateY.length; i++) {
            //X坐标不变只进行计算Y的坐标。
            canvas.drawLine(xAxisLeft, startY, xAxisLeft + 10, startY, axisPaint);
            Rect textBounds = getTextRect(coordinateY[i], textPaint);
            // Each label is right-aligned labelPadding left of the axis, with its baseline on its
            // 10 px tick.
            canvas.drawText(coordinateY[i], xAxisLeft - textBounds.width() - labelPadding,  startY,
                    textPaint);
            startY -= eachYWidth;
        }

    }

    /**
     * 绘制x轴坐标
     * @param canvas
     */
    private void drawBottomAxis(Canvas canvas) {
        axisPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        textPaint.setColor(Color.parseColor(axisTestColor));

        float startX = xAxisLeft;// 此处就是X轴的起点不用修改了，之后的X直接在此基础上累加就可以了、
        // 因为X轴是均分的，所以拿出来计算，循环里面只改变其X坐标，再根据eachXWidth递增就可以累加了。
        for (int i=0; i<coordinateX.length; i++) {
            // A 10 px tick rises from the axis at the left edge of every slot.
            canvas.drawLine(startX, yAxisBottom, startX, yAxisBottom - 10, axisPaint);
            Rect textBounds = getTextRect(coordinateX[i], textPaint);

            // Titles are centred over the bar group, which spans from spacing to eachXWidth past the slot start.
            canvas.drawText(coordinateX[i], startX + spacing + (eachXWidth - spacing) / 2 - textBounds.width() / 2,
                    yAxisBottom + textBounds.height() + labelPadding,
                    textPaint);
            startX += eachXWidth;
        }
    }


    /**
     * 绘制刻度
     * @param canvas
     */
    private void drawScale(Canvas canvas) {
        // The two axis lines use axisWidth; the stroke is then set to 1 for the line through
        // yOrigin, which lies on the x axis when the axis minimum is 0 and above it when it is
        // negative.
        axisPaint.setStrokeWidth(axisWidth);
        //设置画笔颜色
        axisPaint.setColor(Color.parseColor(axisColor));
        //上方为起点坐标，下方为终点坐标，y轴
        canvas.drawLine(xAxisLeft, yAxisBottom, xAxisLeft, yAxisTop, axisPaint);
        //x轴
        canvas.drawLine(xAxisLeft, yAxisBottom, xAxisRight, yAxisBottom, axisPaint);
        //原点刻度线
        {
            axisPaint.setStrokeWidth(1);
            canvas.drawLine(xAxisLeft, yOrigin, xAxisRight, yOrigin, axisPaint);
        }

    }

    /**
     * 初始化值
     */
    private void initMeasure() {
        // The labels must exist first, because their count sets eachYWidth and the widest one sets
        // xAxisLeft.
        initCoordinateY();
        textPaint.setTextSize(axisTestSize);

        // Reserves room under the x axis for one line of category text, measured with the sample
        // "time" at the axis text size, plus two paddings.
        yAxisBottom = height - getTextRect("time", textPaint).height() - labelPadding * 2;
        textPaint.setTextSize(valueTextSize);
        // Reserves room at the top for the unit text, which drawUnit draws at valueTextSize.
        yAxisTop = getTextRect(unit, textPaint).height() + labelPadding * 2;

        if (coordinateY == null || coordinateY.length <= 0) {
            eachYWidth = 0;
        }else if (standard!=null && standard[1] < 0) {
            // The usable height is split into count minus one gaps, after removing one unit text
            // height, or twice the unit height plus padding when the minimum is negative; e.g. six
            // labels and 300 px left give 60 px per gap.
            eachYWidth = ((yAxisBottom - yAxisTop - (getTextRect(unit, textPaint).height() + labelPadding) * 2) / (coordinateY.length - 1));
        }else {
            eachYWidth = ((yAxisBottom - yAxisTop - getTextRect(unit, textPaint).height()) / (coordinateY.length - 1));
        }

        // The y axis sits right of the widest label, with a padding on each side; with no labels a
        // fixed 20 native units is used.
        xAxisLeft = coordinateY.length>0 ? computeLongestRect(coordinateY).width() + 2*labelPadding : tool.getNativeSize(20f);
        xAxisRight = width - tool.getNativeSize(20f);
        //x轴每个刻度宽度
        eachXWidth = ((xAxisRight-xAxisLeft) / coordinateX.length);
        //居存在负数时，左侧坐标轴起点
        xOrigin = xAxisLeft;
        //当数字为负数时，yOrigin应为最小值的px距离加上单位的高度
        if (standard!=null && standard[1] < 0) {
            // With a negative minimum, zero sits -min/step gaps above the first label; e.g. min
            // -10 and step 10 put it one gap up.
            yOrigin = yAxisBottom - getTextRect(unit, textPaint).height() - labelPadding*2 - eachYWidth * (-standard[1] / standard[3]);
        }else {
            yOrigin = yAxisBottom;
        }
    }

    /**
     * 用于计算文本最大宽度的item
     * @param source
     * @return
     */
    private Rect computeLongestRect(String[] source) {
        // Sets the axis text size itself, so the widths match the size drawLeftYAxis draws labels
        // at. source needs at least one entry, because source[0] seeds the search.
        textPaint.setTextSize(axisTestSize);
        Rect longest = getTextRect(source[0], textPaint);
        // 长度
        for (int i=0; i<source.length; i++) {
            Rect rect = getTextRect(source[i], textPaint);
            if (longest.width() < rect.width()) {
                longest = rect;
            }
        }
        return longest;
    }

    /**
     * 拿到Y坐标标签
     */
    private void initCoordinateY() {
        // With no series, the previous labels and standard stay in place.
        if (barList.size() == 0)return;

        // The first value found in any series seeds the search. With no values at all, max and
        // min stay 0.
        max = 0;
        min = 0;
        boolean seeded = false;
        for (int i=0; i<barList.size(); i++) {
            Bar bar = barList.get(i);
            //每根柱子的数据
            for (int j = 0; j < bar.data.length; j++) {
                if (!seeded || max < barList.get(i).data[j]) {
                    max = barList.get(i).data[j];
                }
                if (!seeded || min > barList.get(i).data[j]) {
                    min = barList.get(i).data[j];
                }
                seeded = true;
            }
        }
        //每个单位刻度所书写的值，根据最高和最低值算出来的，所以更改下面方法就更改return值就可以
        this.standard = standard(max, Math.min(min, 0), scaleNum);

        // Passing Math.min(min, 0) keeps zero on the axis, so bars of all-positive data start from
        // zero. E.g. the default series with max 46 yields {50, 0, 6, 10} and labels 0 to 50 in
        // steps of 10.
        coordinateY = new String[(int) standard[2]];
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // 设置是否使用分组
        numberFormat.setGroupingUsed(showTausendstel);
        numberFormat.setMaximumFractionDigits(yDecimalPlaces); //设置精确小数位
        // standard[1] is at most 0 here because the minimum passed in is at most 0, so the second
        // branch covers a minimum of exactly 0.
        if (standard[1] < 0) {
            for (int i=0; i<coordinateY.length; i++) {
                coordinateY[i] = numberFormat.format(standard[1] + (standard[3] * i));//公差的倍数加上最小值等于每个单位的坐标值
            }
        }else {
            for (int i=0; i<coordinateY.length; i++) {
                coordinateY[i] = numberFormat.format((standard[3] * i));//公差的倍数等于每个单位的坐标值
            }
        }

    }

    /**
     * 动画，在xml里面设置animation="true"和duration=""，可以是否有动画和动画时间
     */
    public void animation() {
        // Animates currentXY from 0 to 1 with deceleration over duration milliseconds. Each update
        // below 1 requests a redraw, so drawBars scales every bar and value position by it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                currentXY = (Float) animation.getAnimatedValue();
                if (currentXY != 1) {
                    invalidate();
                }

            }
        });
        valueAnimator.setDuration(duration).start();

    }

    /**
     * 根据最小值，最大值，分离子数，来计算坐标的刻度值，用于初始化的坐标刻度值，和画柱状图时上下的padding
     * @param max
     * @param min
     * @param num
     * @return 最大值、最小值、刻度数量、公差
     */
    public float[] standard(double max,double min, double num) {
        // 若最大值小于等于最小值，直接使最大值=最小值+1
        if(max <= min){
            // Degenerate range; e.g. all-zero data gives max 1 over min 0.
            max = min + 1;
        }

        double gap = (max - min) / num; // 跨度

        // 利用浮点运算计算g的10的整数幂。目的是求跨度单位
        double interval;

        // Finds the step's power of ten: gap itself if it already is one, otherwise ten to the
        // truncated log plus one; e.g. gap 9.2 gives 10. Because the cast truncates toward zero, a
        // gap below 1 such as 0.2 also gives 10^(0+1) = 10.
        if(Math.pow(10, (int) (Math.log(gap) / Math.log(10))) == gap) {
            // 如果已经是10的幂，则可直接赋值。需注意Math.log(10)始终是大于0的。
            interval = Math.pow(10, (int) (Math.log(gap) / Math.log(10)));
        } else {
            /*
             * 若不是10的幂次方，则此处向1上去靠近
             *
             * 1.当log<0时，实质是一个正数小数，向正无限大方向取值，即向1靠近；
             * 2.当log>0时，实质为小于10的正数（如g=7.2时），向正无限大方向取值，即向10靠近。
             */
            interval = Math.pow(10, (int) (Math.log(gap) / Math.log(10)) + 1);
        }
        double quotient = gap / interval;
        // 计算商所对应的值，此处的数据标准可以修改看自己的选择即可
        double quotientMax = 1;
        // The gap as a fraction of that power is rounded up to 0.1, 0.2, 0.25, 0.5 or 1. E.g.
        // 9.2/10 = 0.92 becomes 1 and 0.2/10 = 0.02 becomes 0.1, giving steps 10 and 1.
        if(quotient>=0 && quotient<=0.1) {
            quotientMax = 0.1;
        } else if(quotient>=0.100001 && quotient<=0.2) {
            quotientMax = 0.2;
        } else if(quotient>=0.200001 && quotient<=0.25) {
            quotientMax = 0.25;
        } else if(quotient>=0.250001 && quotient<=0.5) {
            quotientMax = 0.5;
        } else {
            quotientMax = 1;
        }

        double tempgap = quotientMax * interval;
        double x = min / tempgap;
        if( (int) (x)!= x) {
            // 小于0向负无限大方向取整;大于0向零取整。
            // 目的是将最小值取值在坐标点上
            if(min < 0) {
                // E.g. min -7 with step 10 gives x -0.7, rounded to -1, so min becomes -10; a
                // positive min is truncated down to a whole step.
                x = Math.ceil(Math.abs(x)) * -1;
            } else {
                x = (int)Math.abs(x);
            }
            min = tempgap * x;
        }
        x =  max / tempgap;
        // A max between steps rises to the next step; e.g. 46 with step 10 becomes 50.
        if((int)(x) != x) {
            // 取最大值时向上取一个刻度
            max= ((int) (x + 1)) * tempgap;
        }

        // 子数量
        double count = (max - min) / tempgap + 1;

        //当算出来的子数量，达不到自定义的最大子数量的时候，
        if (count < num) {
            // Too few labels are padded up to num, with the larger half placed above. E.g. max 1,
            // min 0 and step 1 give count 2, so disNum 3 adds 2 steps above and 1 below, returning
            // {3, -1, 5, 1}.
            double disNum = num - count;//相差数量
            //当相差的数量除以2为整数的时候，上下各加相差的一半的公差数，否则上侧多加一倍公差
            max += (disNum % 2 == 0 ? (int) (disNum / 2) : (int) (disNum / 2 + 1)) * tempgap;
            min -= ((int) (disNum / 2)) * tempgap;
            count = num;
        }

        // 得到max,min,子数量，公差
        return new float[]{(float) max, (float) min, (float) count, (float) tempgap};
    }

    /**
     * Returns the ink bounds of the whole string at the paint's current size, so callers set the
     * text size first; the height serves as the line height throughout.
     */
    public Rect getTextRect(String string, Paint paint) {
        Rect textRect = new Rect();
        paint.getTextBounds(string, 0, string.length(), textRect);
        return textRect;
    }

}
