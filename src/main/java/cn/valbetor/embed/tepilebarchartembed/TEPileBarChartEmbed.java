/*
 * Draws a stacked bar chart inside an Embed view, fed by named parameters: "data" supplies x
 * labels and a list of layers (a color plus one value per x position), while "options" or single
 * parameters set colors, text sizes, spacing, label count and animation. On each layout pass the
 * layers are turned into running totals, a rounded scale top is chosen from the top layer's
 * totals, and the axis origin, bar width and tick spacing are derived from text bounds and the
 * view size. Each draw clamps the horizontal drag offset, then paints background, ticks, bars, x
 * labels, side masks and y labels in that order. Touch drags shift the content and a background
 * thread continues the last drag delta as a decaying fling, while an optional ValueAnimator grows
 * bars from zero height.
 */
package cn.valbetor.embed.tepilebarchartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.List;

public class TEPileBarChartEmbed extends Embed {

    /**
     * Taken from the measured size in onLayout and used for the background, the right axis end and
     * the x label area.
     */
    private float height, width; // 组件宽高

    /**
     * yOriginBottom sits above the x labels and eachYWidth splits the span down from yOriginTop
     * into gap equal steps; xOriginL and xOriginR bound the plot horizontally and are also the
     * edges of the side masks.
     */
    private float yOriginTop = tool.getNativeSize(30f), // 坐标系顶部y坐标
            yOriginBottom, // 坐标系原点y坐标
            eachYWidth, // y轴刻度线间距
            padding = tool.getNativeSize(5f),

    axisWidth = tool.getNativeSize(1f), // 坐标系线宽
            xOriginL, // 坐标系原点左x坐标
            xOriginR; // 坐标系原点右x坐标

    private String axisColor = "#b6b2b2"; // 坐标系颜色
    private float axisTestSize = 24; // 坐标系文字的大小
    private String lineColor = "#2ac8c2";
    private float lineTestSize = 30;
    private String backgroundColor = "#ffffff";

    /**
     * currentXY multiplies every bar height (0 to 1 while animating); leftMoving is subtracted
     * from bar and x label positions and is kept within 0 to maxRight minus minRight.
     */
    private float currentXY = 1f,

    space, // 单个x轴上的柱子的间距
            barWidth, // 柱子的宽度
            eachXWidth, // 每个x轴上元素占据的宽度
            maxRight,
            minRight,
            leftMoving;

    /**
     * animation chooses between a grow animation and an immediate full draw after new data; hasY1
     * adds a vertical line at the left axis.
     */
    private boolean animation, hasY1 = false;

    /**
     * Number of y labels and the divisor used to choose the scale step.
     */
    private int gap = 6; // 分成几段

    /**
     * When true, only short ticks are drawn at both axis ends; when false, full-width lines are
     * drawn at each label and halfway between labels.
     */
    private boolean noFullScaleY = true;
    /**
     * Zero means bar width is derived from the view width; otherwise bars keep this width and the
     * chart may scroll.
     */
    private float fixedBarWidth; // 设定的柱子宽度
    private float fixedSpace; // 设定的柱子间距
    /**
     * Recomputed as scale top divided by gap, so pixels per value equal eachYWidth divided by this
     * step.
     */
    private float yStep = 200; // 刻度间隔
    private int piled; // 已累加过的层数
    private long duration = 2000;
    private String unit; // 数值单位

    /**
     * Layers in stacking order, bottom first; after a layout pass each layer holds running totals,
     * not its own values.
     */
    List<Bar> barList = new ArrayList<>();

    /**
     * Defaults until "title" data arrives; coordinateY is rebuilt from the data on each layout
     * pass.
     */
    String coordinateX[] = {"南昌","上饶","景德镇","鹰潭","新余","赣州","南昌","宜春","萍乡","九江","抚州"},  //文字
           coordinateY[] = {"200","400","600","800","1000"};

    float pileBar[] = {680,720,690,720,720,780,790,790,790,790,820}; // 每个柱子的值;

    /**
     * Last ACTION_MOVE delta, used as the starting speed of the fling on ACTION_UP.
     */
    private float movingThisTime = 0f;
    private Paint axisPaint, borderPaint, barPaint;
    private TextPaint textPaint;
    private float lastPointX;

