/*
 * Draws a progress bar embed with an optional tooltip box above the end of the fill, showing the
 * percentage through a small triangle pointer. The colors, the text size and the animation
 * settings come from the "options" object or from string attributes. A "data" value sets the
 * target fraction and turns on drawing through the param flag. The bar is inset on both sides by
 * half the text width plus padding, so the tooltip stays inside the view at 0% and at 100%.
 * Rounded ends are produced by clipping the fill to the background shape in a saved layer.
 */
package cn.valbetor.embed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Object;

public class TEProgressChart2 extends Embed {
    /**
     * Serves as the horizontal inset, the inner margin of the tooltip box, the triangle width and
     * the box corner radius.
     */
    private float padding = tool.getNativeSize(4);
    // options:
    private boolean showValue = false;
    private boolean animation = true;
    private int duration = 2000;
    private String valueTextColor;
    private float valueTextSize;
    private String backgroundColor;
    private String progressColor;
    private String boxColor;
    private String value;
    private float currentXY;
    // 绘制引到
    Paint paint = new Paint();

    private int width;
    private int height;
    /**
     * No code here sets radius to false, so dispatchDraw takes the rounded branch.
     */
    private boolean radius = true;
    /**
     * Stays false until a "data" value arrives, and until then dispatchDraw draws only its
     * children.
     */
    private boolean param = false;


    public TEProgressChart2(Context context, TmlElement tmlElement) {
        super(context, tmlElement);
        paint.setAntiAlias(true);

    }

    @Override
    public void setParam(String name, Object param) {
        super.setParam(name, param);
        V8Object data = (V8Object) param;
        switch (name) {
            case "options":
                showValue = Boolean.parseBoolean(tool.isParamInvaild("showValue", data, "false"));
                animation = Boolean.parseBoolean(tool.isParamInvaild("animation", data, "true"));
                duration = Integer.parseInt(tool.isParamInvaild("duration", data, "2000"));
                valueTextColor = tool.isParamInvaild("valueTextColor", data, "#ffffff");
                // The text size is scaled by TinyContext.ratio once, when the option is parsed, so
                // dispatchDraw uses it unchanged.
                valueTextSize = Float.parseFloat(tool.isParamInvaild("valueTextSize", data, "15")) * TinyContext.ratio;
                backgroundColor = tool.isParamInvaild("backgroundColor", data, "#43CD80");
                progressColor = tool.isParamInvaild("progressColor", data, "#4F94CD");
                boxColor = tool.isParamInvaild("boxColor", data, "#E0E0E0");
                break;
            case "data":
                value = data.getString("value");
                if (animation) {
                    animation(value);
                } else {
                    currentXY = Float.parseFloat(value) / 100;
                    invalidate();
                }
                this.param = true;
        }
    }

    @Override
    public void setParam(String name, String param) {
        super.setParam(name, param);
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
                    valueTextSize = Float.parseFloat(param) * TinyContext.ratio;
                    break;
                case "duration":
                    duration = Integer.parseInt(param);
                    break;
                case "backgroundColor":
                    backgroundColor = param;
                    break;
                case "progressColor":
                    progressColor = param;
                    break;
                case "boxColor":
                    boxColor = param;
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the size that dispatchDraw uses to place the bar and the tooltip.
        width = getMeasuredWidth();
        height = getMeasuredHeight();


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 当设置了参数之后,在绘制
        if (!param) return;
        paint.setTextSize(valueTextSize);
        // The text is measured from the final value rather than the animated one, so the insets
        // stay fixed while the fill moves.
        Rect rect = tool.getTextRect(value + "%", paint);
        //得到进度条的起始和终止
        float startX, stopX;//进度
        // Integer halving of the text width applies here; a width of 300, a text width of 40 and a
        // padding of 4 give startX 24 and stopX 276.
        startX = rect.width() / 2 + padding;
        stopX = width - rect.width() / 2 - padding;
        float bottomPadding = 0;
        // 计算当前进度的终止xy
        float progressStopX = rect.width() / 2 + padding + (width - rect.width() - padding * 2) * currentXY;
        if (showValue) {
            // The box height, text height plus twice the padding, is followed by another text
            // height for the triangle; a text height of 14 and a padding of 4 give 22 + 14 = 36
            // before the bar starts.
            bottomPadding = rect.height() + padding * 2 + rect.height();
            paint.setColor(Color.parseColor(boxColor));
            // Centres the box on the end of the fill, with a width of the text width plus twice
            // the padding.
            RectF rectF = new RectF(progressStopX - rect.width() / 2 - padding, 0, rect.width() / 2 + progressStopX + padding,
                    rect.height() + padding * 2);
            canvas.drawRoundRect(rectF, padding, padding, paint);
            // 绘制三角形
            Path path = new Path();
            // bottomPadding minus the text height equals the bottom edge of the box, so the
            // triangle hangs from the box down to the top of the bar at the fill end.
            path.moveTo(progressStopX, bottomPadding - rect.height());
            path.lineTo(progressStopX, bottomPadding);
            path.lineTo(progressStopX - padding, bottomPadding - rect.height());
            canvas.drawPath(path, paint);
            // 绘制文字
            paint.setTextSize(valueTextSize);
            paint.setColor(Color.parseColor(valueTextColor));
            String text;
            // Cancels to currentXY × 100 truncated to an int, which counts up during the
            // animation; value "60" with currentXY 0.3 shows "30%". value must be a whole number
            // here, because parseInt rejects "60.5".
            text = (int) (Integer.parseInt(value) * (currentXY * 100 / Float.parseFloat(value))) + "%";
            canvas.drawText(text, progressStopX - rect.width() / 2, rect.height() + padding, paint);
        }
        // 设置进度条属性
        RectF rectF_bg = new RectF(startX, bottomPadding,
                stopX, height);
        paint.setColor(Color.parseColor(backgroundColor));
        RectF rectF = new RectF(startX, bottomPadding,
                progressStopX, height);
        if (!radius) {

            canvas.drawRect(rectF_bg, paint);
            paint.setColor(Color.parseColor(progressColor));
            canvas.drawRect(rectF, paint);
        } else {
            // The layer isolates the background shape, so SRC_ATOP confines the progress fill to
            // its rounded outline.
            int layerId = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint, Canvas.ALL_SAVE_FLAG);
            // The corners are half the height of the bar; a height of 60 with a bottomPadding of
            // 36 gives r = 12.
            float r = (height - bottomPadding) / 2;
            canvas.drawRoundRect(rectF_bg, r, r, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            paint.setColor(Color.parseColor(progressColor));
            canvas.drawRoundRect(rectF, r, r, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layerId);
        }
    }


    public void animation(String data) {
        // Each new data value restarts the animation from 0 over the configured duration.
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
