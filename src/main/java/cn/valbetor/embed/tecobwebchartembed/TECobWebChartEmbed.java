/*
 * Connects a script-side configuration object to a RadarView: the constructor inflates a layout
 * and keeps the RadarView found in it, and setParam copies the properties of the "data" parameter,
 * a J2V8 V8Object, into fields before pushing them all to the view. The fields keep the last value
 * received for each property, so a later call that omits a property keeps the earlier setting.
 * Parsing sits in a try block whose finally block always applies the fields, so properties read
 * before a failure still reach the chart.
 */
package cn.valbetor.embed.tecobwebchartembed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.valbetor.embed.tepiechartembed.R;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;

public class TECobWebChartEmbed extends Embed {
    private static final String TAG = "TECobWebChartEmbed";
    private RadarView radarView;
    /**
     * These defaults match RadarView's own; each field is overwritten only when the matching
     * property is present.
     */
    int count = 6;
    ArrayList coveredcolor = null;
    String textcolor = "#000000";   //字体颜色
    String cobwebcolor = "#888888";
    String iscovered = "false";
    double[][] valueTable = null;
    String[] strings = null;
    float maxValue = 100;           //value值最大值
    private String valueColor;      //value字体颜色
    private float valueFont;        //value字体大小
    public TECobWebChartEmbed(Context context, TmlElement tmlElement) {
        super(context, tmlElement);
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = layoutInflater.inflate(R.layout.cobweb_chart, null);
        // The inflated layout must contain a RadarView with id myView for the calls in setParam to
        // work.
        radarView = (RadarView) view1.findViewById(R.id.myView);
        addView(view1);
    }
    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);
        Log.e(TAG,"setParam:手机型号："+Build.MODEL  + "，SDK版本："+Build.VERSION.SDK  + "，系统版本："+Build.VERSION.RELEASE);
        // Only the "data" key is handled here; other keys go only to the superclass.
        if ("data".equals(key)) {

            try{
                V8Object v8Object = (V8Object)value;
                if(v8Object.contains("count")){
                    // Numbers such as count, maxValue and valueFont are read as strings and
                    // parsed, so a non-numeric value throws and skips every property after it.
                    count = Integer.parseInt(v8Object.getString("count"));
                }
                if(v8Object.contains("coveredcolor")){
                    V8Array v8Array = v8Object.getArray("coveredcolor");
                    coveredcolor = new ArrayList();
                    for (int i=0;i<v8Array.length();i++){
                        // Colour entries are kept as their toString text, which RadarView later
                        // passes to Color.parseColor.
                        coveredcolor.add(v8Array.get(i).toString());
                    }
                    v8Array.release();
                }
                if(v8Object.contains("textcolor")){
                    textcolor = v8Object.getString("textcolor");
                }
                if (v8Object.contains("maxValue")){
                    maxValue = Float.parseFloat(v8Object.getString("maxValue"));
                }
                if (v8Object.contains("cobwebcolor")){
                    cobwebcolor = v8Object.getString("cobwebcolor");
                }
                if (v8Object.contains("iscovered")){
                    iscovered = v8Object.getString("iscovered");
                }
                if(v8Object.contains("value")){
                    V8Array v8Array = v8Object.getArray("value");
                    valueTable = new double[v8Array.length()][];
                    for (int i=0;i<v8Array.length();i++){
                        V8Array v8Array_v8Array = v8Array.getArray(i);
                        double[] double_arr = new double[v8Array_v8Array.length()];
                        for (int j=0;j<v8Array_v8Array.length();j++){
                            // Each cell is parsed from its string form; rows may differ in length,
                            // but the view reads count values from each.
                            double_arr[j] = Double.parseDouble(v8Array_v8Array.get(j).toString());
                        }
                        v8Array_v8Array.release();
                        valueTable[i] = double_arr;
                    }
                    v8Array.release();

                }
                if (v8Object.contains("titles")){
                    V8Array v8Array = v8Object.getArray("titles");
                    strings = new String[v8Array.length()];
                    // titles is read after count, so the number of titles overrides any "count"
                    // property.
                    count = strings.length;
                    for (int i=0;i<v8Array.length();i++){
                        strings[i] = v8Array.get(i).toString();
                    }
                    v8Array.release();
                }
//                自定义数值字体颜色和大小
                if (v8Object.contains("valueColor")){
                    valueColor = v8Object.getString("valueColor");
                }
                if (v8Object.contains("valueFont")){
                    valueFont = tool.getNativeSize(Integer.parseInt(v8Object.getString("valueFont")));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // valueTable and strings are passed only when non-empty, so otherwise the view
                // keeps its previous data and titles.
                radarView.setCount(count);
                if(valueTable!=null&&valueTable.length!=0) {
                    radarView.setData(valueTable);
                }
                if(strings!=null&&strings.length!=0) {
                    radarView.setTitles(strings);
                }
                // Only the exact string "true" turns the fill on.
                if (iscovered.equals("true")){
                    radarView.setiscovered(true);
                }else{
                    radarView.setiscovered(false);
                }
                // cobwebcolor and textcolor must be strings Color.parseColor accepts, like the
                // defaults; these calls sit outside the try.
                radarView.setMainPaintColor(Color.parseColor(cobwebcolor));
                radarView.setTextPaintColor(Color.parseColor(textcolor));
                // coveredcolor stays null until a "coveredcolor" property arrives, and the view
                // treats null as clearing its colour list.
                radarView.setValuePaintColor(coveredcolor);
                radarView.setmaxValue(maxValue);
//                自定义数值字体颜色和大小
                radarView.setValueColor(valueColor);
                radarView.setValueFont(valueFont);
            }
        }
    }
}