    /**
     * Paints are created once and reused; borderPaint paints both the full background and the two
     * side masks, so changing the background color also changes the masks.
     */
    public TEPileBarChartEmbed(Context context, TmlElement element) {
        super(context, element);
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(axisWidth);
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setTextSize(axisTestSize);
        textPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor(backgroundColor));
        borderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Geometry depends on the view size, so it is rebuilt on every layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        initMeasure();
    }

    /**
     * Bars and x labels are drawn before the masks so anything scrolled past either axis end is
     * covered; y labels come after the masks so they stay visible.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        checkTheLeftMoving();
        canvas.drawRect(0, 0, width, height, borderPaint);
        axisPaint.setColor(Color.parseColor(axisColor));
        canvas.drawLine(xOriginL, yOriginBottom, xOriginR, yOriginBottom, axisPaint); // 画x坐标轴
        drawScale(canvas);
        drawBars(canvas);
        drawBottomAxis(canvas);
        if (hasY1) {
            canvas.drawLine(xOriginL, yOriginBottom, xOriginL, yOriginTop, axisPaint);
        }
        // 画遮盖
        canvas.drawRect(0, 0, xOriginL, height, borderPaint);
        canvas.drawRect(xOriginR, 0, width, height, borderPaint);

        drawLeftYAxis(canvas);
    }

    /**
     * "data" expects a V8Object with an optional "title" string array and an optional "barData"
     * array of objects, each with an optional "color" and a required numeric "data" array; the
     * animation or redraw at the end runs even when neither key is present.
     */
    @Override
    public void setParam(String name, Object object) {
        super.setParam(name, object);
        if (name.equals("data")) {
            V8Object value = (V8Object) object;
            if (value.contains("title")) {
                V8Array title = value.getArray("title");
                coordinateX = new String[title.length()];
                for (int i = 0; i < title.length(); i++) {
                    coordinateX[i] = title.getString(i);
                }
            }
            if (value.contains("barData")) {
                V8Array lineData = value.getArray("barData");
                // A second "data" call replaces the existing layers.
                barList.clear();
                piled = 0;
                for (int i = 0; i < lineData.length(); i++) {
                    Bar bar = new Bar();
                    V8Object object1 = lineData.getObject(i);
                    // Without a "color" key the layer keeps the Bar default color.
                    bar.barColor = object1.contains("color") ? object1.getString("color") : bar.barColor;
                    V8Array arrayData = object1.getArray("data");
                    bar.data = new float[arrayData.length()];
                    for (int j = 0; j < arrayData.length(); j++) {
                        bar.data[j] = (float) arrayData.getDouble(j);
                    }
                    barList.add(bar);
                }
                // The layers are stacked and scaled in onLayout, so new data needs a layout pass.
                requestLayout();
            }
            if (animation) {
                animation();
            } else {
                currentXY = 1;
                invalidate();
            }
        } else if (name.equals("options")) {
            V8Object value = (V8Object) object;
            animation = value.contains("animation") ? Boolean.parseBoolean(value.getString("animation")) : animation;
            duration = value.contains("duration") ? Long.parseLong(value.getString("duration")) : duration;
            unit = value.contains("unit") ? value.getString("unit") : unit;
            lineColor = value.contains("valueTextColor") ? value.getString("valueTextColor") : lineColor;
            lineTestSize = value.contains("valueTextSize") ? tool.getNativeSize(Integer.parseInt(value.getString("valueTextSize"))) : lineTestSize;
            axisColor = value.contains("axisColor") ? value.getString("axisColor") : axisColor;
            axisTestSize = value.contains("axisTestSize") ? tool.getNativeSize(Integer.parseInt(value.getString("axisTestSize"))) : axisTestSize;
            // space is reset from fixedSpace on the next layout pass, so fixedSpace is the value
            // that persists.
            space = fixedSpace = value.contains("spacing") ? tool.getNativeSize(Float.parseFloat(value.getString("spacing"))) : fixedSpace;
            fixedBarWidth = value.contains("barWidth") ? tool.getNativeSize(Float.parseFloat(value.getString("barWidth"))) : fixedBarWidth;
            hasY1 = value.contains("yLeft") ? Boolean.parseBoolean(value.getString("yLeft")) : hasY1;
            noFullScaleY = value.contains("noBackgroundScale") ? Boolean.parseBoolean(value.getString("noBackgroundScale")) : noFullScaleY;
            gap = value.contains("scaleNum") ? Integer.parseInt(value.getString("scaleNum")) : gap;
            // The background paint takes the current backgroundColor.
            backgroundColor = value.contains("backgroundColor") ? value.getString("backgroundColor") : backgroundColor;
            borderPaint.setColor(Color.parseColor(backgroundColor));
        }
    }

    /**
     * Mirrors the "options" keys one at a time; apart from the background paint, changes show only
     * on the next layout or draw, since this method itself requests neither.
     */
    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        if (name.equals("animation")) {
            animation = Boolean.parseBoolean(value);
        } else if (name.equals("duration")) {
            duration = Long.parseLong(value);
        } else if (name.equals("unit")) {
            unit = value;
        } else if (name.equals("valueTextColor")) {
            lineColor = value;
        } else if (name.equals("valueTextSize")) {
            lineTestSize = tool.getNativeSize(Integer.parseInt(value));
        } else if (name.equals("axisColor")) {
            axisColor = value;
        } else if (name.equals("axisTestSize")) {
            axisTestSize = tool.getNativeSize(Integer.parseInt(value));
        } else if (name.equals("spacing")) {
            space = fixedSpace = tool.getNativeSize(Float.parseFloat(value));
        } else if (name.equals("barWidth")) {
            fixedBarWidth = tool.getNativeSize(Float.parseFloat(value));
        } else if (name.equals("yLeft")) {
            hasY1 = Boolean.parseBoolean(value);
        } else if (name.equals("noBackgroundScale")) {
            noFullScaleY = Boolean.parseBoolean(value);
        } else if (name.equals("scaleNum")) {
            gap = Integer.parseInt(value);
        } else if (name.equals("backgroundColor")) {
            backgroundColor = value;
            borderPaint.setColor(Color.parseColor(backgroundColor));
        }
    }

    /** ****测量初始化 **/
    private void initMeasure() {
        // With no bars, no geometry is computed and the fields keep their values.
        if (barList.size() == 0)
            return;
        // Stacking must run before the scale is built, because the scale is taken from the top
        // layer's totals.
        iniPileBarY();
        initCoordinateY();
        // Picks the y label with the most characters and uses its pixel width plus two paddings as
        // the left origin; for labels 137 to 825, a three-digit label sets the margin.
        int maxYL = 0;
        for (int i = 0; i < coordinateY.length; i++) {
            if (coordinateY[i].length() > coordinateY[maxYL].length()) {
                maxYL = i;
            }
        }
        textPaint.setTextSize(axisTestSize);
        xOriginL = getTextRect(coordinateY[maxYL], textPaint).width() + 2 * padding;
        xOriginR = width - 2 * padding;// 出去边距
        space = fixedSpace;
        // Auto mode splits the axis among the x labels; for a 600 px axis and 10 labels,
        // eachXWidth is 60, default space 10 and barWidth 50, and the drag range is zero.
        if (fixedBarWidth == 0) {
            eachXWidth = (xOriginR - xOriginL) / coordinateX.length;
            space = space == 0 ? eachXWidth / 6 : space;
            barWidth = eachXWidth - space;
            minRight = maxRight = xOriginR;
        } else {
            barWidth = fixedBarWidth;
            // Here eachXWidth still holds the value from the previous layout pass (0 on the first
            // pass), so the default space is derived from that.
            space = space == 0 ? eachXWidth / 6 : space;
            eachXWidth = space + barWidth;
            // In fixed-width mode, maxRight is where the content would end, and the allowed drag
            // range is maxRight minus minRight.
            maxRight = xOriginL + eachXWidth * barList.get(0).data.length + space / 2;
            minRight = xOriginR; // 保存最右面
            // maxRight is an absolute x coordinate and is compared against the axis end. When
            // the content fits, bars are spread evenly and dragging is disabled because maxRight
            // equals minRight.
            if (maxRight <= xOriginR) {
                eachXWidth = (xOriginR - xOriginL) / coordinateX.length;
                space = space == 0 ? eachXWidth / 6 : space;
                barWidth = eachXWidth - space;
                minRight = maxRight = xOriginR;
            }
        }

        // When the longest label is wider than a bar slot, it is wrapped with StaticLayout and its
        // wrapped height reserves the bottom area; otherwise the first label's single-line bounds
        // height is used.
        int maxXL = 0, xLongestIndex = 0;
        for (int i = 0; i < coordinateX.length; i++) {
            if (coordinateX[i].length() > coordinateX[maxXL].length()) {
                maxXL = i;
            }
        }
        if (getTextRect(coordinateX[maxXL], textPaint).width() > eachXWidth - space) {
            xLongestIndex = maxXL;
            StaticLayout layout = new StaticLayout(coordinateX[xLongestIndex], textPaint, (int) (eachXWidth - space), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            yOriginBottom = height - layout.getHeight() - 2 * padding;
        } else {
            yOriginBottom = height - getTextRect(coordinateX[xLongestIndex], textPaint).height() - 2 * padding;
        }
        // coordinateY has gap entries, so the plot height is divided into gap equal steps and the
        // top label lands on yOriginTop.
        eachYWidth = (yOriginBottom - yOriginTop) / coordinateY.length;
    }

    /** ****处理堆叠柱state初始化柱Y **/
    private void iniPileBarY() {
        if (barList.size() == 0) {
            return;
        }

        // 逐层累加，得到每层的堆叠高度
        for (int i = piled; i < barList.size(); i++) {
            // Each layer adds only the values that the layer below it has.
            for (int j = 0; j < barList.get(i).data.length; j++) {
                if (i > 0 && j < barList.get(i - 1).data.length) {
                    // Each layer becomes cumulative: layer i holds its own value plus all layers
                    // below it, so the last layer is the stack total. For example, layers 3 and 5
                    // at one x position become 3 and 8. Layers stacked on an earlier layout pass
                    // are skipped, so a later pass leaves the stack as it is.
                    barList.get(i).data[j] = barList.get(i).data[j] + barList.get(i - 1).data[j];
                }
            }
        }
        piled = barList.size();
    }

    /** ****初始化Y轴坐标集合 **/
    private void initCoordinateY() {
        if (barList.size() == 0) {
            return;
        }
        // The top layer holds the stack totals, so its largest and smallest entries define the
        // value range.
        Bar bar = barList.get(barList.size() - 1);
        int maxPileI = 0, minPileI = 0;
        for (int i = 0; i < bar.data.length; i++) {
            if (bar.data[maxPileI] < bar.data[i]) {
                maxPileI = i;
            }
            if (bar.data[minPileI] > bar.data[i]) {
                minPileI = i;
            }
        }
        // The scale top comes from the spread between the largest and smallest totals, not from
        // zero. When all totals are equal, zero is used as the lower end.
        float standLine = standard(bar.data[maxPileI], bar.data[maxPileI] > bar.data[minPileI] ? bar.data[minPileI] : 0, gap);
        // Labels are floor((i+1) * top / gap); with top 825 and gap 6 they read 137, 275, 412,
        // 550, 687, 825 and yStep is 137.5.
        coordinateY = new String[gap];
        for (int i = 0; i < coordinateY.length; i++) {
            coordinateY[i] = String.valueOf((int) (Math.floor(((i + 1) * standLine / gap))));
        }
        yStep = standLine / gap;
    }

    /** ****画柱曲线 **/
    private void drawBars(Canvas canvas) {
        // Pixels per unit is one tick spacing divided by the tick step. This assumes labels are
        // evenly spaced from zero, and a step of 0 divides by zero.
        float eachLineUnit = eachYWidth / yStep; // 每单位数值对应的y像素
        // Each cumulative layer is at least as tall as the one below when values are non-negative,
        // so drawing the top layer first and lower layers over it leaves only each layer's own
        // segment showing.
        for (int c = barList.size() - 1; c >= 0; c--) { // 从最后一个数组开始画
            float[] drawYColumns = new float[barList.get(c).data.length];
            for (int j = 0; j < barList.get(c).data.length; j++) { // 遍历该层在每个x位置上的值
                drawYColumns[j] = barList.get(c).data[j] * eachLineUnit;
                // Slot j ends at xOriginL + (j+1) * eachXWidth and the bar spans barWidth ending
                // space/2 before that; with xOriginL 40, eachXWidth 60, barWidth 50 and space 10,
                // bar 0 covers 45 to 95.
                float barLeft = xOriginL + (j + 1) * eachXWidth - barWidth,
                        barRight = xOriginL + (j + 1) * eachXWidth - space / 2,
                        barTop = yOriginBottom - drawYColumns[j] * currentXY,
                        barBottom = yOriginBottom;
                barPaint.setColor(Color.parseColor(barList.get(c).barColor));
                canvas.drawRect(barLeft - space / 2 - leftMoving, barTop, barRight - leftMoving, barBottom, barPaint);
            }
        }
    }

    /** ****画底部横坐标 **/
    private void drawBottomAxis(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        // Each label is wrapped to the slot width and centered; StaticLayout reports the width it
        // was given, so the translate lands on the slot's left edge, shifted by the drag offset.
        float bottomX = xOriginL;
        for (int j = 0; j < coordinateX.length; j++) {
            bottomX += eachXWidth;
            StaticLayout mLayout = new StaticLayout(coordinateX[j], textPaint, (int) (eachXWidth), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(bottomX - (eachXWidth + mLayout.getWidth()) / 2 - leftMoving, yOriginBottom + padding);
            mLayout.draw(canvas);
            canvas.restore();
             //画坐标上的文字
        }
    }

    /** ****画Y轴刻度 **/
    private void drawScale(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        // One tick or line is drawn per label, stepping up by eachYWidth from the x axis; short
        // ticks are 10 px long.
        float scaleY = yOriginBottom;
        for (int i = 0; i < coordinateY.length; i++) {
            scaleY -= eachYWidth;
            if (!noFullScaleY) {
                canvas.drawLine(xOriginL, scaleY, xOriginR, scaleY, axisPaint);
                canvas.drawLine(xOriginL, scaleY + eachYWidth / 2, xOriginR, scaleY + eachYWidth / 2, axisPaint);
            } else {
                canvas.drawLine(xOriginL, scaleY, xOriginL + 10, scaleY, axisPaint); // 左边线
                canvas.drawLine(xOriginR, scaleY, xOriginR - 10, scaleY, axisPaint); // 右边线
            }
        }
    }

    /** ****画Y轴左边文字 **/
    private void drawLeftYAxis(Canvas canvas) {
        textPaint.setColor(Color.parseColor(axisColor));
        textPaint.setTextSize(axisTestSize);
        Rect rect;
        // Labels are right-aligned at xOriginL minus padding and vertically centered using text
        // bounds; "0" is drawn once at the origin during the first pass, and the unit text is
        // placed just below yOriginTop.
        float v = yOriginBottom;
        for (int i = 0; i < coordinateY.length; i++) {
            v -= eachYWidth;
            rect = getTextRect(coordinateY[i], textPaint);
            canvas.drawText(coordinateY[i], xOriginL - rect.width() - padding, v + rect.height() / 2, textPaint);
            if (i == 0) {
                rect = getTextRect("0", textPaint);
                canvas.drawText("0", xOriginL - rect.width() - padding, yOriginBottom + rect.height() / 2, textPaint);
            }
        }
        if (unit != null && !unit.equals("")) {
            rect = getTextRect(unit, textPaint);
            canvas.drawText(unit, xOriginL - rect.width() - padding, yOriginTop + rect.height(), textPaint);
        }
    }


    /** ****获取文字的宽和高 **/
    public Rect getTextRect(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /** ****刻度算法 **/
    public float standard(double dmax, double dmin, double oo) {
        Log.d("chartdev---", "cormax:--" + dmax + "--cormin:--" + dmin + "--cornumber:--" + oo);
        double dcResult = 0; // 初始化结果
        double dlong = 0; // 初始化（最大数-最小数）的差；
        double d = 0; // 初始化有差决定的实际最小刻度单位；
        double yu = 0; // 初始化余数；
        /** 数据合法性判断 **/
        if (dmax <= dmin) {
            return 0;
        }
        dlong = dmax - dmin;
        d = dlong / oo; // 假设方案的基本单位
        /**** 由基本分度反推刻度 ****/
        double pow;
        // pow is d itself when d is an exact power of ten, otherwise the next power of ten above
        // it, so yScale falls in the range 0 to 1.
        if (Math.pow(10, (int) (Math.log(d) / Math.log(10))) == d) {
            pow = Math.pow(10, (int) (Math.log(d) / Math.log(10))); // 与d相等
        } else {
            pow = Math.pow(10, (int) (Math.log(d) / Math.log(10)) + 1);
        }
        /** ****由基本分度推算刻度单元**** **/
        double yScale = d / pow;
        /** ****得到刻度单元分几的参数**** **/
        double fen = 1;
        // Snaps the step fraction up to 0.1, 0.2, 0.25, 0.5 or 1 of pow.
        if (yScale >= 0 && yScale <= 0.1) {
            fen = 0.1;
        } else if (yScale >= 0.100001 && yScale <= 0.2) {
            fen = 0.2;
        } else if (yScale >= 0.200001 && yScale <= 0.25) {
            fen = 0.25;
        } else if (yScale >= 0.250001 && yScale <= 0.5) {
            fen = 0.5;
        } else {
            fen = 1;
        }
        d = pow * fen; // 得到基本单元
        double min = dmin / d;
        double max = dmax / d;
        // Bounds are moved out to whole multiples of the step: a positive minimum rounds down, a
        // negative one rounds away from zero, and the maximum rounds up.
        if ((int) min != min) {
            if (dmin < 0) {
                dmin = Math.ceil(Math.abs(min)) * -1 * d; // 最小刻度单元向下取整
            } else {
                dmin = (int) Math.abs(min) * d;
            }
        }
        if ((int) max != max) {
            dmax = (((int) max) + 1) * d; // 最大值向上取整；
        }
        /** ****从此处开始为一次性数据处理（合法性）和刻度微调** **/
        yu = (dmax - dmin) / d; // 得到间距中要回补的单元数
        // When fewer than oo steps span the range, about half the missing steps are added to the
        // top: 2 missing adds 1, 3 missing adds 2 (1 + 1.5 truncated).
        if (yu < oo) // 得到间距中要回补的单元数
        {
            yu = oo - yu; // 服从全局得出要补的单位数
            if (yu % 2.0 == 0) {
                yu = yu / 2;
            } else {
                yu = 1 + (yu / 2);
            }
            dmax += ((int) yu) * d; // 这一步是服从全局的回补操作
        }
        dcResult = dmax;
        return (float) dcResult;
    }

    /** 动画 **/
    public void animation() {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentXY = (Float) animation.getAnimatedValue();
                if (currentXY != 1) {
                    invalidate();
                }
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration).start();
    }


    /**
     * Uses raw screen x; a finger moving left gives a positive delta, which increases leftMoving
     * and reveals later bars. Down, move and up are consumed so the gesture stays with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPointX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                movingThisTime = lastPointX - x;
                leftMoving += movingThisTime;
                lastPointX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_UP: // 停止滑动后的惯性滑动
                // Every up starts a new thread, which mutates leftMoving off the UI thread and
                // redraws through postInvalidate.
                new Thread(new SmoothScrollThread(movingThisTime)).start();
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }


    /** 防止坐标移动后过界问题 **/
    private void checkTheLeftMoving() {
        // In auto-width mode maxRight equals minRight, so any drag clamps back to zero.
        if (leftMoving < 0) {
            leftMoving = 0f;
        }
        if (leftMoving > maxRight - minRight) {
            leftMoving = maxRight - minRight;
        }
    }

    /** ********滚动************* **/
    private class SmoothScrollThread implements Runnable {
        float lastMoving;
        boolean scrolling = true;

        private SmoothScrollThread(float lastMoving) {
            this.lastMoving = lastMoving;
            scrolling = true;
        }

        @Override
        public void run() {
            while (scrolling) {
                long begin = System.currentTimeMillis();
                lastMoving = (int) (lastMoving * 0.9f);
                leftMoving += lastMoving;
                checkTheLeftMoving();
                postInvalidate();
                if (Math.abs(lastMoving) < 5) {
                    scrolling = false;
                }
                long end = System.currentTimeMillis();
                // Pads each frame to about 20 ms, so the fling runs near 50 steps per second.
                if (end - begin < 20) {
                    try {
                        Thread.sleep(20 - (end - begin));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One stacked layer; the default color and values apply only until data from setParam replaces
     * them, and data becomes running totals after layout.
     */
    class Bar {
        String barColor = "#ff0000"; // 柱颜色
        float[] data = {14, 22, 46, 31}; // 值集合
    }

}
