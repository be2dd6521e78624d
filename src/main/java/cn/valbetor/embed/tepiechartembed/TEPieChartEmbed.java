/*
 * Renders a pie chart as an embed whose slices are TEPieChart child views. Style arrives through
 * setOption or the string setParam. A "data" array of objects with value, color and title becomes
 * one slice per entry, each placed by that entry's share of the sum. Slices copy showTitle,
 * showValue, valueTextSize and valueTextColor when they are built, so those must be set before
 * data; the center settings are read on every draw. Each data load sets the static
 * TEPieChart.currentValue, either animated from 0 to 1 or set straight to 1.
 */
package cn.valbetor.embed.tepiechartembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

public class TEPieChartEmbed extends Embed {

    String centerTitle = "";
    String centerSummary = "";
    String centerColor = "#ffffff";
    float centerRadius = 0;
    boolean showCenter = true;
    /**
     * Parallel to the data entries: piePercentArr[i] is entry i's share of the total, and
     * pieAngleArr has one more element, the cumulative start angle of slice i in degrees, ending
     * at 360.
     */
    float[] piePercentArr;
    float[] pieAngleArr;
    boolean animation = false;
    long duration = 2000;
    float centerY;
    float centerX;
    boolean showTitle = true;
    boolean showValue = true;
    float distance;

    String centerTitleColor = "#000000";
    /**
     * Stored already converted by tool.getNativeSize, so every later assignment converts as well.
     */
    float centerTitleSize = tool.getNativeSize(13);
    float valueTextSize = tool.getNativeSize(13);
    String valueTextColor = "#000000";
    boolean showPercent = true;

    public TEPieChartEmbed(Context context, TmlElement element) {
        super(context, element);
    }

    public void setOption(V8Object options) {
        // The current value is passed as the fallback for most keys, but showTitle and showValue
        // get fixed fallbacks "true" and "false" instead.
        showCenter = Boolean.parseBoolean(tool.isParamInvaild("showCenter",options,String.valueOf(showCenter)));
        centerTitle = tool.isParamInvaild("centerTitle", options, centerTitle);
        centerColor = tool.isParamInvaild("centerColor", options, centerColor);
        // Sizes are converted only when given, since the stored values are already converted.
        if (options.contains("centerTitleSize")) {
            // Float.parseFloat throws NumberFormatException if the option is not a numeric string.
            centerTitleSize = tool.getNativeSize(Float.parseFloat(options.getString("centerTitleSize")));
        }
        centerTitleColor = tool.isParamInvaild("centerTitleColor", options, centerTitleColor);
        if (options.contains("centerRadius")) {
            centerRadius = tool.getNativeSize(Float.parseFloat(options.getString("centerRadius")));
        }
        centerSummary = tool.isParamInvaild("centerSummary", options, centerSummary);
        animation = Boolean.parseBoolean(tool.isParamInvaild("animation", options, String.valueOf(animation)));
        if (options.contains("valueTextSize")) {
            valueTextSize = tool.getNativeSize(Float.parseFloat(options.getString("valueTextSize")));
        }
        valueTextColor = tool.isParamInvaild("valueTextColor", options, valueTextColor);
        showPercent = Boolean.parseBoolean(tool.isParamInvaild("showPercent", options, String.valueOf(showPercent)));
        showTitle = Boolean.parseBoolean(tool.isParamInvaild("showTitle", options, "true"));
        showValue = Boolean.parseBoolean(tool.isParamInvaild("showValue", options, "false"));
    }

