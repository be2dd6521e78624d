/*
 * Draws a dial that spans 240 degrees, from -210 to +30. It has two arc bands, 21 ticks, eleven
 * labels from 0 to 100, a percentage and a title in the middle, and a pointer bitmap turned to the
 * current value. A "data" parameter sets the value, either at once or through a ValueAnimator that
 * counts up from 0 and redraws on each frame. curValue feeds the centre text, and sweepDegree (2.4
 * degrees per unit) sets the pointer angle. All geometry goes through getCoordinatePoint, which
 * relies on the centre that dispatchDraw sets before using it.
 */
package cn.valbetor.embed.tedashboardembed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.valbetor.embed.tepiechartembed.R;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import com.eclipsesource.v8.V8Object;

public class TEDashboardEmbed extends Embed {
    private static final String TAG = "TEDashbroadEmbed";
    private Bitmap pointer;
    private Paint paint;
    private int curValue = 0;
    private int maxValue =100;
    private int minValue =0;
    private int valueTextSize =32;
    private int titleSize = 24;
    private String title2 = "";
    private float mCenterX, mCenterY;
    private float ratio = TinyContext.ratio;
    /**
     * The 240 degrees split 10 ways for labels and 20 ways for ticks.
     */
    private float mBigSliceAngle = 24;
    private float mSmallSliceAngle = 12;
    private String[] values;
    /**
     * Pointer angle measured from the dial start: curValue * 2.4, so 100 reaches the 240-degree
     * end.
     */
    private int sweepDegree = 0;
    private int duration = 1000;
    private boolean animation = true;
    private final String defaultColorStr = "#ffffff";

    private String valueTextColor = defaultColorStr;
    private String titleColor = defaultColorStr;

    public TEDashboardEmbed(Context context, TmlElement element) {
        super(context, element);
        pointer = BitmapFactory.decodeResource(context.getResources(),R.drawable.pointer);
        // Scaled once to 20 by 11 units times ratio, and drawn at this size on every frame.
        pointer = Bitmap.createScaledBitmap(pointer,(int) (20 * ratio),(int) (11 * ratio),false);
        values = new String[11];
        // Labels "0", "10", up to "100", one for each 24-degree step.
        for (int i=0;i<11;i++) {
            values[i] = String.valueOf(i*10);
        }
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        if(name.equals("duration")) {
            duration = Integer.valueOf(value);
        }

        if(name.equals("animation")) {
            animation = Boolean.parseBoolean(value);
        }

        if(name.equals("valueTextSize")) {
            valueTextSize = Integer.valueOf(value);
        }

        if(name.equals("titleSize")) {
            titleSize = Integer.valueOf(value);
        }

        if(name.equals("title")) {
            title2 = value;
        }

        if(name.equals("valueTextColor")) {
            valueTextColor = value;
        }

        if(name.equals("titleColor")) {
            titleColor = value;
        }
    }

    @Override
    public void setParam(String name, Object value) {
        super.setParam(name, value);
        if(name.equals("options")) {
            V8Object v8Object = (V8Object) value;
            // On each options object a missing title or colour resets to its default, while a
            // missing duration, size or animation flag keeps its earlier value.
            if (v8Object.contains("title")) {
                title2 = v8Object.getString("title");
            } else {
                title2 = "";
            }
            if (v8Object.contains("valueTextColor")) {
                valueTextColor = v8Object.getString("valueTextColor");
            } else {
                valueTextColor = defaultColorStr;
            }
            if (v8Object.contains("titleColor")) {
                titleColor = v8Object.getString("titleColor");
            } else {
                titleColor = defaultColorStr;
            }
            if (v8Object.contains("duration")) {
                duration = Integer.parseInt(v8Object.getString("duration"));
            }
            if (v8Object.contains("valueTextSize")) {
                valueTextSize = Integer.parseInt(v8Object.getString("valueTextSize"));
            }
            if (v8Object.contains("titleSize")) {
                titleSize = Integer.parseInt(v8Object.getString("titleSize"));
            }
            if(v8Object.contains("animation")) {
                animation = Boolean.parseBoolean(v8Object.getString("animation"));
            }
        }

        if (name.equals("data")) {
            V8Object v8Object = (V8Object) value;
            // The value is read as text, parsed as a double, then truncated, so "42.7" shows 42; a
            // non-numeric string throws NumberFormatException.
            String v = v8Object.get("value").toString();
            if (animation) {
                animation((int) Double.parseDouble(v));
            } else {
                curValue = (int) Double.parseDouble(v);
                // Without animation the pointer jumps straight to the value; 50 gives a sweep of
                // 120 degrees, which points straight up at -90.
                sweepDegree = (int)(curValue * 2.4f);
                invalidate();
            }
        }
    }

