/*
 * Draws one or more data series as a line chart inside an Embed view, with x labels, y tick
 * labels, axes, optional dashed guides, optional translucent fills, cubic-curve segments, point
 * markers and value labels. Data arrives as a V8 array through setParam("data", ...): each element
 * is parsed by init into a line record, which also updates the shared max/min and the x-label
 * array maxLengthX, and then getCoordinateY derives the tick labels and the longest label. Only
 * after that is isDraw set. Then either XYanimation drives xyCunrrentValue from 0 to 1, or the
 * value is set straight to 1. dispatchDraw multiplies every point's pixel y by that value. The
 * animation flag is read when data arrives, so it must be set through setParam, setOption or a
 * data node before that moment.
 */
package cn.valbetor.embed.telinechartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Layout fields are recomputed from the measured size on every draw; configuration fields come
 * from string params, V8 option objects and V8 data nodes.
 */
public class TELineChartEmbed extends Embed {

    float width;
    float height;
    /**
     * eachYLength is negative because lengthY is negative, since canvas y grows downward from the
     * translated origin.
     */
    float eachXLength, eachYLength;
    float centerX, centerY;
    /**
     * Dashes and gaps are both 2 native units long, with a phase of 2; used by the guide lines and
     * by non-solid series.
     */
    PathEffect pe = new DashPathEffect(new float[]{tool.getNativeSize(2),
            tool.getNativeSize(2)}, 2);
    boolean animation = false;

    boolean isColorFill = false;

    /**
     * X-axis labels taken from the longest series parsed by init. It starts with one slot and is
     * only ever replaced by an array at least as long, so it never has zero slots.
     */
    private String[] maxLengthX = new String[1];
    
    /**
     * Plot extents measured from the translated origin; lengthY is negative (upward).
     */
    private float lengthX, lengthY;

    private boolean showX=true,showY=true;

    /**
     * Maximum fraction digits used when rounding tick values, and the number of digits tick labels
     * are padded to.
     */
    int format = 1;
    float valueTextSize = 13;
    boolean showValue = true;
    /**
     * max only grows across all series of one data set; min is reset by the first point of each
     * series.
     */
    float max = 0, min = 0;
    /**
     * Animator duration in milliseconds, read when XYanimation starts.
     */
    long duration = 2000;

    /**
     * Fallback for a series' isSolid when its data node has no "isSolid" entry.
     */
    boolean isSolid = true;

