/*
 * Draws a credit-card icon (a rounded card, a white stripe and two white bars), a ring and a
 * label, all set up through setParam, and animates a selection. No paint exists until both colours
 * are set, and "TextSize" uses the selected colour, so that colour must come first. A "creditCard"
 * value of "1" starts a loop on handlerpost that calls leftrefresh and then invalidate on each
 * step. In phase one the paints fade while the card moves down, the stripe drops, the two bars
 * shorten and the ring grows, and phase two reverses this. A value of "0" repaints the card and
 * label in the unselected colour and rearms phase one.
 */
package com.example.hellotiny.embed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

/**信用卡图标
 *金刚区的自定义的view
 */

public class FastCreditCard extends Embed {
    //定义所有的变量
    private int height;
    /**
     * Two-fifths of the measured height; every y coordinate in onDraw is a fraction of it.
     */
    private int width;
    /**
     * Half the measured width, which is the horizontal centre; every x coordinate in onDraw is a
     * fraction of it.
     */
    private int radius;
    private float textSize;//文字大小
    private Paint mpaint;
    private Paint textPaint;
    private Paint CardPaint;
    private Paint housetopPaint;//定义上部颜色
    private Paint housemiddlePaint;//定义中部颜色
    private Paint housebottomPaint;//定义下部颜色
    private String Text;//文本
    private String SelectColor;//选中颜色参数
    private String UnSelectColor;//未选中颜色参数

    private boolean firststep = true;
    private boolean secentstep = false;
    /**
     * Steps by 15, taking 17 steps in each direction; the end of each phase is tested with ==.
     */
    private int alpha = 255;
    private int speedX = 0;
    private int speedX_two = 0;
    private int speedX_three = 0;
    /**
     * Shortens the lower bar, and phase one caps it near width * 3 / 11.
     */
    private int speedX_four = 0;

    /**
     * Rebuilt on every draw from the current speedX.
     */
    private RectF cardround;
    /**
     * Starts false, so the first "1" is acted on.
     */
    private boolean select = false;
    private Handler handlerpost;

    public FastCreditCard(Context context, TmlElement element) {
        super(context, element);
        setWillNotDraw(false);
        //使用软件绘制图层
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //自定义的方法处理流程
        setHandle();
    }

