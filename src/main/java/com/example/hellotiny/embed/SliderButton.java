/*
 * Draws a horizontal slider with a number of evenly spaced stops and a draggable round knob that
 * shows a text label, and reports the chosen stop to its element. Script values reach it through
 * the two setParam overloads: "param" sets colors and sizes, and "NowValue", "ShowValue" and
 * "ButtonText" set the stop count, the selection and the label. Geometry is worked out in onLayout
 * from the width saved in onMeasure, and both dispatchDraw and onTouchEvent use it, so layout must
 * run before drawing or touch. Dragging snaps selectedIndex to the nearest stop, fires "move" near
 * a stop and fires "select" on release.
 */
package com.example.hellotiny.embed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Object;

public class SliderButton extends Embed {
    private Paint BackgroundPaint;   //背景画笔
    private Paint HeadPaint;         //线上点画笔
    private Paint ButtonPaint;       //选中点
    private Paint TextPaint;         //文字
    private RectF backgroundRect;   //背景

    private boolean isSliding = false;   //是否正在滑动
    private int width, height;       //传入的测量值
    private float paddingleft;       //左边空隙
    /**
     * Pixel gap between two neighbouring stops, set in onLayout; drawing uses it to place stops
     * and touch uses it to snap the knob.
     */
    private float spitlength;        //點之間距離
    /**
     * Raw finger X, clamped to the track, at which the knob is drawn while isSliding is true.
     */
    private float slidX;             //滑块的坐标X

    private int ButtonTextSize;    //字体大小
    private int ButtonRadius;      //按钮半径
    /**
     * Stop count, set from "NowValue"; it stays zero until set, so no stops and no knob are drawn
     * before then.
     */
    private int numberLine;        //线上点数量

    private int selectedIndex;  //    int   当前Line位置
    private int linelength;        //线上的距离

    /**
     * Text bounds of ButtonText, first created in onLayout; dispatchDraw reads its height, so
     * drawing before the first layout would hit a null.
     */
    private Rect mBounds;
    private String BackgroundColor = "#4C4C4C"; // 背景颜色
    private String ButtonTextColor = "#333333"; // 文本字体颜色
    private String sliderlineColor = "#919191"; // 滑块下方的线颜色
    private String ButtonText = "";   // 选中文本
    private String ButtonColor = "#D8D8D8"; // 按钮颜色

    public SliderButton(Context context, TmlElement element) {
        super(context, element);
        // Paints are built once here; their colors are set again on each draw from the color
        // strings, so a changed string shows on the next redraw.
        setPaint();
    }

    private void setPaint() {
        BackgroundPaint = new Paint();
        HeadPaint = new Paint();
        ButtonPaint = new Paint();
        TextPaint = new Paint();

        BackgroundPaint.setStyle(Paint.Style.FILL);
        BackgroundPaint.setAntiAlias(true);
        HeadPaint.setStyle(Paint.Style.FILL);
        HeadPaint.setAntiAlias(true);
        ButtonPaint.setStyle(Paint.Style.FILL);
        ButtonPaint.setAntiAlias(true);
        TextPaint.setStyle(Paint.Style.FILL);
        TextPaint.setTextAlign(Paint.Align.CENTER);
        TextPaint.setAntiAlias(true);


        Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        TextPaint.setTypeface(font);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // Saved for onLayout and dispatchDraw, which do not read the measured size again.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        backgroundRect = new RectF(0, 0, width, height);

        // Example: width 400 and ButtonRadius 20 give linelength 320 and paddingleft 40, which is
        // two radii, so a knob on an end stop fits inside the view.
        linelength = width - ButtonRadius * 4;   //线条 距离  除去左右2个按钮半径
        paddingleft = (width - linelength) / 2;  //左边空白
        // Integer division, so the gap is whole pixels: linelength 320 with 5 stops gives 80; a
        // single stop uses a divisor of 1.
        spitlength = linelength / (numberLine > 1 ? numberLine - 1 : 1);   //两个点之间的距离 特殊处理 可能只有1个点

        // Text size is applied only here, so a new size from setParam takes effect only after the
        // relayout it asks for.
        TextPaint.setTextSize(ButtonTextSize);

        measureText();
    }

