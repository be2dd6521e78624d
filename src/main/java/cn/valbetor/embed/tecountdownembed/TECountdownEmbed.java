/*
 * Draws a ring and a number of seconds in its centre, both driven by the shared progress
 * currentXY. animation() starts two clocks together: a linear ValueAnimator moves currentXY from 0
 * to 1 over duration and redraws on every frame, and a CountDownTimer reports the whole seconds
 * left to the element as "count" events. Parameters arrive one string at a time or as a single
 * options object, and setting duration by either route restarts both clocks. onLayout sets the
 * centre and radius. Each draw reads the current fields, so colours, direction and growth apply
 * from the next frame.
 */
package cn.valbetor.embed.tecountdownembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.animation.LinearInterpolator;

import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.css.render.Insets;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tool.tool;

import com.eclipsesource.v8.V8Object;

public class TECountdownEmbed extends Embed {
    /**
     * 画圆的画笔
     */
    private Paint paint;
    /**
     * 圆心Y
     */
    private int centerY;
    /**
     * 圆心X
     */
    private int centerX;
    /**
     * 圆的半径
     */
    private int radius;
    /**
     * 动画执行的时间
     */
    private int duration = 3000;
    /**
     * 圆圈的颜色
     */
    private String circleColor = "#8ABD8D";
    /**
     * 文字颜色
     */
    private String textColor = "#6A6A6A";
    /**
     * 文字大小
     */
    private float textSize = tool.getNativeSize(13);
    /**
     * 圆圈的宽度
     */
    private float circleWidth = tool.getNativeSize(10);
    /**
     * 控件的宽度
     */
    private int width;
    /**
     * 控件的高度
     */
    private int height;
    /**
     * 画文字的画笔
     */
    private Paint textPaint;
    /**
     * 当前图形的进度
     */
    private float currentXY = 1;

    /**
     * Restarted together with animator; its ticks feed only the element's "count" event, while the
     * drawn number comes from currentXY.
     */
    private CountDownTimer countDownTimer;
    private boolean countDownStarted = false;

    /**
     * Rebuilt on every text draw as whole seconds; duration / 1000 is integer division, so 2500 ms
     * counts as 2 s, and with 3000 ms at progress 0.4 the number is ceil(1.2) = 2 when increasing
     * and ceil(1.8) = 2 when decreasing.
     */
    private String currentTime;

    /**
     * Any value other than "clockwise" takes the counterclockwise drawing branches.
     */
    private String direction = "clockwise";

    /**
     * Any value other than "increase" counts as decreasing, for both the ring and the number.
     */
    private String growth = "increase";

    private ValueAnimator animator;
    /**
     * 控件本身背景色
     */
    private int backgroundColor;

    /**
     * currentXY starts at 1, so until animation() runs the ring is drawn full and the number shows
     * the whole duration when increasing, or 0 when decreasing.
     */
    public TECountdownEmbed(Context context, TmlElement element) {
        super(context, element);
        backgroundColor = Color.parseColor("#f3f3f3");
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getMeasuredWidth();//取控件的宽度
        height = getMeasuredHeight();//取控件的高度

        // The centre uses the full measured size, taken before the border insets are removed
        // below, so the ring stays centred in the whole view.
        centerX = width / 2;//取圆心的x坐标
        centerY = height / 2;//取圆心的y坐标

        if(element != null && element.getRenderState() != null && element.getRenderState().getBorder() != null) {
            Insets insets = element.getRenderState().getBorder().insets;
            if(insets != null) {
                width = (int) (width - (insets.getLeft() + insets.getRight()));
                height = (int) (height - (insets.getTop() + insets.getBottom()));
            }
        }
        //取半径，这里取宽高中小的值
        if (width > height) {
            // The stroke is centred on the radius, so half its width is subtracted to keep the
            // ring inside the smaller side; width 200, height 160 and circleWidth 10 give 80 - 5 =
            // 75. A new circleWidth changes the radius only at the next layout.
            radius = (int) (height/2 - circleWidth / 2);
        } else {
            radius = (int) (width/2 - circleWidth / 2);
        }
    }