    private void setHandle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Created in a runnable posted to the inherited handler, so it binds to that
                // thread's Looper and stays null until the runnable runs.
                handlerpost=new Handler(){
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        if(msg.what==0){//刷新动画
                            leftrefresh();
                            invalidate();
                            if(firststep){//第一阶段出现
                                // A zero delay queues the next step at once, and this repeats
                                // until both flags are false.
                                handlerpost.sendEmptyMessageDelayed(0, 0);
                            }else if(secentstep){//第二阶段消失
                                handlerpost.sendEmptyMessageDelayed(0, 0);
                            }
                        }
                    };
                };
            }
        });
    }

    //定义各种画笔的颜色
    private void setPaint() {
        // Each colour change rebuilds the paints, which clears any alpha the animation left
        // behind.
        if(SelectColor==null||UnSelectColor==null)return;
        //定义主框的画笔的属性
        mpaint=new Paint();
        mpaint.setAntiAlias(true);
        mpaint.setStrokeWidth(15f);
        mpaint.setStyle(Paint.Style.STROKE);
        mpaint.setColor(Color.parseColor(SelectColor));

        //定义卡的绘制画笔的样式
        CardPaint=new Paint();
        CardPaint.setAntiAlias(true);
        CardPaint.setStyle(Paint.Style.FILL);
        CardPaint.setColor(Color.parseColor(SelectColor));

        //绘制卡左上部分画笔的样式
        housetopPaint=new Paint();
        housetopPaint.setAntiAlias(true);
        housetopPaint.setStyle(Paint.Style.FILL);
        // The stripe and bars stay white in every state.
        housetopPaint.setColor(Color.parseColor("#ffffff"));

        //绘制卡左中部分画笔的样式
        housemiddlePaint=new Paint();
        housemiddlePaint.setAntiAlias(true);
        housemiddlePaint.setStyle(Paint.Style.FILL);
        housemiddlePaint.setColor(Color.parseColor("#ffffff"));

        //绘制卡左下部分画笔的样式
        housebottomPaint=new Paint();
        housebottomPaint.setAntiAlias(true);
        housebottomPaint.setStyle(Paint.Style.FILL);
        housebottomPaint.setColor(Color.parseColor("#ffffff"));
    }


    //对前端的数据进行一个处理
    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        if(key.equals("selectColor")){//选中的颜色的设置
            SelectColor=value;
            setPaint();
        }else if(key.equals("unselectColor")){//未选中的颜色的设置
            UnSelectColor=value;
            setPaint();
        }else if(key.equals("TextSize")){//文字的大小的
            // parseFloat throws NumberFormatException for non-numeric text.
            textSize = Float.parseFloat(value);
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor(SelectColor));
        }else if(key.equals("Text")){//设置文本
            Text=value;
        }else if(key.equals("State")){//选中状态
            // Sets both flags but sends no message, so nothing moves until the loop is started.
            if(value.equals("1")&&select==false){
                select=true;
                firststep=true;
                secentstep=true;
            }else if(value.equals("0")){
                select=false;
                reset();
            }
        }else if(key.equals("creditCard")){//选中
            if(value.equals("1")&&select==false){
                select=true;
                firststep=true;
                // Starts from phase one with phase two off; handlerpost must already exist at this
                // point.
                secentstep=false;
                handlerpost.sendEmptyMessage(0);
            }else if(value.equals("0")){
                select=false;
                reset();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth()/2;
        height = getMeasuredHeight()*2/5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 100, height 60 and no offsets, the card spans x 50 to 150 and y 36 to 84 with
        // corners of 15. The stripe covers y 48 to 53, the middle bar x 63 to 110 at y 60 to 65,
        // and the lower bar x 63 to 90 at y 71 to 76.
        cardround = new RectF(width / 2, height * 3 / 5 +speedX, width * 3 / 2, height * 7 / 5 +speedX);
        canvas.drawRoundRect(cardround, height / 4, height / 4, CardPaint);//大矩形的操作
        canvas.drawRect(width / 2, height * 8 / 10 + speedX_three,
                width * 3 / 2, height * 8 / 10 + height / 11 + speedX_three, housetopPaint);
        canvas.drawRect(width * 7 / 11, height,
                width * 11 / 10 - speedX_two, height * 12 / 11, housemiddlePaint);
        canvas.drawRect(width * 7 / 11, height * 12 / 11 + height / 10,
                width * 10 / 11 - speedX_four, height * 13 / 11 + height / 10, housebottomPaint);

        //主框的绘制
        canvas.drawCircle(width, height * 3 / 2 + 10, radius, mpaint);

        //文本显示的绘制
        canvas.drawText(Text, width, height * 2, textPaint);
    }

    /**
     * Also rearms phase one and clears phase two, so a later "1" runs the animation from the
     * start; the stripe and bars keep their white colour.
     */
    private void reset() {
        textPaint.setColor(Color.parseColor(UnSelectColor));
        CardPaint.setColor(Color.parseColor(UnSelectColor));
        firststep=true;
        secentstep=false;
        invalidate();

    }
    private void leftrefresh() {
        if(firststep){//第一阶段出现
            alpha = alpha - 15;
            // With width 100, each step adds 5 to radius, 3 to speedX and 6 to speedX_three.
            radius=radius+width/17;
            speedX=speedX+width/30;
            // speedX_four rises by 3 to 27 over nine steps, which moves the lower bar's right edge
            // from 90 to 63, its left edge. speedX_two rises by 5 until it passes 46, reaching 50
            // after ten steps.
            if(speedX_four<width*3/11){
                speedX_four=speedX_four+width*1/30;
            }
            if(speedX_two<width*51/110){
                speedX_two=speedX_two+width*1/18;
            }
            speedX_three=speedX_three+width*1/15;
            // At alpha 105, after ten steps, the card and label switch to the selected colour.
            if(alpha==105){
                textPaint.setColor(Color.parseColor(SelectColor));
                CardPaint.setColor(Color.parseColor(SelectColor));
            }
            CardPaint.setAlpha(alpha);
            housetopPaint.setAlpha(alpha);
            housemiddlePaint.setAlpha(alpha);
            housebottomPaint.setAlpha(alpha);
            mpaint.setAlpha(alpha);
            // Alpha is 0 after 17 steps, so the ring is removed and phase two begins.
            if(alpha==0){
                firststep=false;
                secentstep=true;
                radius=0;
            }
        }else if(secentstep){//或者第二阶段消失
            alpha = alpha + 15;
            speedX=speedX-width/30;
            // The > 0 guards bring the capped offsets back by the same steps: 27 falls to 0 in
            // nine steps and 50 in ten.
            if(speedX_four>0){
                speedX_four=speedX_four-width*1/30;
            }
            if(speedX_two>0){
                speedX_two=speedX_two-width*1/18;
            }
            speedX_three=speedX_three-width*1/15;
            housetopPaint.setAlpha(alpha);
            CardPaint.setAlpha(alpha);
            // The label paint is recoloured here but never faded.
            textPaint.setColor(Color.parseColor(SelectColor));
            CardPaint.setColor(Color.parseColor(SelectColor));
            housemiddlePaint.setAlpha(alpha);
            housebottomPaint.setAlpha(alpha);

            mpaint.setAlpha(alpha);
            // Alpha is back at 255 after 17 steps, and clearing both flags ends the loop.
            if(alpha==255){
                firststep=false;
                secentstep=false;
            }

        }
    }
}