    private void animation(int value) {
        // Each call starts a new animator that runs from 0 up to the value over duration ms, not
        // from the previous value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                curValue = ((Float) animation.getAnimatedValue()).intValue();
                // The angle uses the untruncated float, so the pointer moves smoothly while the
                // text steps in whole numbers.
                sweepDegree = (int)((float)animation.getAnimatedValue() * 2.4f);
                invalidate();
            }
        });
        valueAnimator.setDuration(duration).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Without a height, height becomes half the width plus (width / 2) / sqrt(3); width 300
        // gives 150 + 86 = 236.
        if (height == 0){
            height = width / 2 + (int)(width / 2 / Math.sqrt(3));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A new anti-aliased paint is made on each draw, so no style carries over from the
        // previous frame.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        //外圆padding
        int piePadding = (int) (15 * ratio);
        int width = getMeasuredWidth();
        mCenterX = getMeasuredWidth() / 2;
        // Both centre coordinates come from the width, so the dial is laid out in a width-sized
        // square from the top and the height does not move it.
        mCenterY = getMeasuredWidth() / 2;

        RectF oval = new RectF(piePadding,piePadding,width-piePadding,width-piePadding);
        paint.setStrokeWidth(2 * ratio);
        paint.setColor(Color.parseColor("#99ffffff"));
        canvas.drawArc(oval, -210f, 240f, false, paint);

        // The thick band sits 16 units further in, at radius width / 2 - 31 units, so its 8-unit
        // stroke spans width / 2 - 35 to width / 2 - 27.
        RectF oval2 = new RectF(piePadding + 16 * ratio,piePadding + 16 * ratio,width-(piePadding + 16 * ratio),width-(piePadding + 16 * ratio));
        paint.setStrokeWidth(8 * ratio);
        paint.setColor(Color.parseColor("#66ffffff"));
        canvas.drawArc(oval2, -210f, 240f, false, paint);

        paint.setColor(Color.parseColor("#99ffffff"));
        paint.setStrokeWidth(1 * ratio);
        Path path = new Path();
        path.arcTo(oval2, -210f, 260f);
        paint.setTextSize(9 * ratio);

        // 外圆线宽为 2 * ratio
        float mRadius = (float)(width - piePadding * 2 - 2 * (2 * ratio));
        // mRadius is a diameter less the outer stroke, and r comes to width / 2 - 27 units, the
        // outer edge of the thick band; width 300 at ratio 1 gives mRadius 266 and r = (266 - 32)
        // / 2 + 6 = 123.
        float r = (mRadius - 16 * ratio * 2) / 2 + 6 *ratio;

        //画边线
        for (int i=0; i<21; i++) {
            float angle = -210 + mSmallSliceAngle * i;
            // Each tick runs from r - 8 units to r, exactly across the thick band.
            float[] start = getCoordinatePoint((int) (r - 8 * ratio), angle);
            float[] stop = getCoordinatePoint((int) r, angle);
            canvas.drawLine(start[0], start[1], stop[0], stop[1], paint);
        }

        //画数字
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        float textRadius = 0;
        for (int i=0; i<11; i++) {
            // Labels sit 12 units inside r, every 24 degrees, which puts one on every second tick.
            float angle0 = -210 + mBigSliceAngle * i;
            Rect bounds = getTextRect(values[i], paint);
            float[] stop1 = getCoordinatePoint((int) (r - 8 * ratio - 4 * ratio), angle0);
            // Labels right of the top end at their point, the top label (i = 5, at -90 degrees) is
            // centred on it, and the left labels start at it, so the text grows toward the inside
            // of the dial.
            if (i>5) {
                stop1[0] = stop1[0] - bounds.width();
            } else if (i==5) {
                stop1[0] = stop1[0] - bounds.width() / 2;
            }
            // Adding the text height makes the point the label's top instead of its baseline.
            canvas.drawText(values[i], stop1[0], stop1[1] + bounds.height(), paint);
        }

        paint.setTextSize(valueTextSize * ratio);
        paint.setColor(Color.parseColor(valueTextColor));
        String text1 = curValue + "%";
        Rect bounds1 = getTextRect(text1, paint);
        // The value is centred horizontally with its baseline a third of its height above the
        // centre; the title below is placed one text height under the centre.
        canvas.drawText(text1, mCenterX - bounds1.width() / 2, mCenterY - bounds1.height() / 3, paint);

        paint.setTextSize(titleSize * ratio);
        paint.setColor(Color.parseColor(titleColor));
        Rect bounds2 = getTextRect(title2, paint);
        canvas.drawText(title2, mCenterX - bounds2.width() / 2, mCenterY + bounds2.height(), paint);

        // Base of the pointer: mRadius / 2 less half the bitmap width, out from the centre; width
        // 300 at ratio 1 gives 133 - 10 = 123.
        textRadius = mRadius/2 - pointer.getWidth() / 2;
        float currentSweep = (float)sweepDegree;
        float[] start1 = getCoordinatePoint((int) textRadius, currentSweep - 210);
        Matrix matrix = new Matrix();
        matrix.postTranslate(start1[0], start1[1] - pointer.getHeight() / 2);
        // The bitmap is first placed with its left edge centred on the base point, then turned
        // about that point by the pointer angle, so it extends outward along the radius.
        matrix.postRotate(currentSweep - 210, start1[0], start1[1]);
        canvas.drawBitmap(pointer,matrix,paint);
    }

    /**
     * 根据当前角度和半径计算出外接圆周上的坐标点
     */
    public float[] getCoordinatePoint(int radius, float angle){
        float[] point = new float[2];
        double arcAngle = Math.toRadians(angle); //将角度转换为弧度
        // Angles are degrees from three o'clock, with y growing downward. Every branch gives
        // centre + (cos a, sin a) * radius, the ones at 90 and above by mirroring. Dial angles
        // from -210 to 30 take this first branch; -210 gives (cx - 0.866r, cy + 0.5r), the start
        // at the lower left.
        if (angle < 90){
            point[0] = (float)(mCenterX + Math.cos(arcAngle) * radius);
            point[1] = (float)(mCenterY + Math.sin(arcAngle) * radius);
        } else if (angle == 90) {
            point[0] = mCenterX;
            point[1] = mCenterY + radius;
        } else if (angle > 90 && angle < 180) {
            arcAngle = Math.PI * (180 - angle) / 180.0;
            point[0] = (float)(mCenterX - Math.cos(arcAngle) * radius);
            point[1] = (float)(mCenterY + Math.sin(arcAngle) * radius);
        } else if (angle == 180) {
            point[0] = mCenterX - radius;
            point[1] = mCenterY;
        } else if (angle > 180 && angle < 270) {
            arcAngle = Math.PI * (angle - 180) / 180.0;
            point[0] = (float)(mCenterX - Math.cos(arcAngle) * radius);
            point[1] = (float)(mCenterY - Math.sin(arcAngle) * radius);
        } else if (angle == 270) {
            point[0] = mCenterX;
            point[1] = mCenterY - radius;
        } else {
            arcAngle = Math.PI * (360 - angle) / 180.0;
            point[0] = (float)(mCenterX + Math.cos(arcAngle) * radius);
            point[1] = (float)(mCenterY - Math.sin(arcAngle) * radius);
        }
        return point;
    }

    public Rect getTextRect(String text,Paint paint){
        Rect rect = new Rect();
        // The bounds cover the whole string at the paint's current text size, so the size must be
        // set before measuring.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }
}
