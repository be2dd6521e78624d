package cn.valbetor.tiny.ui.widget.impl.calendar.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valbetor.tiny.TinyContext;

/**
 * Single-line label that can paint a filled circle of the chosen colour behind the text.
 */
public class CirclePointLabel extends TextView {
    /**
     * On by default; a colour of 0 is fully transparent, so nothing shows until setColor is
     * called.
     */
    private boolean showCircle = true;
    private int color;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context
     * @see TextView#TextView(Context)
     */
    public CirclePointLabel(Context context) {
        super(context);
        setSingleLine();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p>
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @see TextView#TextView(Context, AttributeSet, int)
     */
    public CirclePointLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context The Context
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                            reference to a style resource that supplies default values for
     *                            the view. Can be 0 to not look for defaults.
     * @see TextView#TextView(Context, AttributeSet, int)
     */
    public CirclePointLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before the text, so it sits behind the text layer.
        if (!showCircle){
            super.onDraw(canvas);
            return;
        }
        /**
         * 具体:
         *
         * 1、画布
         * 2、画笔
         * 3、距边框2像素
         * 4、半径:控件高度中的一半
         *
         */
        int controlHeight = getMeasuredHeight() - 2;

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        int radius = controlHeight / 2;
        // One density unit in pixels; ratio is truncated to an int, so a ratio below 1 gives 0 and
        // no inset.
        int space = (int) TinyContext.ratio;
        // With height 42 and ratio 2 the radius is 20, the centre is at (24, 20) and the drawn
        // radius is 18.
        canvas.drawCircle(radius + space * 2, radius, radius - space, paint);
        super.onDraw(canvas);
    }


    /**
     * 设置颜色
     * @param color int
     */
    public void setColor(int color) {
        // Takes effect on the next draw; no invalidate is triggered here.
        this.color = color;
    }

    public void setShowCircle(boolean showCircle) {
        this.showCircle = showCircle;
    }
}
