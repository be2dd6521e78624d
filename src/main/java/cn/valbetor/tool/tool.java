/*
 * Static helpers for reading V8 parameters with defaults, scaling sizes, copying JSON into a map,
 * formatting numbers as labels and measuring text. getNativeSize reads the shared
 * TinyContext.ratio, and dp2px reads the display density from the context.
 */
package cn.valbetor.tool;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8Object;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class tool {
    public static String isParamInvaild(String key, V8Object params, String default_value) {
        if (params.contains(key)) {
            return params.getString(key);
        } else {
            return default_value;
        }
    }

    /**
     * Locale.US keeps the decimal point a dot; "0.25" gives "25.0", trimmed to "25", while "0.125"
     * gives "12.5". A value that is not a number throws NumberFormatException.
     */
    public static String isParamInvaildPer(String key, V8Object params, String default_value) {
        String percent = params.contains(key) ? params.getString(key) : default_value;

        percent = String.format(Locale.US, "%.1f", Float.parseFloat(percent) * 100);
        if (percent.endsWith(".0")) {
            return percent.substring(0, percent.length() - 2);
        }

        return percent;
    }

    public static float getNativeSize(float size) {

        // With ratio 2, a size of 10 becomes 20.
        return (TinyContext.ratio * size);
    }

    /**
     * Copies top-level keys only; nested JSON objects and arrays are stored as they are.
     */
    public static Map JsonObject2Map(JSONObject object) throws JSONException {
        Iterator<String> it = object.keys();
        Map paramMap = new HashMap();
        while (it.hasNext()) {
            String key = it.next();
            Object value = object.get(key);
            paramMap.put(key,value);
        }
        return paramMap;
    }

    /**
     * If every value has no positive fractional part, each is printed as an int; at the first
     * fractional value the loop stops and all values are reprinted as floats, so {1, 2, 3} gives
     * "1","2","3" and {1, 2.5} gives "1.0","2.5".
     */
    public static String[] formatCount(float[] xValues) {
        boolean isFloat = false;
        String[] xValue = new String[xValues.length];
        for (int i = 0; i < xValues.length; i++) {
            if (xValues[i] - (int) xValues[i] > 0) {
                isFloat = true;
                break;
            }

            xValue[i] = (int) xValues[i] + "";
        }

        if (isFloat) {
            for (int i = 0; i < xValues.length; i++) {
                xValue[i] = xValues[i] + "";
            }
        }

        return xValue;
    }

    public static float str2Float(String str) {
        return Float.parseFloat(str);
    }

    public static Rect getTextRect(String text, Paint paint) {
        Rect bounds = new Rect();
        // Bounds are measured relative to the text origin on the baseline, so top is usually
        // negative.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * 获取字符串占用长度
     *
     * @param value 待计算的字符串
     * @return 长度(一个中文计1, 一个英文或其他字符计0.5, 结果向上取整)
     */
    public static double getLength(String value) {
        double valueLength = 0;
        String chinese = "[\u4E00-\u9FA5]";
        // 获取字段值的长度，如果是中文字符，则长度为1，否则为0.5
        for (int i = 0; i < value.length(); i++) {
            // "ab中" sums 0.5 + 0.5 + 1 = 2, and "abc" sums 1.5, which is rounded up to 2.
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 1;
            } else {
                valueLength += 0.5;
            }
        }

        return Math.ceil(valueLength);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, so 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }


}