    @Override
    public void setParam(String key, String value) {
        // The base class sees the key first; each recognised key then overwrites one field, with
        // sizes converted as in setOption, and other keys change nothing here.
        super.setParam(key, value);
        if(key.equals("showCenter")){
            this.showCenter=Boolean.parseBoolean(value);
        } else if(key.equals("centerTitle")){
            this.centerTitle=value;
        }else if(key.equals("centerSummary")){
            this.centerSummary=value;
        }
        else if(key.equals("centerColor")){
            this.centerColor=value;
        }
        else if(key.equals("centerRadius")){
            this.centerRadius= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("valueTextSize")){
            this.valueTextSize= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("centerTitleSize")){
            this.centerTitleSize= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("valueTextColor")){
            this.valueTextColor=value;
        }
        else if(key.equals("centerTitleColor")){
            this.centerTitleColor=value;
        }
        else if(key.equals("showPercent")){
            this.showPercent=Boolean.parseBoolean(value);
        }else if(key.equals("animation")){
            this.animation=Boolean.parseBoolean(value);
        }else if(key.equals("showTitle")){
            this.showTitle=Boolean.parseBoolean(value);
        }else if(key.equals("showValue")){
            this.showValue=Boolean.parseBoolean(value);
        }
    }

    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);
        if (key.equals("options")) {
            setOption((V8Object)value);
        } else if(key.equals("data")) {
            // Angles and percents must exist before the loop below reads pieAngleArr[i] and
            // pieAngleArr[i + 1].
            V8Array result = (V8Array) value;
            getPieAngleArr(result);
            // New data replaces the slices of the last data.
            for (int k = getChildCount() - 1; k >= 0; k--) {
                if (getChildAt(k) instanceof TEPieChart) {
                    removeViewAt(k);
                }
            }
            for (int i = 0; i < result.length(); i++) {
                V8Object objectNext = result.getObject(i);
                String pieCorlor = tool.isParamInvaild("color",objectNext,"#ff0000");
                String title = tool.isParamInvaild("title",objectNext,"扇形");
                float startAngle = pieAngleArr[i];
                float angle = pieAngleArr[i + 1] - pieAngleArr[i];
                String num = tool.isParamInvaild("value",objectNext,"0");
                // Rounds the share to one decimal of a percent: 0.12345 * 1000 = 123.45, rounded
                // to 123, divided by 10 gives 12.3 and the label "12.3%".
                float percent = (float) Math.round(piePercentArr[i] * 1000) / 10;
                String percentString = percent + "%";
                TEPieChart pieChart = new TEPieChart(getContext(), false, pieCorlor, startAngle,
                        angle, percentString, title, showTitle, showValue, num, valueTextSize, valueTextColor);
                addView(pieChart);
            }
            // currentValue is static on TEPieChart, so one value is shared by the slices of every
            // chart, not only this embed's.
            if(animation){
                animation();
            }else{
                TEPieChart.currentValue=1f;
            }
        }
    }

    /**
     * Two passes: the first sums every "value" string, the second stores each share and
     * accumulates angles. Values 1 and 3 give a total of 4, shares 0.25 and 0.75, and pieAngleArr
     * [0, 90, 360]. An empty array leaves pieAngleArr as [0]; a zero total makes the float
     * divisions yield NaN or infinity rather than throw.
     */
    public void getPieAngleArr(V8Array result) {
        pieAngleArr = new float[result.length() + 1];
        pieAngleArr[0] = 0f;
        piePercentArr = new float[result.length()];
        float dataCount = 0;
        for (int i = 0; i < result.length(); i++) {
            V8Object data = result.getObject(i);
            dataCount += Float.parseFloat(data.getString("value"));
        }
        for (int i = 0; i < result.length(); i++) {
            V8Object data = result.getObject(i);
            float value = Float.parseFloat(data.getString("value"));
            piePercentArr[i] = value / dataCount;
            pieAngleArr[i + 1] = pieAngleArr[i] + 360 * piePercentArr[i];

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division happens before widening: a height of 201 gives centerY 100.
        centerY=getMeasuredHeight()/2;
        centerX=getMeasuredWidth()/2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the center disc and its text land on top of the slices.
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (showCenter) {
            paint.setColor(Color.parseColor(centerColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, centerRadius, paint);
            paint.setColor(Color.parseColor(centerTitleColor));
            paint.setTextSize(centerTitleSize);
            // Title and summary are both measured and drawn at centerTitleSize.
            Rect rect = getTextRect(centerTitle, paint);
            paint.setTextSize(centerTitleSize);
            Rect  summaryRect= getTextRect(centerSummary, paint);
            // Baselines sit a third of the combined height above and below center: heights 30 and
            // 24 give textH 54, so the title baseline is 18 above centerY and the summary 18
            // below, each centered horizontally by half its width.
            float textH=rect.height()+summaryRect.height();
            paint.setTextSize(centerTitleSize);
            canvas.drawText(centerTitle,0,centerTitle.length(),centerX-rect.width()/2,centerY-textH/3, paint);
            paint.setTextSize(centerTitleSize);
            canvas.drawText(centerSummary,0,centerSummary.length(),centerX-summaryRect.width()/2,centerY+textH/3, paint);
        }
    }

    /**
     * Bounds depend on the paint's current text size, so callers set the size before measuring.
     */
    public Rect  getTextRect(String text, Paint paint){
        Rect textbounds=new Rect();
        paint.getTextBounds(text,0,text.length(),textbounds);
        return textbounds;
    }

    public void animation() {
        // Moves TEPieChart.currentValue from 0 to 1 over duration milliseconds, changing quickly
        // at first and slowing toward the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TEPieChart.currentValue = (float) animation.getAnimatedValue();
            }
        });
        valueAnimator.setDuration(duration).start();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // With no height from the parent, the height copies the width so the chart is square.
        if(measuredHeight==0){
            setMeasuredDimension(measuredWidth,measuredWidth);
        }
    }
}