    @Override
    public void setParam(String name, Object value) {
        super.setParam(name, value);
        if(name.equals("options")) {
            V8Object v8Object = (V8Object)value;
            if(v8Object.contains("duration")){
                // A value that is not a whole number throws NumberFormatException. The clocks
                // restart before the remaining keys are read, which works because drawing reads
                // those fields on each frame.
                duration = Integer.parseInt(v8Object.getString("duration"));
                animation();
            }
            if(v8Object.contains("circleColor")){
                circleColor = v8Object.getString("circleColor");
            }
            if(v8Object.contains("textColor")) {
                textColor = v8Object.getString("textColor");
            }
            if(v8Object.contains("textSize")) {
                textSize = tool.getNativeSize(Float.parseFloat(v8Object.getString("textSize")));
            }
            if(v8Object.contains("circleWidth")) {
                circleWidth = tool.getNativeSize(Float.parseFloat(v8Object.getString("circleWidth")));
            }
            if(v8Object.contains("direction")) {
                direction = v8Object.getString("direction");
            }
            if(v8Object.contains("growth")) {
                growth = v8Object.getString("growth");
            }
        }
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        if(name.equals("duration")){
            // Any duration string, even an unchanged one, cancels and restarts both clocks.
            duration = Integer.parseInt(value);
            animation();
        }
        if(name.equals("circleColor")){
            circleColor = value;
        }
        if(name.equals("textColor")) {
            textColor = value;
        }
        if(name.equals("textSize")) {
            textSize = tool.getNativeSize(Float.parseFloat(value));
        }
        if(name.equals("circleWidth")) {
            circleWidth = tool.getNativeSize(Float.parseFloat(value));
        }
        if(name.equals("direction")) {
            direction = value;
        }
        if(name.equals("growth")) {
            growth = value;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawEmbedCircle(canvas);
        drawCountText(canvas);
    }


    /**
     * 画文字
     * @param canvas
     */
    private void drawCountText(Canvas canvas) {
        //设置文字颜色
        textPaint.setColor(Color.parseColor(textColor));
        //设置文字风格为空心
        textPaint.setStyle(Paint.Style.STROKE);
        //设置字体居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        //设置字体大小
        textPaint.setTextSize(textSize);
        //将当前图形的进度换算成秒数做为文字
        currentTime = (int) (growth.equals("increase") ? ((Math.ceil(currentXY * (duration / 1000)))) : ((Math.ceil((1 - currentXY) * (duration / 1000))))) + "";

        //取文字的高度，方便我们将文字居中
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.top;
        float textBottom = fm.bottom;
        // fm.top is negative and fm.bottom positive, so this centres the text box on centerY; a
        // top of -40 and a bottom of 10 give a baseline at centerY + 15.
        int baseline = (int) (centerY - textHeight / 2 - textBottom / 2);
        //画字
        canvas.drawText(currentTime, centerX, baseline, textPaint);
    }

    /**
     * 画圆
     * @param canvas
     */
    private void drawEmbedCircle(Canvas canvas) {
        // Colour and stroke width are set again on every draw because the cover branches below
        // leave the paint in the background colour with a wider stroke.
        paint.setColor(Color.parseColor(circleColor));
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 设置圆环的宽度
        paint.setStrokeWidth(circleWidth);

        RectF rectF = new RectF();
        rectF.set(centerX - radius,centerY - radius,centerX + radius,centerY + radius);

        // Covers are painted in the element's render background colour when one is set, otherwise
        // in the grey set by the constructor.
        HexColor renderColor = element.getRenderState().getBackgroundColor();
        if (renderColor != null){
            backgroundColor = renderColor.getRGB();
        }
        // Arc angles start at three o'clock and run clockwise. Clockwise-increase draws a growing
        // arc. The other modes either draw a shrinking arc or paint a full ring and cover part of
        // it; at progress 0.25, clockwise-decrease leaves 90 to 360 degrees visible.
        if (direction.equals("clockwise")) {
            if (growth.equals("increase")) {
                // 画出扇形
                canvas.drawArc(rectF, 0, currentXY * 360,false,paint);
            } else {
                // 画出背景圆
                canvas.drawArc(rectF,0,360,false,paint);
                // 画出覆盖图，盖住背景圆
                paint.setColor(backgroundColor);
                // The two extra pixels make the cover wider than the ring, so the ring's
                // anti-aliased edges are painted over too.
                paint.setStrokeWidth(circleWidth + 2);
                canvas.drawArc(rectF, 0, currentXY * 360,false,paint);
            }
        } else {
            if (growth.equals("increase")) {
                // 画出背景圆
                canvas.drawArc(rectF,0,360,false,paint);
                // 画出覆盖图
                paint.setColor(backgroundColor);
                paint.setStrokeWidth(circleWidth + 2);
                // Covering 0 to (1 - p) * 360 leaves the arc from there to 360 visible; at p =
                // 0.25 that is 270 to 360, growing counterclockwise back from three o'clock.
                canvas.drawArc(rectF, 0, (1 - currentXY) * 360,false,paint);
            } else {
                // 画出背景圆
                canvas.drawArc(rectF,0,(1 - currentXY) * 360,false,paint);
            }
        }
    }

    /**
     * 开启动画
     *
     */
    public void animation() {
        // Earlier clocks are cancelled first, so a restart never leaves two animators writing
        // currentXY or two timers sending events.
        if (animator != null){
            animator.cancel();

            animator = null;
        }
        if (countDownTimer != null){
            countDownTimer.cancel();

            countDownTimer = null;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            // Stores the progress that both draw methods read, then requests a redraw that reaches
            // dispatchDraw.
            currentXY = (Float) animation.getAnimatedValue();
            invalidate();
            }
        });
        animator.setDuration(duration).start();

        // Fires every 1000 ms for duration ms, on its own timing next to the animator.
        countDownTimer = new CountDownTimer(duration,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(element != null){
                    // millisUntilFinished / 1000 is long division, so 2999 ms left is reported as
                    // 2.
                    element.onEmbedEvent("count",new Object[]{millisUntilFinished/1000});
                }
                TinyLog.d("TECountdownEmbed",millisUntilFinished+"");
            }

            @Override
            public void onFinish() {
                if(element != null){
                    // The last event always carries 0, whatever the last tick sent.
                    element.onEmbedEvent("count",new Object[]{0});
                }
                TinyLog.d("TECountdownEmbed",0+"");
                countDownStarted = false;
            }
        };
        countDownTimer.start();// 启动定时器
    }
}
