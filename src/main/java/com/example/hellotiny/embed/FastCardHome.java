/*
 * Draws a house icon (roof triangle, body, white door), a ring and a label, all set up from
 * element parameters passed to setParam, and animates a selection. No paint exists until both the
 * selected and unselected colours are known. "TextSize" colours the label with the selected
 * colour, so it needs "selectColor" to be set first. A "cardHome" value of "1" starts a message
 * loop on handlerpost that calls leftrefresh and then invalidate on each step: phase one fades the
 * paints while the parts slide down and the ring grows, and phase two fades them back and slides
 * the parts home. A value of "0" repaints with the unselected colours.
 */
package com.example.hellotiny.embed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

/**
 * 金刚区 房子图标的自定义 View
 */
public class FastCardHome extends Embed {

    //定义画笔所有宽高和半径一些数据变量
    private Paint mpaint;
    /**
     * Half the measured width, which is the horizontal centre; every x coordinate in onDraw is a
     * fraction of it.
     */
    private int width;
    /**
     * Two-fifths of the measured height; every y coordinate in onDraw is a fraction of it.
     */
    private int height;
    /**
     * Ring radius; zero until the first animation step, and set back to zero when phase one ends.
     */
    private int radius;
    private float textSize;
    //定义上中下的绘制
    private Paint housetopPaint;
    private Paint housemiddlePaint;
    private Paint housebottomPaint;
    private Paint textPaint;
    private EmbossMaskFilter maskFilter;
    //定义显示文本，和两个颜色
    private String Text;
    private String SelectColor;
    private String UnSelectColor;
    //定义一些变量
    private boolean select = true;
    private boolean firststep = true;
    private boolean secentstep = false;
    /**
     * Changes by 15 per step, so 17 steps take it from 255 to 0 and 17 more bring it back; the
     * phase checks use ==, so it must stay on multiples of 15.
     */
    private int alpha = 255;
    /**
     * Pixel offsets added to the y coordinates of the roof, body and door.
     */
    private int speedX = 0;
    private int speedX_two = 0;
    private int speedX_three = 0;
    /**
     * Null until the runnable posted in setHandle has run.
     */
    private Handler handlerpost;

    public FastCardHome(Context context, TmlElement element) {
        super(context, element);
        setWillNotDraw(false);
        //使用软件绘制图层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //自定义的View中的线程对流程的控制
        setHandle();
    }

