/*
 * Renders a pie chart from three parallel arrays instead of an array of objects: the "data" object
 * holds nameArray, valueArray and colorArray, and one TEPieChart child is added per index up to
 * the shortest of the three. Angles and percents come from valueArray alone, whose raw elements
 * are summed. Style handling, the center disc and text drawn over the slices, the square fallback
 * in onMeasure and the shared static animation value work as in TEPieChartEmbed. Slices copy the
 * value text settings when built, so options should arrive before data.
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

public class TEPieWithLabelChartEmbed extends Embed {

    boolean showCenter = true;
    String centerTitle = "";
    String centerSummary = "";
    String centerColor = "#ffffff";
    float centerRadius=0;
    float centerX;
    float centerY;
    String centerTitleColor = "#000000";
    String valueTextColor="#000000";
    float centerTitleSize = tool.getNativeSize(13);
    float valueTextSize = tool.getNativeSize(13);
    boolean showPercent = true;
    /**
     * One element longer than valueArray: cumulative start angles in degrees, the last being 360.
     */
    float[] pieAngleArr;
    float[] piePercentArr;
    boolean animation=false;
    long duration=2000;
    boolean showTitle = true;
    boolean showValue = true;

    public TEPieWithLabelChartEmbed(Context context, TmlElement element) {
        super(context, element);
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

    public void setOption(V8Object options) {
        // The current value is passed as the fallback for most keys, but showTitle and showValue
        // get fixed fallbacks "true" and "false".
        showCenter = Boolean.parseBoolean(tool.isParamInvaild("showCenter",options,String.valueOf(showCenter)));
        centerTitle = tool.isParamInvaild("centerTitle", options, centerTitle);
        centerColor = tool.isParamInvaild("centerColor", options, centerColor);
        // Sizes are converted only when given, since the stored values are already converted.
        if (options.contains("centerTitleSize")) {
            // Sizes are stored converted, so a given size passes through tool.getNativeSize;
            // Float.parseFloat throws NumberFormatException on a non-numeric string.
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

    /**
     * Elements are read with get and toString, so plain numbers and numeric strings both parse.
     * Values 2, 2 and 4 give a total of 8, shares 0.25, 0.25 and 0.5, and angles [0, 90, 180,
     * 360]; a zero total yields NaN or infinity instead of an exception.
     */
    public void getPieAngleArr(V8Array result) {
        pieAngleArr = new float[result.length() + 1];
        pieAngleArr[0] = 0f;
        piePercentArr = new float[result.length()];
        float dataCount = 0;
        for (int i = 0; i < result.length(); i++) {
            Object data = result.get(i);
            dataCount+= Float.parseFloat(data.toString());
        }
        for (int i = 0; i < result.length(); i++) {
            Object data = result.get(i);
            float value = Float.parseFloat(data.toString());
            piePercentArr[i] = value / dataCount;
            pieAngleArr[i + 1] = pieAngleArr[i] + 360 * piePercentArr[i];

        }
    }
    public void animation() {
        // Moves the static TEPieChart.currentValue from 0 to 1 over duration milliseconds, fast at
        // first and slowing near the end; it is shared by every TEPieChart.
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
    public void setParam(String key, String value) {
        // The base class sees the key first; each recognised key then overwrites one field, sizes
        // converted through tool.getNativeSize.
        super.setParam(key, value);
        if(key.equals("showCenter")){
            this.showCenter=Boolean.parseBoolean(value);
        } else if(key.equals("centerTitle")){
            this.centerTitle=value;
        }
        else if(key.equals("centerColor")){
            this.centerColor=value;
        }
        else if(key.equals("centerRadius")){
            this.centerRadius= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("centerSummary")){
            this.centerSummary=value;
        }
        else if(key.equals("centerTitleSize")){
            this.centerTitleSize= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("centerTitleColor")){
            this.centerTitleColor=value;
        }
        else if(key.equals("centerRadius")){
            this.centerRadius= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("valueTextSize")){
            this.valueTextSize= tool.getNativeSize(Float.parseFloat(value));
        }
        else if(key.equals("valueTextColor")){
            this.valueTextColor=value;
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
            setOption((V8Object) value);
        } else if (key.equals("data")) {
            // The value is cast to an object holding the three arrays, not to an array as in the
            // object-based chart.
            V8Object result = (V8Object) value;
            V8Array nameArray = result.getArray("nameArray");
            V8Array valueArray = result.getArray("valueArray");
            // Shares are relative to the sum of every value, even those past minNum, so when
            // valueArray is longest only the first minNum slices are added and the rest of the
            // circle gets no slice.
            getPieAngleArr(valueArray);
            V8Array colorArray = result.getArray("colorArray");
            int minNum;
            // minNum ends as the smallest of the three lengths: names 4, values 5 and colors 3
            // give 4, then 3.
            minNum = (nameArray.length() - valueArray.length()<0)?nameArray.length():valueArray.length();
            minNum = (minNum - colorArray.length()<0)?minNum:colorArray.length();
            // New data replaces the slices of the last data.
            for (int k = getChildCount() - 1; k >= 0; k--) {
                if (getChildAt(k) instanceof TEPieChart) {
                    removeViewAt(k);
                }
            }
            for (int i = 0; i < minNum; i++) {
                String color = colorArray.get(i).toString();
                String title= nameArray.get(i).toString();
                float startAngle = pieAngleArr[i];
                float angle = pieAngleArr[i + 1] - pieAngleArr[i];
                String num = valueArray.get(i).toString();
                // One decimal of a percent: a share of 0.0625 times 1000 is 62.5, Math.round gives
                // 63, divided by 10 gives the label "6.3%".
                float percent = (float) Math.round(piePercentArr[i] * 1000) / 10;
                String percentString = percent + "%";
                TEPieChart pieChart = new TEPieChart(getContext(), false, color, startAngle,
                        angle, percentString, title, showTitle, showValue, num, valueTextSize, valueTextColor);
                addView(pieChart);
            }
            // Without animation the shared static value jumps to 1 at once, for every TEPieChart.
            if(animation){
                animation();
            }else{
                TEPieChart.currentValue=1f;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division before widening: a width of 301 gives centerX 150.
        centerY=getMeasuredHeight()/2;
        centerX=getMeasuredWidth()/2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the center disc and text cover the slices' middle.
        super.dispatchDraw(canvas);
        if (showCenter) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(centerColor));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, centerRadius, paint);
            paint.setColor(Color.parseColor(centerTitleColor));
            paint.setTextSize(centerTitleSize);
            Rect rect = getTextRect(centerTitle, paint);
            paint.setTextSize(centerTitleSize);
            Rect  summaryRect= getTextRect(centerSummary, paint);
            // Title and summary both use centerTitleSize; baselines sit a third of the combined
            // height from center, so heights 30 and 24 put them 18 above and 18 below centerY.
            float textH=rect.height()+summaryRect.height();
            paint.setTextSize(centerTitleSize);
            canvas.drawText(centerTitle,0,centerTitle.length(),centerX-rect.width()/2,centerY-textH/3, paint);
            paint.setTextSize(centerTitleSize);
            canvas.drawText(centerSummary,0,centerSummary.length(),centerX-summaryRect.width()/2,centerY+textH/3, paint);
        }
    }

    /**
     * Bounds depend on the paint's current text size, so it is set before measuring.
     */
    public Rect getTextRect(String text, Paint paint){
        Rect textbounds=new Rect();
        paint.getTextBounds(text,0,text.length(),textbounds);
        return textbounds;
    }

}
