/*
 * Hosts an MPAndroidChart line chart inside an Embed and draws it from string settings plus a data
 * object passed in from V8. The string form of setParam only stores each setting in a field. The
 * object form also takes the "data" key, which supplies isZeroStart and the mainValue array, and
 * then redraws. A redraw fills empty colors from ValueTextColor, builds one data set from
 * mainValue, and then applies every setting, the marker view, the axes and the animation. Drawing
 * relies on the chart view, which is only created once a runnable posted by the constructor has
 * run.
 */
package cn.valbetor.embed.tethefirstlinechartembed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.LinearLayout;

import cn.valbetor.embed.tepiechartembed.R;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

public class TETheFiresLineChart extends Embed {

    private static final String TAG = "TETheFiresLineChart";

    /* Chart视图 */
    private LineChart mLineChart;
    /**
     * Settings stay strings until a draw parses them, so numeric ones must parse as floats or ints
     * and colors must be readable by Color.parseColor, or that draw throws.
     */
    private String Description = "";
    private String DrawBorders = "false";
    private String DescriptionColor = "#ff0000";
    private String DrawGridBackground = "false";
    private String GridBackgroundColor = "#99999999";
    private String TouchEnabled = "true";
    private String DragEnabled = "true";
    private String ScaleEnabled = "false";
    private String BackgroundColor = "#000000";
    private String FormSize = "0";
    private String FormTextColor = "#ffffff";
    /**
     * These are static, so setting them on one chart changes the marker titles of every instance;
     * MyMakerView reads them directly.
     */
    public static String MarkTitle1 = "上标题";
    public static String MarkTitle2 = "下面值";
    private String VisibleXRange = "366";
    private String XTextColor = "";
    private String XTextSize = "10";
    private String XGridColor = "";
    private String XDrawGridLines = "false";
    private String YTextColor = "";
    private String YTextSize = "10";
    /**
     * Only the data object's isZeroStart sets this; the string setParam has no case for it.
     */
    private String isZeroStart = "true";
    private String YLabelCount = "6";
    private String YGridColor = "";
    private String YDrawGridLines = "true";
    private String Animation = "2500";
    private String LineWidth = "1";
    private String CircleSize = "1";
    /**
     * Empty color fields like this one are filled from ValueTextColor by onFormat before any
     * parsing.
     */
    private String CircleColor1 = "";
    private String CircleColor2 = "";
    private String DrawValues = "false";
    private String HorizontalHighlight = "true";
    private String VerticalHighlight = "true";
    private String HighLightColor = "#00ff00";
    private String ValueTextColor = "#ffffff";
    private String ValueTextSize = "8";
    private String ValueLabel = "";
    private String RightOffset = "0";
    private String LeftOffset = "0";
    private String TopOffset = "0";
    private String BottomOffset = "0";

    private Context context;

    /**
     * Kept so each redraw can rebuild its entries; the previous array is released when new data
     * arrives.
     */
    private V8Array mainValue;