    private void measureText() {
        mBounds = new Rect();
        TextPaint.getTextBounds(ButtonText, 0, ButtonText.length(), mBounds);
    }

    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);

        // Every field is read as a string; the size and radius strings go through
        // Integer.parseInt, so a non-numeric value throws NumberFormatException, and both are
        // scaled by TinyContext.ratio.
        if (key.equals("param")) {
            V8Object object = (V8Object) value;
            if (object != null) {
                BackgroundColor = object.getString("BackgroundColor");

                ButtonTextSize = Integer.parseInt(object.getString("textUnitFont"));
                ButtonTextSize = (int) (TinyContext.ratio * ButtonTextSize);


                ButtonTextColor = object.getString("textUnitColor");

                ButtonColor = object.getString("ButtonColor");

                ButtonText = object.getString("ButtonText");

                sliderlineColor = object.getString("SliderLineColor");

                ButtonRadius = Integer.parseInt(object.getString("ButtonRadius"));
                ButtonRadius = (int) (TinyContext.ratio * ButtonRadius);

                // Radius and text size feed the track geometry, so a relayout is needed, not just
                // a redraw.
                requestLayout();
            }
        }
    }

    @Override
    public void setParam(String key, String value) {
        super.setParam(key, value);
        // Stop count triggers a relayout so stop spacing is recomputed; selected index is stored
        // without invalidate, so it shows on the next redraw.
        if (key.equals("NowValue")) {
            numberLine = Integer.parseInt(value);
            requestLayout();
        }
        if (key.equals("ShowValue")) {
            selectedIndex = Integer.parseInt(value);
        }
        if (key.equals("ButtonText")) {
            ButtonText = value;
            invalidate();
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        BackgroundPaint.setColor(Color.parseColor(BackgroundColor));
        ButtonPaint.setColor(Color.parseColor(ButtonColor));
        HeadPaint.setColor(Color.parseColor(sliderlineColor));
        TextPaint.setColor(Color.parseColor(ButtonTextColor));

        //绘制背景
        canvas.drawRoundRect(backgroundRect, height / 7, height / 7, BackgroundPaint);

        //绘制线上点
        float dotSpacing = spitlength / 10;
        // Ten small dots per gap: 5 stops with an 80 px gap give 40 dots, 8 px apart, from the
        // first stop up to just before the last.
        for (int i = 0; i < (numberLine - 1) * 10; i++) {
            canvas.drawCircle(paddingleft + (i * dotSpacing), height / 2, 2, HeadPaint);
        }
        // Stepping by 10 lands exactly on each stop; the bound of (numberLine - 1) * 10 + 1 makes
        // the last stop included.
        for (int i = 0; i < (numberLine - 1) * 10 + 1; i += 10) {
            // Only the first and last stops get an extra 10 px circle under the 5 px marker drawn
            // below.
            if (i == 0) {
                HeadPaint.setColor(Color.parseColor("#D8D8D8"));
                canvas.drawCircle(paddingleft + (i * dotSpacing), height / 2, 10, HeadPaint);
            } else if (i == (numberLine - 1) * 10) {
                HeadPaint.setColor(Color.parseColor("#D8D8D8"));
                canvas.drawCircle(paddingleft + (i * dotSpacing), height / 2, 10, HeadPaint);
            }
            canvas.drawCircle(paddingleft + (i * dotSpacing), height / 2, 5, HeadPaint);
        }

        //绘制选中点
        for (int i = 0; i < numberLine; i++) {
            if (selectedIndex == i) {
                float x = paddingleft + (i * spitlength);
                // While dragging, the knob is not drawn at the stop; the isSliding block below
                // draws it at the finger instead.
                if (!isSliding) {
                    canvas.drawCircle(x, height / 2, ButtonRadius, ButtonPaint);
                    // The baseline is moved down by half the text height so the centered text sits
                    // in the middle of the knob.
                    canvas.drawText(ButtonText, x, height / 2 + mBounds.height() / 2, TextPaint);
                }
            }
        }
        if (isSliding) {
            canvas.drawCircle(slidX, height / 2, ButtonRadius, ButtonPaint);
            canvas.drawText(ButtonText, slidX, height / 2 + mBounds.height() / 2, TextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        TinyLog.d("test", "onTouchEvent: " + selectedIndex);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSliding = true;
                break;
            case MotionEvent.ACTION_MOVE:
                //设置滑块 X坐标 不可小与左侧点的X
                slidX = event.getX();
                // Keeps the knob between the first and last stops even when the finger leaves the
                // track.
                if (slidX < paddingleft) {
                    slidX = paddingleft;
                }

                //设置滑块 X坐标 不可大与右侧点的X
                if (slidX > (numberLine - 1) * spitlength + paddingleft) {
                    slidX = (numberLine - 1) * spitlength + paddingleft;
                }

                //获取当前位置  五舍六入 计算
                float data = (slidX - paddingleft) / spitlength;
                int A = (int) data;
                int B = (int) (data * 10) - 10 * A;


                selectedIndex = B > 5 ? A + 1 : A;

                // Uses the unclamped finger X, so "move" fires only while the finger itself is
                // within 7 px of the snapped stop, not on every move event.
                float thismoveX = event.getX() - paddingleft;

                float left = selectedIndex * spitlength - 7;
                float right = selectedIndex * spitlength + 7;

                if ((thismoveX >= left) && (thismoveX <= right)) {
                    element.onEmbedEvent("move", new Object[]{selectedIndex});
                    TinyLog.d("ACTION_MOVE", "" + selectedIndex + "");
                }
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                // "select" reports the last index worked out during a move; a tap with no move
                // reports the index that was already set.
                element.onEmbedEvent("select", new Object[]{selectedIndex});
                TinyLog.d("ACTION_UP", "" + selectedIndex + "");
                break;
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                break;
        }
        // A redraw follows every event so the knob tracks the finger; returning true claims the
        // gesture so MOVE and UP events keep arriving.
        invalidate();
        return true;
    }

}