    Paint paint = new Paint();

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public TELineChartEmbed(Context context, TmlElement node) {
        super(context, node);
        // The same anti-aliased paint is reused for text, axes, curves and markers, so each
        // drawing step sets its own colour, style and path effect.
        paint.setAntiAlias(true);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * Dashed guides are drawn only during the first series pass (j == 0), so several series do not
     * stack them.
     */
    boolean showguides = false;

    String unit = "单位";
    boolean showUnit = true;


    /**
     * Margin equal to one fifteenth of the width, recomputed each draw.
     */
    float space = 0;


    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerX = width / 2;
        centerY = height / 2;

        space = width / 15;

        coordinateX = new String[maxLengthX.length];
        // The array drawn is maxLengthX itself, so the category count equals the length of the
        // longest series seen by init.
        coordinateX = maxLengthX;

        // A separate paint at text size 13 measures the longest tick label and the unit, so the
        // reserved margins do not depend on the shared paint's state.
        Paint textpaint = new Paint();
        textpaint.setTextSize(tool.getNativeSize(13));
        longestRect = getTextRect(longest, textpaint);
        Rect rect1 = getTextRect(unit, textpaint);
        lengthX = width - space - longestRect.width() - longestRect.height() / 2;
        lengthY = -height + space + space + (showUnit ? rect1.height() : 0);

        // With 7 labels and lengthX 245, each category is 35 wide. The divisor is at least 1
        // because maxLengthX always has a slot.
        eachXLength = lengthX / coordinateX.length;
        eachYLength = lengthY / coordinateY.length;
        // 只有设置了数据之后才绘制

        if (isDraw) {

            // Moves the origin to the bottom-left corner of the plot: right by the longest label's
            // width plus height, and down to height - space.
            canvas.translate(longestRect.width() + longestRect.height(), height - space);

            // Axis labels and axis lines are redrawn for every series, so later series paint over
            // them again.
            for (int j = 0; j < lineList.size(); j++) {
                line line = lineList.get(j);


                for (int i = 0; i < coordinateX.length; i++) {

                    if (showguides && j == 0) {
                        // setColor also resets alpha, so the alpha of 75 (about 29% opacity) has
                        // to come after it.
                        paint.setColor(Color.parseColor("#000000"));
                        paint.setAlpha(75);
                        paint.setStrokeWidth(tool.getNativeSize(1));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setPathEffect(pe);
                        Path path = new Path();
                        // Category centre: eachXLength*(i+1) - eachXLength/2 equals eachXLength*i
                        // + eachXLength/2, the same x used for the points.
                        path.moveTo(eachXLength * (i + 1) - eachXLength / 2, 0);
                        path.lineTo(eachXLength * (i + 1) - eachXLength / 2, lengthY);
                        canvas.drawPath(path, paint);
                        // Restores fill style and removes the dash so the label text that follows
                        // is drawn solid.
                        paint.setStyle(Paint.Style.FILL);
                        paint.setPathEffect(null);
                    }
                    paint.setColor(Color.parseColor(axisColor));
                    paint.setTextSize(tool.getNativeSize(13));
                    Rect XRect = getTextRect("" + coordinateX[i], paint);
                    try {
                        // Each label is centred under its category, one and a half text heights
                        // below the axis. An exception from drawing one label is printed and the
                        // loop continues.
                        canvas.drawText(coordinateX[i], eachXLength / 2 + i * eachXLength - XRect.width() / 2
                                , XRect.height() * 3 / 2, paint);
                    }catch (Exception e){
                    e.printStackTrace();
                    }
                }

                // Accumulates the tick heights here; the variable is later reused for each point's
                // pixel y.
                float base_height = 0;
                for (int i = 0; i < coordinateY.length; i++) {
                    if (showguides && j == 0) {
                        paint.setColor(Color.parseColor(axisColor));
                        paint.setAlpha(75);
                        paint.setStrokeWidth(tool.getNativeSize(1));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setPathEffect(pe);
                        Path path = new Path();
                        path.moveTo(0, eachYLength * (i + 1));
                        path.lineTo(lengthX, eachYLength * (i + 1));
                        canvas.drawPath(path, paint);
                        paint.setPathEffect(null);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    paint.setColor(Color.parseColor(axisColor));
                    paint.setTextSize(tool.getNativeSize(13));
                    Rect YRect = getTextRect("" + coordinateY[i], paint);
                    base_height += eachYLength;
                    // Each tick label sits at eachYLength*(i+1), right-aligned half a text height
                    // left of the axis and vertically centred on the tick.
                    canvas.drawText("" + coordinateY[i], -YRect.width() - YRect.height() / 2
                            , base_height + YRect.height() / 2, paint);
                    // The zero label is drawn once at the origin, placed with the width of the
                    // first tick's label.
                    if (i == 0) {
                        canvas.drawText("0", -YRect.width() - YRect.height() / 2
                                , YRect.height() / 2, paint);
                    }
                }

                /**
                 * 绘制阴影
                 */
                    Path path = new Path();
                    // The fill uses the series colour at alpha 75 so the curve and markers stay
                    // visible over it.
                    Paint p = new Paint();
                    p.setColor(Color.parseColor(line.lineColor));
                    p.setAlpha(75);
                    p.setStyle(Paint.Style.FILL);
                    // Rebuilt on every draw from dataY, so the pixel values always match the
                    // current tick scale; the fill, curve and marker code index into this list.
                    line.coordinateList.clear();
                    for (int i = 0; i < line.dataY.length; i++) {
                        // Example: a top tick of 10, lengthY -148 and a value of 5 give -74,
                        // halfway up the plot.
                        base_height = getCoordinate(tool.str2Float(line.dataY[i])
                                , lengthX - eachXLength, lengthY);
                        line.coordinateList.add(base_height);
                        if (isColorFill) {
                            // The list already holds entries i-1 and i here, which getShadowPath
                            // reads.
                            path = getShadowPath(i, path, line);
                        }
                    }
                    canvas.drawPath(path, p);


                /**
                 * 绘制坐标系轴
                 */
                    paint.setAlpha(255);

                    // Axis lines use axisColor at full opacity and a stroke 2 native units wide.
                    paint.setStrokeWidth(tool.getNativeSize(2));
                    paint.setColor(Color.parseColor(axisColor));
                    if (showX)
                    canvas.drawLine(0, 0, lengthX, 0, paint);
                if (showUnit) {
                    Rect rect = getTextRect(unit, paint);
                    // The unit is centred over the y axis, one and a half text heights above the
                    // plot top. The y axis is then shortened by the unit's height so the two do
                    // not overlap.
                    canvas.drawText(unit, 0, unit.length(), -rect.width() / 2, lengthY - rect.height() * 3 / 2, paint);

                    if (showY)
                    canvas.drawLine(0, 0, 0, lengthY - rect.height(), paint);
                }else {
                    if (showY) {
                        canvas.drawLine(0, 0, 0, lengthY, paint);
                    }
                }


                /**
                 * 绘制曲线
                 */
                    paint.setStrokeWidth(tool.getNativeSize(line.lineWidth));
                    // Full alpha is set after setColor because setColor would overwrite it.
                    paint.setColor(Color.parseColor(line.lineColor));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAlpha(255);
                    Path mPath = new Path();
                    for (int i = 0; i < line.dataY.length; i++) {
                        if (i > 0) {
                            // The dash stays set for this series' path and is cleared after
                            // drawPath.
                            if (!line.isSolid) {
                                paint.setPathEffect(pe);//设置虚线
                            }
                            float startX = i * eachXLength - eachXLength / 2;
                            // Scaling by xyCunrrentValue makes every point rise from the x axis as
                            // the animation moves from 0 to 1.
                            float startY = line.coordinateList.get(i - 1) * xyCunrrentValue;
                            float stopX = (i + 1) * eachXLength - eachXLength / 2;
                            float stopY = line.coordinateList.get(i) * xyCunrrentValue;
                            // 相邻两点之间用三次贝塞尔曲线连接，控制点位于两点中点上下
                            float cur = (stopY - startY) / 2 * line.cubicIntensity;
                            // Each segment starts its own subpath from the previous point.
                            mPath.moveTo(startX, startY);
                            float midX = (startX + stopX) / 2;
                            float midY = (startY + stopY) / 2;
                            // Example: startY -40, stopY -80 and intensity 0.5 give cur = -10,
                            // midY = -60, and control points at y -50 and -70. An intensity of 0
                            // puts both control points on the midpoint, which makes a straight
                            // segment.
                            mPath.cubicTo(midX, midY - cur, midX, midY + cur, stopX, stopY);
                        }
                    }

                    canvas.drawPath(mPath, paint);
                    paint.setStyle(Paint.Style.FILL);
                    // Resets style and dash so the markers below are filled and solid.
                    paint.setPathEffect(null);

                /*
                转折点绘制
                 */
                for (int i = 0; i < line.dataY.length; i++) {
                    paint.setColor(Color.parseColor(line.circleColor));
                    // A filled circle in circleColor, with a white circle of half its radius drawn
                    // over it, forms a ring marker.
                    canvas.drawCircle(eachXLength * i + eachXLength / 2, line.coordinateList.get(i) * xyCunrrentValue, line.circleSize, paint);
                    paint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawCircle(eachXLength * i + eachXLength / 2, line.coordinateList.get(i) * xyCunrrentValue, line.circleSize / 2, paint);
                    Rect rect = getTextRect("" + line.dataY[i], paint);

                    // Value labels use valueTextSize, converted by tool.getNativeSize.
                    paint.setTextSize(tool.getNativeSize(valueTextSize));
                    if (showValue) {

                        paint.setColor(Color.parseColor(line.lineColor));
                        // The value text is centred horizontally on its point and raised by the
                        // measured text height.
                        canvas.drawText(line.dataY[i] + "", 0, (line.dataY[i] + "").length()
                                , eachXLength * i + eachXLength / 2 - rect.width() / 2,
                                line.coordinateList.get(i) * xyCunrrentValue - rect.height(), paint);
                    }
                }
            }

        }
    }


    /**
     * Bounds of the longest tick label; its width plus height sets the left offset of the origin.
     */
    Rect longestRect;

    /**
     * 获取阴影区域
     */
    public Path getShadowPath(int i, Path path,line line) {
        // For i > 0, adds a contour that runs down to the axis below the previous point, follows
        // the same cubic curve as the line, and drops back to the axis. Filling closes it. For i
        // == 0 the path is returned unchanged.
        if (i > 0) {
            float startX = i * eachXLength - eachXLength / 2;
            float startY = line.coordinateList.get(i - 1) * xyCunrrentValue;
            float stopX = (i + 1) * eachXLength - eachXLength / 2;
            float stopY = line.coordinateList.get(i) * xyCunrrentValue;
            float cur;
            float pointOffset = line.cubicIntensity;
            cur = (stopY - startY) / 2;
            path.moveTo(startX, 0);
            path.lineTo(startX, startY);
            path.cubicTo((startX + stopX) / 2, (startY + stopY) / 2 - cur * pointOffset,
                    (startX + stopX) / 2, (startY + stopY) / 2 + cur * pointOffset,
                    stopX, stopY);
            path.lineTo(stopX, 0);
        }
        return path;
    }

    /**
     * 根据输入的Y值，计算对应的转换后的Y值
     */
    public float getCoordinate(float dataY, float height, float lengthY) {
        // Linear mapping in which the top tick label equals lengthY. The label is parsed from its
        // padded text, for example "540.0" becomes 540.
        return lengthY
                / (Float.parseFloat(coordinateY[coordinateY.length - 1]) - 0)
                * (dataY - 0);

    }


    /**
     * Placeholder replaced by maxLengthX at the start of each draw.
     */
    String[] coordinateX = {"2001", "2002", "2003", "2004", "2005", "2006", "2007"};

    /**
     * Default ticks used until getCoordinateY runs.
     */
    String[] coordinateY = {"2", "4", "6", "8", "10"};

    /**
     * Cleared in init before a series is parsed, then set by getCoordinateY; its measured size
     * sets the left margin.
     */
    String longest = "";

    float xyCunrrentValue = 0;// 动画进度，用于缩放坐标点
    /**
     * 属性动画更改坐标点
     */
    public void XYanimation() {

        // A decelerating animator from 0 to 1 over duration milliseconds. Each update stores the
        // progress that dispatchDraw multiplies into point heights.
        ValueAnimator x_valueAnimator = ValueAnimator.ofFloat(0, 1);

        x_valueAnimator.setInterpolator(new DecelerateInterpolator());

        x_valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                xyCunrrentValue = (float) valueAnimator.getAnimatedValue();
                if (xyCunrrentValue != 1) {
                    invalidate();
                }
            }
        });
        x_valueAnimator.setDuration((duration));
        x_valueAnimator.start();
    }

    public Rect getTextRect(String text, Paint mTextPaint) {
        // The bounds depend on the paint's current text size and are relative to the text
        // baseline.
        Rect r = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), r);
        return r;
    }


    /**
     * Copies one data node's settings into te_line, passing the current value as the fallback for
     * each key. animation, unit and showUnit are chart-wide fields, so the last series that sets
     * them wins. circleSize is converted to native size only when present.
     */
    public void init(V8Object node, line te_line) {
        te_line.lineName = tool.isParamInvaild("lineName", node, te_line.lineName);
        te_line.lineColor = tool.isParamInvaild("lineColor", node, te_line.lineColor);
        te_line.lineWidth = Float.parseFloat(tool.isParamInvaild("lineWidth", node, String.valueOf(te_line.lineWidth)));
        te_line.circleColor = tool.isParamInvaild("circleColor", node, te_line.circleColor);
        animation = Boolean.parseBoolean(tool.isParamInvaild("animation", node, String.valueOf(animation)));
        if (node.contains("circleSize")) {
            te_line.circleSize = tool.getNativeSize(Float.parseFloat(node.getString("circleSize")));
        }
        unit = tool.isParamInvaild("unit", node, unit);
        te_line.isSolid = Boolean.parseBoolean(tool.isParamInvaild("isSolid", node, String.valueOf(isSolid)));
        showUnit = Boolean.parseBoolean(tool.isParamInvaild("showUnit", node, String.valueOf(showUnit)));
        te_line.cubicIntensity = Float.parseFloat(tool.isParamInvaild("cubicIntensity", node, String.valueOf(te_line.cubicIntensity)));

        if (node.contains("data")) {
            longest = "";
            V8Array dataArray = node.getArray("data");
            te_line.dataY = new String[dataArray.length()];
            boolean isRreset = false;
            // Only a series at least as long as the current labels supplies x labels, and ties
            // replace too. For series of lengths 5, 7 and 7, the third provides the labels.
            if (dataArray.length() >= maxLengthX.length) {
                isRreset = true;
                maxLengthX = new String[dataArray.length()];
            }
            for (int i = 0; i < dataArray.length(); i++) {
                V8Object dataY_Node = (V8Object) dataArray.get(i);
                // A point missing xValue or yValue gets "0".
                String xValue = tool.isParamInvaild("xValue", dataY_Node, "0");
                String yValue = tool.isParamInvaild("yValue", dataY_Node, "0");
                te_line.dataY[i] = yValue;
                if (isRreset) {

                    maxLengthX[i] = xValue;
                }

                if (max < tool.str2Float(te_line.dataY[i])) {
                    max = tool.str2Float(te_line.dataY[i]);
                }
                if (i == 0) {
                    min = tool.str2Float(te_line.dataY[0]);
                } else if ((min > tool.str2Float(te_line.dataY[i]))) {
                    min = tool.str2Float(te_line.dataY[i]);
                }
            }
            // Ticks are recomputed after each series from the running max, so the final ticks
            // cover every series.
            getCoordinateY(max, min);

        }
    }


    public String formatDouble(float number) {

        // US locale gives a dot decimal separator, which the split on "." in getCoordinateY relies
        // on. There is no grouping, and values round away from zero; with format 1, 2.34 becomes
        // "2.4".
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(format);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(number);


    }


    /**
     * Picks highestNum ticks at multiples of base1 so the top tick exceeds allMax. Example: allMax
     * 534 gives digitsNum 2, highestNum 4, base1 10 and base2 1. base1 then grows by 5 until
     * 4*base1 > 534, stopping at 135, so the ticks are 135, 270, 405 and 540. A max of 0 or less
     * fails the digitsNum >= 0 test and falls back to 2 ticks.
     */
    public void getCoordinateY(float allMax, float allMix) {
        // 获取该最大值的位数
        int digitsNum = (int) Math.floor(Math.log10(allMax));
        // 刻度个数
        int highestNum = digitsNum >= 0 ? 2 + digitsNum : 2;
        // 刻度间隔及其增量
        float base1 = (float) Math.pow(10, highestNum - 3);
        // The growth step is five times base2, one decade below base1.
        float base2 = (float) Math.pow(10, highestNum - 4);

        // 增大间隔直到刻度能覆盖最大值
        for (; highestNum * base1 <= allMax; ) {
            base1 = base1 + 5 * base2;
        }
        // This local array shadows the field until the labels are assigned to this.coordinateY.
        float[] coordinateY = new float[highestNum];
        // 填充刻度值
        for (int i = 0; i < coordinateY.length; i++) {
            float cur = (i + 1) * base1;
            if (cur % 1 != 0) {
                coordinateY[i] = cur;
            } else {
                coordinateY[i] = cur;
            }
        }
        for (int i = 0; i < coordinateY.length; i++) {
            // Rounds each tick through formatDouble so values are limited to format fraction
            // digits.
            coordinateY[i] = Float.parseFloat(formatDouble(coordinateY[i]));
        }
        this.coordinateY = tool.formatCount(coordinateY);


        for (int i = 0; i < this.coordinateY.length; i++) {

            String[] number = this.coordinateY[i].split("\\.");
            String back = "";
            // An integer label gets ".0" followed by format-1 more zeros; with format 2, "135"
            // becomes "135.00". With format 0 nothing is appended.
            if (number.length==1){
                for (int j = 0;j<format;j++){
                    if (j==0){
                        back += ".0";
                    }else {
                        back += "0";
                    }
                }

                this.coordinateY[i] = this.coordinateY[i]+back;
            }else if (number[1].length() < format) {
                for (int j = 0; j < (format - number[1].length()); j++) {
                    back += "0";
                }
                this.coordinateY[i] = this.coordinateY[i] + back;
            }
        }

        for (int i = 0; i < coordinateY.length; i++) {
            // The comparison counts characters only, and ties keep the earlier label.
            if (longest.length() < this.coordinateY[i].length()) {
                longest = this.coordinateY[i];
            }

        }

    }

    /**
     * 设置属性
     *
     * @param paramName  param name
     * @param paramValue param value
     */
    @Override
    public void setParam(String paramName, String paramValue) {
        // The base class handles the parameter first; names not matched here are left to it.
        // Numeric values go through parseInt, parseLong or parseFloat, which throw on malformed
        // text.
        super.setParam(paramName, paramValue);
        if ("animation".equals(paramName)) {
            animation = Boolean.parseBoolean(paramValue);
        } else if ("showguides".equals(paramName)) {
            showguides = Boolean.parseBoolean(paramValue);
        } else if ("duration".equals(paramName)) {
            duration = Long.parseLong(paramValue);
        } else if ("isColorFill".equals(paramName)) {
            isColorFill = Boolean.parseBoolean(paramValue);
        } else if ("showValue".equals(paramName)) {
            showValue = Boolean.parseBoolean(paramValue);
        } else if ("unit".equals(paramName)) {
            unit = paramValue;
        } else if ("showUnit".equals(paramName)) {
            showUnit = Boolean.parseBoolean(paramValue);
        } else if ("valueTextSize".equals(paramName)) {
            valueTextSize = Float.parseFloat(paramValue);
        } else if ("showX".equals(paramName)) {
            showX = Boolean.parseBoolean(paramValue);
        } else if ("showY".equals(paramName)) {
            showY = Boolean.parseBoolean(paramValue);
        } else if (paramName.equals("axisColor")){
            axisColor = paramValue;
        }
        if ("format".equals(paramName)) {
            format = Integer.parseInt(paramValue);
        }
    }


    @Override
    public void setParam(String paramName, Object paramValue) {
        super.setParam(paramName, paramValue);
        if (paramName.equals("data")) {
            maxLengthX = new String[1];
            lineList = new ArrayList<>();
            V8Array array = (V8Array) paramValue;
            max = 0;
            min = 0;
            for (int i = 0; i < array.length(); i++) {
                V8Object node = (V8Object) array.get(i);
                line line = new line();
                this.init(node, line);
                lineList.add(line);
            }
            isDraw = true;
            if (animation) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        XYanimation();
                    }
                });
            } else {
                xyCunrrentValue = 1;
                invalidate();
            }
        }


        if (paramName.equals("options")) {
            setOption((V8Object) paramValue);
        }


    }

    /**
     * Each option falls back to the current field value when absent. duration is read only when
     * animation ends up true, and unit only when showUnit ends up true.
     */
    public void setOption(V8Object Option) {
        setAnimation(Boolean.parseBoolean(tool.isParamInvaild("animation", Option, String.valueOf(animation))));
        if (animation) {
            setDuration(Long.parseLong(tool.isParamInvaild("duration", Option, String.valueOf(duration))));
        }
        setShowUnit(Boolean.parseBoolean(tool.isParamInvaild("showUnit", Option, String.valueOf(showUnit))));
        if (showUnit) {
            String unit = tool.isParamInvaild("unit", Option, this.unit);
            setUnit(unit);
        }

        setShowValue(Boolean.parseBoolean(tool.isParamInvaild("showValue", Option, String.valueOf(showValue))));
        isColorFill = Boolean.parseBoolean(tool.isParamInvaild("isColorFill", Option, String.valueOf(isColorFill)));
        showguides = Boolean.parseBoolean(tool.isParamInvaild("showguides", Option, String.valueOf(showguides)));
        valueTextSize = Float.parseFloat(tool.isParamInvaild("valueTextSize", Option, String.valueOf(valueTextSize)));
        format = Integer.parseInt(tool.isParamInvaild("format", Option, String.valueOf(format)));
        axisColor = Option.contains("axisColor")?Option.getString("axisColor"):axisColor;
    }

    public void setData(V8Object data) {

    }

    /**
     * Passed to Color.parseColor for labels, axes and horizontal guides, so it must be a colour
     * string that method accepts.
     */
    private String axisColor = "#5a5a5a";

    /**
     * Settings for one series, read from its data node in init, plus coordinateList, the pixel y
     * offsets recomputed for it on each draw.
     */
    class line {
        String bgColor = "#ffffff";
        String valueTextColor = "#000000";
        String fillColor = "#ff00ff";
        /**
         * When false, the series curve is drawn with the dash effect pe.
         */
        public boolean isSolid = true;
        String lineName = "line1";
        String lineColor = "#ff0000";

        /**
         * 属性：折线宽度
         * 设置折线宽度
         */
        float lineWidth = 2;


        /**
         * 属性：折线拐点的类型
         * 是否为圆形拐点
         */
        boolean isShowCircle = false;

        /**
         * Marker radius in pixels; the white inner circle uses half of it.
         */
        float circleSize = tool.getNativeSize(2);

        String circleColor = "#ff0000";
        float centerX, centerY, eachXLength, eachYLength;
        float width, height;

        String xAxisPosition = "bottom";


        /**
         * Scales the vertical spread of the cubic control points; 0 gives straight segments.
         */
        float cubicIntensity = 0;

        List<Float> coordinateList = new ArrayList<>();
        boolean isDraw = false;

        float xyCunrrentValue = 0;
        float[] coordinateX = {2001, 2002, 2003, 2004, 2005, 2006, 2007};
        /**
         * Sample values, replaced when the node has a "data" array.
         */
        String[] dataY = {"100", "223", "534", "410", "333", "90", "498"};
        float[] coordinateY = {2, 4, 6, 8, 10};

    }

    /**
     * Replaced on each data set; series are drawn in list order, so later ones paint over earlier
     * ones.
     */
    List<line> lineList = new ArrayList<>();

    /**
     * Stays false until a data set has been parsed, and dispatchDraw draws no chart content before
     * then.
     */
    boolean isDraw = false;

}
