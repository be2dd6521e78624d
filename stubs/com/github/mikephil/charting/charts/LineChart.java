// Stands in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served; written from the
// project's callers, no library source): a view that draws the line data sets with their circles and
// values, the x and y axes with labels and grid lines, the legend, the description and, for a tapped
// value, the highlight lines and the marker view. It scrolls (drag) and zooms (pinch) along x.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Unlike the MPAndroidChart view, this one extends View directly rather than the library's chart
 * base classes. It keeps one x viewport (span and firstX) and never zooms or scrolls along y. Both
 * y axes share one value range, and there is no no-data text or double-tap zoom.
 */
public class LineChart extends View {
    private LineData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private OnChartValueSelectedListener selectionListener;
    private MarkerView markerView;

    private String description = "";
    private int descriptionColor = Color.BLACK;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawMarkerViews = true;
    private float extraLeft, extraTop, extraRight, extraBottom; // dp

    /** How many x steps may be visible at once. */
    private float minVisibleRange = 1f;
    private float maxVisibleRange = Float.MAX_VALUE;
    /** The x steps across the content area now, and the x index at its left edge. */
    private float span = -1f;
    private float firstX;
    /** Part of the x range drawn so far (animateX). */
    private float phaseX = 1f;
    private Highlight highlight;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float yMin, yMax, yStep;

    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;