    /**
     * The context is kept for building marker views later, and the chart view is created and added
     * only when the runnable posted to the inherited handler runs.
     */
    public TETheFiresLineChart(final Context context, TmlElement element) {
        super(context, element);
        this.context = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mLineChart = new LineChart(context);
                    mLineChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    TETheFiresLineChart.this.addView(mLineChart);
                } catch (Exception e) {
                    Log.e("TETheFiresLineChart", e.getMessage());
                }
            }
        });
    }
    @Override
    public void setParam(String key, Object value) {

        Log.e(TAG, "Object====setParam: " + value);
        super.setParam(key, value);

        if ("data".equals(key)) {
            // A "data" value must be a V8Object holding a string isZeroStart and an array
            // mainValue.
            V8Object data = (V8Object) value;
            isZeroStart = data.getString("isZeroStart");
            // Releases the native handle of the old array before the field drops its only
            // reference to it.
            if (mainValue != null) {
                mainValue.release();
            }
            mainValue = data.getArray("mainValue");
        }

        drawTheChartByMPAndroid();
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);

        switch (key) {
            case "Description":
                Description = value;
                break;
            case "DrawBorders":
                DrawBorders = value;
                break;
            case "DescriptionColor":
                DescriptionColor = value;
                break;
            case "DrawGridBackground":
                DrawGridBackground = value;
                break;
            case "GridBackgroundColor":
                GridBackgroundColor = value;
                break;
            case "TouchEnabled":
                TouchEnabled = value;
                break;
            case "DragEnabled":
                DragEnabled = value;
                break;
            case "ScaleEnabled":
                ScaleEnabled = value;
                break;
            case "BackgroundColor":
                BackgroundColor = value;
                break;
            case "FormSize":
                FormSize = value;
                break;
            case "FormTextColor":
                FormTextColor = value;
                break;
            case "VisibleXRange":
                VisibleXRange = value;
                break;
            case "XTextColor":
                XTextColor = value;
                break;
            case "XTextSize":
                XTextSize = value;
                break;
            case "XGridColor":
                XGridColor = value;
                break;
            case "XDrawGridLines":
                XDrawGridLines = value;
                break;
            case "YTextColor":
                YTextColor = value;
                break;
            case "YTextSize":
                YTextSize = value;
                break;
            case "YLabelCount":
                YLabelCount = value;
                break;
            case "YGridColor":
                YGridColor = value;
                break;
            case "Animation":
                Animation = value;
                break;
            case "LineWidth":
                LineWidth = value;
                break;
            case "CircleSize":
                CircleSize = value;
                break;
            case "CircleColor1":
                CircleColor1 = value;
                break;
            case "CircleColor2":
                CircleColor2 = value;
                break;
            case "DrawValues":
                DrawValues = value;
                break;
            case "HorizontalHighlight":
                HorizontalHighlight = value;
                break;
            case "VerticalHighlight":
                VerticalHighlight = value;
                break;
            case "HighLightColor":
                HighLightColor = value;
                break;
            case "ValueTextColor":
                ValueTextColor = value;
                break;
            case "ValueTextSize":
                ValueTextSize = value;
                break;
            case "ValueLabel":
                ValueLabel = value;
                break;
            case "YDrawGridLines":
                YDrawGridLines = value;
                break;

            case "RightOffset":
                RightOffset = value;
                break;
            case "LeftOffset":
                LeftOffset = value;
                break;
            case "TopOffset":
                TopOffset = value;
                break;
            case "BottomOffset":
                BottomOffset = value;
                break;
            // These write the static fields, which affects every chart instance.
            case "MarkTitle1":
                MarkTitle1 = value;
                break;
            case "MarkTitle2":
                MarkTitle2 = value;
                break;
        }
    }

    /**
     * onFormat must run first, because getLineData and showChart parse the color fields and an
     * empty one would not parse.
     */
    private void drawTheChartByMPAndroid() {

        // 填充未设置的颜色
        onFormat();

        // 设置监听
        mLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        // The line data is rebuilt from mainValue on every draw, so a redraw without new data
        // shows the same points with the current settings.
        LineData mLineData = getLineData();
        showChart(mLineChart, mLineData, Color.parseColor("#000000"));
    }

    /*
     * 解析数据
     */
    private LineData getLineData() {
        // Each mainValue element must have string key and value fields. The key becomes the x
        // label and the value, parsed as a float, the y value at x index i, so xValues[i] pairs
        // with the entry at i. For [{key:"Jan",value:"3.5"}] the result is label "Jan" and entry
        // (3.5, 0).
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();


        for (int i = 0; i < mainValue.length(); i++) {
            V8Object d = (V8Object) mainValue.get(i);
            xValues.add(d.getString("key"));
            String v = d.getString("value");
            // Each element's handle is released once its two strings are read; mainValue itself
            // stays held for later redraws.
            d.release();
            Entry entry = new Entry(Float.parseFloat(v), i);
            yValues.add(entry);
        }


        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yValues, "data_line");
        set1.setLineWidth(Float.parseFloat(LineWidth));
        set1.setCircleSize(Float.parseFloat(CircleSize));
        // CircleColor1 colors the line itself and CircleColor2 the point circles.
        set1.setColor(Color.parseColor(CircleColor1));
        set1.setCircleColor(Color.parseColor(CircleColor2));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // such as "yes" or "1", turns the option off.
        set1.setDrawValues(Boolean.parseBoolean(DrawValues));
        set1.setDrawHorizontalHighlightIndicator(Boolean.parseBoolean(HorizontalHighlight));
        set1.setDrawVerticalHighlightIndicator(Boolean.parseBoolean(VerticalHighlight));
        set1.setHighLightColor(Color.parseColor(HighLightColor));
        set1.setHighlightEnabled(true);
        set1.setValueTextColor(Color.parseColor(ValueTextColor));
        set1.setValueTextSize(Float.parseFloat(ValueTextSize));
        set1.setValueTypeface(Typeface.DEFAULT);
        set1.setVisible(true);
        set1.setLabel(ValueLabel);
        // create a data object with the datasets
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        // The x labels and the single data set share indexes, which is how the marker maps an
        // entry back to its label.
        LineData data = new LineData(xValues, dataSets);
        return data;
    }

    private void showChart(LineChart mLineChart, LineData lineData, int color) {

        mLineChart.setDrawBorders(Boolean.parseBoolean(DrawBorders));
        mLineChart.setDescription(Description);
        mLineChart.setDescriptionColor(Color.parseColor(DescriptionColor));
        mLineChart.setDrawGridBackground(Boolean.parseBoolean(DrawGridBackground));
        mLineChart.setGridBackgroundColor(Color.parseColor(GridBackgroundColor));
        mLineChart.setTouchEnabled(Boolean.parseBoolean(TouchEnabled));
        mLineChart.setDragEnabled(Boolean.parseBoolean(DragEnabled));
        mLineChart.setScaleEnabled(Boolean.parseBoolean(ScaleEnabled));
        // The argument order is left, top, right, bottom, which differs from the order the offset
        // fields are declared in.
        mLineChart.setExtraOffsets(Float.parseFloat(LeftOffset), Float.parseFloat(TopOffset), Float.parseFloat(RightOffset), Float.parseFloat(BottomOffset));
        mLineChart.setDrawMarkerViews(true);
        // A new marker is built on each draw and holds this draw's x labels, so it shows the label
        // for the highlighted index.
        MyMakerView myMakerView = new MyMakerView(context, R.layout.markview, lineData.getXVals());
        mLineChart.setMarkerView(myMakerView);

        mLineChart.setPinchZoom(true);
        // 背景
        mLineChart.setBackgroundColor(Color.parseColor(BackgroundColor));

        // 设置LineData
        mLineChart.setData(lineData);

        // 获取此图表的图例
        Legend mLegend = mLineChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        // FormSize defaults to "0", so the legend's circle form has no size unless the setting is
        // given.
        mLegend.setFormSize(Float.parseFloat(FormSize));
        mLegend.setTextColor(Color.parseColor(FormTextColor));

        // X轴
        mLineChart.setVisibleXRange(1,Float.parseFloat(VisibleXRange));
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // XTextColor colors both the axis line and the x labels.
        xAxis.setAxisLineColor(Color.parseColor(XTextColor));// 设置X轴的颜色
        xAxis.setTextColor(Color.parseColor(XTextColor));
        xAxis.setTextSize(Float.parseFloat(XTextSize));
        xAxis.setGridColor(Color.parseColor(XGridColor));// 设置x轴网格线颜色
        xAxis.setDrawGridLines(Boolean.parseBoolean(XDrawGridLines));// 是否显示竖的线条
        xAxis.setTypeface(Typeface.DEFAULT);

        // 右侧隐藏
        YAxis axisLeft = mLineChart.getAxisLeft();
        // The right axis is hidden completely, with no line, grid or labels, so only the left axis
        // shows values.
        YAxis axisRight = mLineChart.getAxisRight();
        axisLeft.setTextColor(Color.parseColor(YTextColor));
        axisLeft.setTextSize(Float.parseFloat(YTextSize));
        axisLeft.setStartAtZero(Boolean.parseBoolean(isZeroStart));
        // Clears any custom minimum set on the left axis, so its lower bound is worked out again
        // for this draw.
        axisLeft.resetAxisMinValue();
        // Passing false lets the library adjust the count instead of forcing exactly YLabelCount
        // labels.
        axisLeft.setLabelCount(Integer.parseInt(YLabelCount),false);
        axisLeft.setGridColor(Color.parseColor(YGridColor));
        // YTextColor colors both the y labels and the left axis line.
        axisLeft.setAxisLineColor(Color.parseColor(YTextColor));// 设置Y轴的颜色
        axisLeft.setDrawGridLines(Boolean.parseBoolean(YDrawGridLines));// 是否显示图中的横向直线
        axisLeft.setTypeface(Typeface.DEFAULT);
        axisRight.setDrawAxisLine(false);//是否绘制坐标轴的线
        axisRight.setDrawGridLines(false);//是否绘制格子
        axisRight.setDrawLabels(false);//是否显示数字
        // The argument is the duration in milliseconds (2500 by default), and it runs after all
        // settings and data are in place.
        mLineChart.animateX(Integer.parseInt(Animation));   //动画
    }


    /**
     * 格式图表
     */
    private void onFormat() {
        // Each empty color falls back to ValueTextColor. Because the field is overwritten, it
        // stops following ValueTextColor after the first draw, so a later ValueTextColor change
        // leaves it as it was.
        if(isNull(CircleColor1)){
            CircleColor1 = ValueTextColor;
        }
        if(isNull(CircleColor2)){
            CircleColor2 = ValueTextColor;
        }
        if(isNull(XTextColor)){
            XTextColor = ValueTextColor;
        }
        if(isNull(XGridColor)){
            XGridColor = ValueTextColor;
        }
        if(isNull(YTextColor)){
            YTextColor = ValueTextColor;
        }
        if(isNull(YGridColor)){
            YGridColor = ValueTextColor;
        }
        if(isNull(FormTextColor)){
            FormTextColor = ValueTextColor;
        }
    }


    /**
     * Returns true for null or zero length: "" gives true, while " " has one character and gives
     * false.
     */
    private boolean isNull(String str) {
        if (str == null) {
            return true;
        }
        if (str.length() == 0) {
            return true;
        }
        if ("".equals(str)) {
            return true;
        }
        return false;
    }
}