    private void setHandle() {
        // The Handler is built inside a runnable posted to the inherited handler, so its
        // no-argument constructor binds to the Looper of that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handlerpost = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {//刷新动画
                            leftrefresh();
                            invalidate();
                            if (firststep) {//第一阶段出现
                                // A delay of zero queues the next step at once, so the pace
                                // depends on how fast the queue handles messages; the loop stops
                                // once both phase flags are false.
                                handlerpost.sendEmptyMessageDelayed(0, 0);
                            } else if (secentstep) {//第二阶段收缩alpha
                                handlerpost.sendEmptyMessageDelayed(0, 0);
                            }
                        }
                    }
                };
            }
        });
    }


    private void setPaint() {
        // Each colour change rebuilds every paint, which drops any alpha the animation left
        // behind.
        if (SelectColor == null || UnSelectColor == null) return;
        // The emboss light comes from direction (1,1,1), with an ambient level of 0.7, specular 6
        // and blur radius 4.
        float[] direction = new float[]{1, 1, 1};
        float light = 0.7f;//环境光
        float specular = 6;
        float blur = 4;
        //浮雕效果
        maskFilter = new EmbossMaskFilter(direction, light, specular, blur);
        //主框画笔的样式
        mpaint = new Paint();
        mpaint.setAntiAlias(true);
        mpaint.setStrokeWidth(15f);
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setColor(Color.parseColor(SelectColor));
        //房子上端画笔的样式
        housetopPaint = new Paint();
        housetopPaint.setAntiAlias(true);
        housetopPaint.setStyle(Paint.Style.FILL);
        housetopPaint.setMaskFilter(maskFilter);
        housetopPaint.setColor(Color.parseColor(SelectColor));
        //房子中间的画笔样式
        housemiddlePaint = new Paint();
        housemiddlePaint.setAntiAlias(true);
        housemiddlePaint.setMaskFilter(maskFilter);
        housemiddlePaint.setStyle(Paint.Style.FILL);
        housemiddlePaint.setColor(Color.parseColor(SelectColor));
        //房子的下部分的画笔
        housebottomPaint = new Paint();
        housebottomPaint.setAntiAlias(true);
        housebottomPaint.setStyle(Paint.Style.FILL);
        // The door stays white in every state.
        housebottomPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        //选中的颜色
        if (key.equals("selectColor")) {
            SelectColor = value;
            setPaint();
        } else if (key.equals("unselectColor")) {//未选中颜色
            UnSelectColor = value;
            setPaint();
        } else if (key.equals("TextSize")) {//大小
            // parseFloat throws NumberFormatException for a non-numeric value.
            textSize = Float.parseFloat(value);
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor(SelectColor));
        } else if (key.equals("Text")) {//文本
            Text = value;
        } else if (key.equals("State")) {//状态 1 为选中   0  为未选中  
            // Only the flags are set here and no message is sent, so the animation runs only once
            // something sends one to handlerpost.
            if (value.equals("1") && !select) {
                select = true;
                firststep = true;
                secentstep = true;
            } else if (value.equals("0")) {
                select = false;
                reset();
            }
        } else if (key.equals("cardHome")) {//状态 1 为选中   0  为未选中
            if (value.equals("1") && !select) {
                select = true;
                firststep = true;
                secentstep = true;
                // handlerpost must already exist at this point, so the runnable from setHandle has
                // to have run first.
                handlerpost.sendEmptyMessage(0);
            } else if (value.equals("0")) {
                select = false;
                reset();
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 200 x 150 measurement gives width 100 and height 60.
        width = getMeasuredWidth() / 2;
        height = getMeasuredHeight() * 2 / 5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 100, height 60 and no offsets, the roof runs from (50, 65) up to (100, 35)
        // and down to (150, 65). The body covers x 68 to 131 and y 60 to 90, and the door x 87 to
        // 112 and y 72 to 90, using integer division throughout.
        Path path = new Path();
        //顶部三角的绘制
        path.moveTo(width / 2, height + speedX + 5);
        path.lineTo(width, height / 2 + speedX + 5);
        path.lineTo(width * 3 / 2, height + speedX + 5);
        // The ring is centred at (width, height * 3 / 2 + 10) and the label baseline sits at
        // height * 2, which with height 60 puts them at y 100 and y 120.
        canvas.drawPath(path, housetopPaint);
        //房子的中部的矩形绘制
        canvas.drawRect(width * 11 / 16,
                        height + speedX_two,
                        width * 21 / 16,
                        height * 3 / 2 + speedX_two,
                        housemiddlePaint);
        //房子的下部的矩形绘制
        canvas.drawRect(width * 7 / 8, height * 17 / 14 + speedX_three, width * 9 / 8, height * 3 / 2 + speedX_three, housebottomPaint);
        //主框的绘制
        canvas.drawCircle(width, height * 3 / 2 + 10, radius, mpaint);
        //文本显示的绘制
        canvas.drawText(Text, width, height * 2, textPaint);

    }

    //恢复未选中时的颜色
    private void reset() {
        // textPaint exists only after "TextSize" has been set, and the other paints only after
        // both colours.
        textPaint.setColor(Color.parseColor(UnSelectColor));
        housetopPaint.setColor(Color.parseColor(UnSelectColor));
        housemiddlePaint.setColor(Color.parseColor(UnSelectColor));
        housebottomPaint.setColor(Color.parseColor("#ffffff"));
        invalidate();
    }

    private void leftrefresh() {
        if (firststep) {//第一阶段出现
            alpha = alpha - 15;
            // With width 100 and height 60, each step adds 5 to radius, 2 to speedX, 1 to
            // speedX_two and 3 to speedX_three.
            radius = radius + width / 17;
            speedX = speedX + height * 3 / 80;
            speedX_two = speedX_two + height / 40;
            speedX_three = speedX_three + height / 20;
            // Alpha reaches 105 after ten steps, and at that point the roof, body and label switch
            // to the selected colour.
            if (alpha == 105) {
                housetopPaint.setColor(Color.parseColor(SelectColor));
                housemiddlePaint.setColor(Color.parseColor(SelectColor));
                textPaint.setColor(Color.parseColor(SelectColor));
            }
            // setColor also replaces the alpha, so the alpha is applied again after any colour
            // change.
            housetopPaint.setAlpha(alpha);
            housemiddlePaint.setAlpha(alpha);
            housebottomPaint.setAlpha(alpha);
            mpaint.setAlpha(alpha);
            // After 17 steps alpha is 0, so the ring is removed and phase two takes over.
            if (alpha == 0) {
                firststep = false;
                secentstep = true;
                radius = 0;
            }
        } else if (secentstep) {//第二阶段收缩
            alpha = alpha + 15;
            // The same per-step amounts are taken off over the same 17 steps, so the offsets
            // return to zero as long as the size has not changed in between.
            speedX = speedX - height * 3 / 80;
            speedX_two = speedX_two - height / 40;
            speedX_three = speedX_three - height / 20;
            housetopPaint.setColor(Color.parseColor(SelectColor));
            housetopPaint.setAlpha(alpha);
            housemiddlePaint.setColor(Color.parseColor(SelectColor));
            housemiddlePaint.setAlpha(alpha);
            housebottomPaint.setAlpha(alpha);
            mpaint.setAlpha(alpha);
            // Clearing both flags stops the message loop.
            if (alpha == 255) {
                firststep = false;
                secentstep = false;

            }
        }
    }
}