    public LineChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only the x span changes here. In MPAndroidChart a pinch also scales the y axis.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled || data == null) return false;
                float factor = detector.getCurrentSpanX() > 0 && detector.getPreviousSpanX() > 0
                        && !pinchZoom ? detector.getCurrentSpanX() / detector.getPreviousSpanX()
                        : detector.getScaleFactor();
                if (factor <= 0) return false;
                float focus = xIndexAt(detector.getFocusX());
                float newSpan = clampSpan(span / factor);
                // keep the x value under the fingers where it is
                firstX = focus - (focus - firstX) * newSpan / span;
                span = newSpan;
                clampFirst();
                invalidate();
                return true;
            }
        });
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** With true a pinch zooms by the fingers' distance in any direction, with false by their x distance. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        span = -1f;
        firstX = 0f;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** At least minXRange and at most maxXRange x steps are visible at once; more can be scrolled to. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        minVisibleRange = Math.max(minXRange, 0.001f);
        maxVisibleRange = Math.max(maxXRange, minVisibleRange);
        span = -1f;
        invalidate();
    }

    /** Draws the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    // ---- geometry ----

    private int xCount() {
        return data == null ? 0 : data.getXVals().size();
    }

    private float clampSpan(float s) {
        float max = Math.min(maxVisibleRange, Math.max(xCount() - 1, minVisibleRange));
        return Math.max(minVisibleRange, Math.min(max, s));
    }

    private void clampFirst() {
        float last = Math.max(0f, xCount() - 1 - span);
        firstX = Math.max(0f, Math.min(last, firstX));
    }

    private float px(float xIndex) {
        return content.left + (xIndex - firstX) / span * content.width();
    }

    private float py(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    private float xIndexAt(float x) {
        return firstX + (x - content.left) / content.width() * span;
    }

    private float dp(float v) {
        return v * density;
    }

    /** Works out the y range and its label step from the visible data sets and the left axis. */
    private void computeYRange() {
        // One range is built here from every visible data set and from the left axis's settings
        // alone, and the right axis labels repeat it. MPAndroidChart works out each axis's range
        // from its own data sets and settings.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (axisLeft.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max == min) {
            max = min + 1f;
        }
        int count = axisLeft.getLabelCount();
        if (axisLeft.isForceLabelsEnabled()) {
            yStep = (max - min) / (count - 1);
            yMin = min;
            yMax = max;
            return;
        }
        // a round step (1, 2, 5 times a power of ten) that gives about count labels
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = (n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * magnitude;
        yStep = (float) step;
        yMin = (float) (Math.floor(min / step) * step);
        yMax = (float) (Math.ceil(max / step) * step);
    }

    private String format(float v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9) return String.valueOf((long) v);
        String s = String.format(java.util.Locale.US, "%.2f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isDrawLabelsEnabled()) return 0f;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTypeface(axis.getTypeface());
        float w = 0f;
        for (float v = yMin; v <= yMax + yStep / 2; v += yStep) w = Math.max(w, paint.measureText(format(v)));
        return w + dp(6);
    }

    private void computeContent() {
        computeYRange();
        float left = dp(5 + extraLeft) + yLabelWidth(axisLeft);
        float right = dp(5 + extraRight) + yLabelWidth(axisRight);
        float top = dp(10 + extraTop);
        float bottom = dp(5 + extraBottom);
        paint.setTextSize(dp(xAxis.getTextSize()));
        if (xAxis.isDrawLabelsEnabled()) bottom += paint.getFontSpacing() + dp(4);
        paint.setTextSize(dp(legend.getTextSize()));
        bottom += Math.max(paint.getFontSpacing(), dp(legend.getFormSize())) + dp(4);
        content.set(getPaddingLeft() + left, getPaddingTop() + top,
                getWidth() - getPaddingRight() - right, getHeight() - getPaddingBottom() - bottom);
        if (span < 0) {
            span = clampSpan(xCount() - 1);
            firstX = 0f;
        }
        span = clampSpan(span);
        clampFirst();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // MPAndroidChart shows a no-data message in the middle of an empty chart. Here only the
        // description is drawn.
        if (data == null || xCount() == 0) {
            drawDescription(canvas);
            return;
        }
        computeContent();
        if (content.width() <= 0 || content.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        drawAxisLines(canvas);

        canvas.save();
        canvas.clipRect(content.left - dp(4), content.top - dp(4), content.right + dp(4), content.bottom + dp(4));
        List<LineDataSet> sets = data.getDataSets();
        for (LineDataSet set : sets) {
            if (set.isVisible()) drawDataSet(canvas, set);
        }
        canvas.restore();

        drawXLabels(canvas);
        drawYLabels(canvas, axisLeft, true);
        drawYLabels(canvas, axisRight, false);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        drawHighlight(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** x steps between two labels (or vertical grid lines), so the x labels don't overlap. */
    private int labelEvery() {
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        float widest = 0f;
        for (String s : data.getXVals()) widest = Math.max(widest, paint.measureText(s == null ? "" : s));
        float perStep = content.width() / span;
        return Math.max(1, (int) Math.ceil((widest + dp(4)) / perStep));
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            int every = labelEvery();
            for (int i = 0; i < xCount(); i += every) {
                float x = px(i);
                if (x >= content.left - 0.5f && x <= content.right + 0.5f)
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isDrawGridLinesEnabled()) continue;
            paint.setColor(axis.getGridColor());
            for (float v = yMin; v <= yMax + yStep / 2; v += yStep) {
                float y = py(v);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        float lastShown = phaseX * (xCount() - 1);
        Path path = new Path();
        boolean started = false;
        for (Entry e : set.getEntries()) {
            if (e.getXIndex() > lastShown) break;
            float x = px(e.getXIndex()), y = py(e.getVal());
            if (!started) path.moveTo(x, y);
            else path.lineTo(x, y);
            started = true;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTypeface(set.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        float radius = dp(set.getCircleSize());
        for (Entry e : set.getEntries()) {
            if (e.getXIndex() > lastShown) break;
            float x = px(e.getXIndex()), y = py(e.getVal());
            if (x < content.left - 1 || x > content.right + 1) continue;
            // Circles are drawn solid. MPAndroidChart by default also draws a hole in each circle.
            if (radius > 0) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
            }
            // Values are drawn however many are on screen. MPAndroidChart stops drawing them once
            // the visible entries pass its maximum visible value count.
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(format(e.getVal()), x, y - radius - dp(3), paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isDrawLabelsEnabled()) return;
        int every = labelEvery();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = content.bottom + dp(4) - paint.ascent();
        List<String> labels = data.getXVals();
        for (int i = 0; i < labels.size(); i += every) {
            float x = px(i);
            if (x < content.left - 0.5f || x > content.right + 0.5f) continue;
            String label = labels.get(i) == null ? "" : labels.get(i);
            float half = paint.measureText(label) / 2;
            // the labels at the ends stay inside the view
            x = Math.max(half, Math.min(getWidth() - half, x));
            canvas.drawText(label, x, baseline, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isDrawLabelsEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTypeface(axis.getTypeface());
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? content.left - dp(4) : content.right + dp(4);
        float middle = (paint.ascent() + paint.descent()) / 2;
        for (float v = yMin; v <= yMax + yStep / 2; v += yStep) {
            canvas.drawText(format(v), x, py(v) - middle, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawHighlight(Canvas canvas) {
        if (highlight == null) return;
        List<LineDataSet> sets = data.getDataSets();
        if (highlight.getDataSetIndex() >= sets.size()) return;
        LineDataSet set = sets.get(highlight.getDataSetIndex());
        Entry e = set.getEntryForXIndex(highlight.getXIndex());
        if (e == null || !set.isVisible() || e.getXIndex() > phaseX * (xCount() - 1)) return;
        float x = px(e.getXIndex()), y = py(e.getVal());
        if (x < content.left - 1 || x > content.right + 1) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(set.getHighLightColor());
        if (set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(content.left, y, content.right, y, paint);
        if (drawMarkerViews && markerView != null) {
            markerView.refreshContent(e, highlight);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    private void drawLegend(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        float form = dp(legend.getFormSize());
        float line = Math.max(paint.getFontSpacing(), form);
        float centerY = getHeight() - getPaddingBottom() - dp(2) - line / 2;
        float x = getPaddingLeft() + dp(5);
        for (LineDataSet set : data.getDataSets()) {
            // Legend forms are circles here, whereas MPAndroidChart's default legend form is a
            // square.
            if (form > 0) {
                paint.setColor(set.getColor());
                canvas.drawCircle(x + form / 2, centerY, form / 2, paint);
                x += form + dp(3);
            }
            String label = set.getLabel() == null ? "" : set.getLabel();
            if (!label.isEmpty()) {
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, centerY - (paint.ascent() + paint.descent()) / 2, paint);
                x += paint.measureText(label);
            }
            x += dp(8);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(9));
        paint.setTypeface(android.graphics.Typeface.DEFAULT);
        paint.setColor(descriptionColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(4), paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || xCount() == 0) return false;
        scaleDetector.onTouchEvent(event);
        // There is no double-tap zoom, which MPAndroidChart turns on by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    dragging = true;
                    lastX = event.getX();
                    return true;
                }
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging && dragEnabled && content.width() > 0) {
                    firstX -= (event.getX() - lastX) / content.width() * span;
                    clampFirst();
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) select(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    /** Selects the value nearest to a tap; a tap beside the data or on the selected value clears it. */
    private void select(float x, float y) {
        Highlight found = null;
        if (content.contains(x, y)) {
            int index = Math.round(xIndexAt(x));
            float best = Float.MAX_VALUE;
            List<LineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                LineDataSet set = sets.get(i);
                if (!set.isVisible() || !set.isHighlightEnabled()) continue;
                Entry e = set.getEntryForXIndex(index);
                if (e == null) continue;
                float d = Math.abs(py(e.getVal()) - y);
                if (d < best) {
                    best = d;
                    found = new Highlight(index, i);
                }
            }
        }
        if (found != null && highlight != null && found.getXIndex() == highlight.getXIndex()
                && found.getDataSetIndex() == highlight.getDataSetIndex()) {
            found = null;
        }
        highlight = found;
        if (selectionListener != null) {
            if (found == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(
                    data.getDataSets().get(found.getDataSetIndex()).getEntryForXIndex(found.getXIndex()),
                    found.getDataSetIndex(), found);
        }
        invalidate();
    }
}
