/*
 * Draws a horizontal progress bar embed whose fill width is a fraction of the view width. The
 * options and data arrive through setParam, either as a script object or as single string
 * attributes. A data value such as "40" becomes the fraction 0.4 in currentXY, either at once or
 * through a ValueAnimator. dispatchDraw paints the element background, then the fill in the
 * element's text color, and clips the fill to rounded corners when a border radius is set. It can
 * also draw the value followed by a percent sign, centred on the bar.
 */
package cn.valbetor.embed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.RenderState;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Object;

public class TEProgressChart  extends Embed {
    private static final String TAG = "TEProgressChart";
    // options:
    private boolean showValue = false;
    private boolean animation = true;
    private int duration = 2000;
    private String valueTextColor = "#ffffff";
    private String valueTextSize = "15";
    private String value = "";
    /**
     * Holds the filled fraction of the width, value divided by 100, so "75" gives 0.75.
     */
    private float currentXY = 0;
    // 绘制引到
    Paint paint = new Paint();

    public TEProgressChart(Context context, TmlElement tmlElement) {
        super(context, tmlElement);
        paint.setAntiAlias(true);
    }

    @Override
    public void setParam(String name, Object param) {
        super.setParam(name, param);
        // The cast expects a V8Object for every name, and names other than the two cases below
        // only reach super.
        V8Object data = (V8Object) param;
        switch (name) {
            case "options":
                // Each option is read as a string with the shown default as the third argument and
                // is then parsed.
                showValue = Boolean.parseBoolean(tool.isParamInvaild("showValue", data, "false"));
                animation = Boolean.parseBoolean(tool.isParamInvaild("animation", data, "true"));
                duration = Integer.parseInt(tool.isParamInvaild("duration", data, "2000"));
                valueTextColor = tool.isParamInvaild("valueTextColor", data, "#ffffff");
                valueTextSize = tool.isParamInvaild("valueTextSize", data, "15");
                break;
            case "data":
                 value = data.getString("value");
                 // The animation flag and the duration come from "options", so options have to
                 // arrive before data for them to apply.
                 if (animation){
                     animation(value);
                 }else{
                     currentXY = Float.parseFloat(value) / 100;
                     this.invalidate();
                 }
        }
    }

    @Override
    public void setParam(String name, String param) {
        super.setParam(name, param);
        // Only the duration can throw here; parseBoolean returns false for anything but "true", so
        // a bad duration keeps its previous value.
        try {
            switch (name) {
                case "showValue":
                    showValue = Boolean.parseBoolean(param);
                    break;
                case "animation":
                    animation = Boolean.parseBoolean(param);
                    break;
                case "valueTextColor":
                    valueTextColor = param;
                    break;
                case "valueTextSize":
                    valueTextSize = param;
                    break;
                case "duration":
                    duration = Integer.parseInt(param);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        RectF rectF;
        RenderState renderState = element.getRenderState();
        HexColor hexColor = renderState.getBackgroundColor();
        // 背景色
        rectF = new RectF(0, 0, width, height);
        paint.setColor(hexColor.getRGB());
        float arr[][] = renderState.getBorderRadius();
        
        // Fill width is truncated to int, so a width of 300 with currentXY 0.4 gives a fill 120
        // pixels wide.
        RectF rectF1 = new RectF(0, 0, (int) (width * currentXY), height);

        // Without a border radius, both the background and the fill are plain rectangles.
        if (arr == null) {
            canvas.drawRect(rectF, paint);
            hexColor = renderState.getColor();
            paint.setColor(hexColor.getRGB());
            canvas.drawRect(rectF1,paint);
        }
        
        else {
            // The rounded background is drawn once on the canvas and again inside the layer, so
            // that SRC_ATOP has a shape to draw onto; arr[0][0] and arr[1][0] serve as the x and y
            // corner radii.
            canvas.drawRoundRect(rectF, arr[0][0], arr[1][0], paint);
        int layerId = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rectF, arr[0][0], arr[1][0], paint);
        // SRC_ATOP keeps the fill only where the layer already has pixels, so the fill follows the
        // rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        hexColor = renderState.getColor();
        paint.setColor(hexColor.getRGB());
        canvas.drawRect(rectF1,paint);
        // The paint is reused by every draw, so its transfer mode must be cleared before the text
        // and the next frame.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
         
        }

        if (showValue) {
            paint.setXfermode(null);
            float fontSize = Float.parseFloat(valueTextSize) * TinyContext.ratio;
            paint.setTextSize(fontSize);
            paint.setColor(Color.parseColor(valueTextColor));
            String text = value + "%";
            // An empty value yields only "%", which is one character long, so nothing is drawn.
            if (text.length() > 1){
                Rect rect = tool.getTextRect(text, paint);
                //得到字顶点坐标
                int x = width / 2 - rect.width() / 2;
                // The baseline sits half the text height below centre; for example a height of 40
                // and a text height of 14 give y = 27.
                int y = height / 2 + rect.height() / 2;
                canvas.drawText(text, x, y, paint);
            }

        }
    }

    public void animation(String data) {
        // Always starts from 0 instead of the current fill, and parseFloat throws on a non-numeric
        // value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Float.parseFloat(data) / 100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentXY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(duration).start();
    }
}
