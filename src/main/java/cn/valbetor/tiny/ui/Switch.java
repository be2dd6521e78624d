/*
 * A toggle view drawn on a canvas and tied to a TML element. "value" "1" starts it on, and each
 * change is reported to the element through onChange. The integer state has four values: 1 closed,
 * 2 opening, 3 closing, 4 opened. focus and blur move it to 2 or 3, refresh then calls the
 * listener, and the default listener settles it at 4 or 1 through transitionTo, which starts the
 * animation counters. dispatchDraw uses those counters up a little on each frame and draws again
 * until both reach zero. onSizeChanged computes all the geometry the drawing uses, and SavedState
 * keeps the opened flag across state saves.
 */
package cn.valbetor.tiny.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.css.render.HexColor;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

public class Switch extends Box {
    public static boolean animationsEnabled = false;
    /**
     * Geometry fields, all in pixels, are computed in onSizeChanged from the view size.
     */
    private float strokeWidth;
    private float thumbSize;
    private float gapX;
    private float trackBottom;
    private float trackRight;
    private float trackLeft;
    private float insetTop;
    private float insetLeft;

    private float centerX;
    private float centerY;
    private float bottomGap;

    private float trackTop;
    private float trackWidth;
    private float trackHeight;
    private float radius;

    /**
     * Thumb positions along x: min is 0, max is the track width minus the thumb size, and mid is
     * max minus gapX, where a stretched thumb stops.
     */
    private float minThumbX;
    private float midThumbX;
    private float maxThumbX;
    private float offsetX;

    private float endY;

    private float endX;

    private float thumbScale;

    private final Paint paint = new Paint();

    private final Path trackPath = new Path();
    private final Path thumbPath = new Path();

    private final RectF thumbRect = new RectF();

    /**
     * With factor 2 the curve is t^4, so 0.5 maps to 0.0625: the motion is slow at first and fast
     * near the end.
     */
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator(2);


    private int viewWidth;
    private int viewHeight;

    private RadialGradient shadowGradient;


    // 1 = closed, 2 = opening, 3 = closing, 4 = opened
    public int state = 1;

    /**
     * Together with state, the difference state - previousState picks the animation path in
     * thumbTranslation.
     */
    private int previousState = state;


    public interface OnStateChangedListener {
        void onOpened(View v);

        void onClosed(View v);
    }

    public Switch(Context context, TmlElement element) {
        super(context, element);
        // Deferred by posting so it runs after construction. A value of "1" calls focus (state 2,
        // onChange 1); anything else calls blur (state 3, onChange 0). refresh then fires the
        // listener to settle at 4 or 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String value = Switch.this.element.getAttribute("value");
                if (value != null && value.equals("1")) {
                    focus();
                } else {
                    blur();
                }
                refresh();
            }
        });
    }

    /**
     * amount falls from 1 to 0 as pressProgress decays. Example: previousState 2, state 4 gives a
     * difference of 2, so x = maxThumbX - amount*(maxThumbX - offsetX), sliding from 0 to
     * maxThumbX. Going from 4 to 1 gives -3 and slides from maxThumbX back to minThumbX. The
     * result is relative to minThumbX because the canvas is translated by it.
     */
    private float thumbTranslation(float amount) {
        float translationX;
        switch (state - previousState) {
            case -3:
                translationX = minThumbX + amount * (maxThumbX - minThumbX);
                break;
            case -2: {
                if (state == 1) {
                    translationX = minThumbX + amount * (midThumbX - minThumbX);
                } else if (state == 2) {
                    translationX = offsetX + amount * (maxThumbX - offsetX);
                } else {
                    translationX = 0;
                }
                break;
            }
            case -1: {
                if (state == 3) {
                    translationX = midThumbX + amount * (maxThumbX - midThumbX);
                } else if (state == 1) {
                    translationX = minThumbX + amount * (offsetX - minThumbX);
                } else {
                    translationX = 0;
                }
                break;
            }
            case 1: {
                if (state == 2) {
                    translationX = offsetX - amount * (offsetX - minThumbX);
                } else if (state == 4) {
                    translationX = maxThumbX - amount * (maxThumbX - midThumbX);
                } else {
                    translationX = 0;
                }
                break;
            }
            case 2:
                if (state == 4) {
                    translationX = maxThumbX - amount * (maxThumbX - offsetX);
                } else if (state == 4) {
                    translationX = midThumbX - amount * (midThumbX - minThumbX);
                } else {
                    translationX = 0;
                }
                break;
            case 3:
                translationX = maxThumbX - amount * (maxThumbX - minThumbX);
                break;
            default:
                translationX = 0;
        }
        return translationX - minThumbX;
    }

    /**
     * The left half-circle stays fixed, and the right half is shifted by f*gapX, so f = 1
     * stretches the round thumb into a pill.
     */
    private void updateThumbPath(float f) {
        thumbPath.reset();

        thumbRect.left = trackLeft + strokeWidth / 2;
        thumbRect.right = trackRight - strokeWidth / 2;
        thumbPath.arcTo(thumbRect, 90, 180);

        thumbRect.left = trackLeft + f * gapX + strokeWidth / 2;
        thumbRect.right = trackRight + f * gapX - strokeWidth / 2;
        thumbPath.arcTo(thumbRect, 270, 180);

        thumbPath.close();
    }

    /**
     * Only the settled states 4 and 1 are accepted. toggleProgress restarts only when coming from
     * the opposite side (1 or 2 to 4, 4 or 3 to 1), while pressProgress always restarts so the
     * thumb slides.
     */
    private synchronized void transitionTo(int newState) {
        if (newState == 4 || newState == 1) {
            if (newState == 4 && (previousState == 1 || previousState == 2)
                    || newState == 1 && (previousState == 4 || previousState == 3)) {
                toggleProgress = 1;
            }
            pressProgress = 1;

            setState(newState);
        }
    }

    public float dp(float value) {
        return TinyContext.ratio * value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always 50 by 30 dp whatever the specs, e.g. ratio 2 gives 100 by 60 pixels.
        int width = (int) dp(50);
        int height = (int) dp(30);
        setMeasuredDimension(width, height);
    }

    /**
     * Sets previousState to state before notifying, so transitionTo sees the transitional state.
     * Example: state 2 leads to onOpened, then transitionTo(4), then toggleProgress = 1, and
     * setState leaves previousState 2 and state 4.
     */
    public void refresh() {
        pressProgress = 1;
        previousState = state;
        if (state == 2) {
            stateListener.onOpened(Switch.this);
        } else if (state == 3) {
            stateListener.onClosed(Switch.this);
        }
        invalidate();
    }

    public void setState(int newState) {
        // opened changes only on reaching 4 or 1; the transitional states 2 and 3 leave it as it
        // was.
        if (!opened && newState == 4) {
            opened = true;
        } else if (opened && newState == 1) {
            opened = false;
        }
        previousState = state;
        state = newState;
        postInvalidate();
    }

    @Override
    public void blur() {
        super.blur();
        setState(3);
        element.onChange(0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        paint.setAntiAlias(true);

        // This local shadows the field: states 4 and 3 use the "on" colours.
        boolean state = this.state == 4 || this.state == 3;
        paint.setStyle(Paint.Style.FILL);
        // Green is the default accent unless the render state gives a colour.
        int accentColor = 0xFF4BD763;
        HexColor color = this.element.getRenderState().getColor();
        if (color != null) {
            accentColor = color.getRGB();
        }

        paint.setColor(state ? accentColor : 0xFFE3E3E3);
        canvas.drawPath(trackPath, paint);

        // Each frame takes off 0.1, so a full animation lasts about ten frames.
        toggleProgress = Math.max(toggleProgress - .1f, 0);

        pressProgress = Math.max(pressProgress - .1f, 0);

        float pt = interpolator.getInterpolation(toggleProgress);
        float adjustedPt = interpolator.getInterpolation(pressProgress);

        // The white overlay on the track scales by thumbScale*accentScale. When on, pt goes to 0
        // so the overlay shrinks away to show the accent; its pivot moves right by k2 as it
        // shrinks.
        float accentScale = state ? pt : 1 - pt;

        float accentTranslation = state ? 1 - pt : pt;

        float k1 = thumbScale * accentScale;
        float k2 = (maxThumbX + radius - centerX) * accentTranslation;

        canvas.save();
        canvas.scale(k1, k1, centerX + k2, centerY);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        float translation = thumbTranslation(adjustedPt);

        canvas.save();
        // The thumb is first drawn bottomGap lower with the radial gradient to act as its shadow.
        canvas.translate(translation, bottomGap);

        boolean d3 = this.state == 3 || this.state == 2;
        // In states 3 and 2 the stretch is inverted.
        updateThumbPath(d3 ? 1 - adjustedPt : adjustedPt);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);

        canvas.translate(0, -bottomGap);
        // The face goes back up by bottomGap and is drawn at 98% about the thumb centre, with an
        // outline half strokeWidth wide.
        canvas.scale(0.98f, 0.98f, thumbSize / 2, thumbSize / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(thumbPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * .5f);

        paint.setColor(!state ? 0xFFBFBFBF : accentColor);
        canvas.drawPath(thumbPath, paint);
        canvas.restore();

        paint.reset();
        // While either counter is above zero, each draw asks for another frame.
        if (toggleProgress > 0 || pressProgress > 0) {
            invalidate();
        }
    }

    private float toggleProgress;
    private float pressProgress;

    @Override
    public void focus() {
        super.focus();
        setState(2);
        element.onChange(1);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state jumps to 4 or 1 with no animation, and previousState is left as it was.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        opened = savedState.checked;
        this.state = opened ? 4 : 1;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.checked = opened;
        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        insetTop = 0;
        insetLeft = 0;
        endX = viewWidth;
        endY = viewHeight * 0.91f;

        trackWidth = endX - insetLeft;
        trackHeight = endY - insetTop;

        centerX = (endX + insetLeft) / 2;
        centerY = (endY + insetTop) / 2;

        bottomGap = h - endY;

        trackTop = 0;
        trackLeft = 0;
        trackBottom = endY;
        trackRight = endY;
        thumbSize = (trackRight - trackLeft);

        radius = (endY - insetTop) / 2 * 0.95f;
        gapX = radius * 0.2f;
        strokeWidth = ((endY - insetTop) / 2 - radius) * 2;

        minThumbX = 0;
        maxThumbX = trackWidth - thumbSize;
        midThumbX = maxThumbX - gapX;
        offsetX = 0;
        thumbScale = 1 - strokeWidth / trackHeight;

        // The track is a capsule: a half-circle of diameter endY at each end, joined by close().
        RectF c = new RectF(insetLeft, insetTop, endY, endY);

        trackPath.arcTo(c, 90, 180);
        c.left = (endX - endY);
        c.right = endX;
        trackPath.arcTo(c, 270, 180);
        trackPath.close();

        thumbRect.left = trackLeft;
        thumbRect.right = trackRight;
        thumbRect.top = trackTop + strokeWidth / 2;
        thumbRect.bottom = trackBottom - strokeWidth / 2;

        // Fades from opaque black at the thumb centre to transparent at its edge.
        shadowGradient = new RadialGradient(thumbSize / 2, thumbSize / 2, thumbSize / 2, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentState = state;
        boolean stateNeedChange = currentState == 4 || currentState == 1;
        // Touches are handled only in a settled state (1 or 4) and while at least one animation
        // counter is zero.
        if (stateNeedChange && toggleProgress * pressProgress == 0) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
                    element.onclick(event);

                    return true;
                }

                case MotionEvent.ACTION_UP: {

                    if (state == 1) {
                        // Stores the opposite value as "valuex" before refresh redraws.
                        element.setAttribute("valuex", "1");
                    } else if (state == 4) {
                        element.setAttribute("valuex", "0");
                    }
                    refresh();
                    break;
                }

                default:
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private boolean opened = false;

    private OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onOpened(View v) {
            transitionTo(4);
        }

        @Override
        public void onClosed(View v) {
            transitionTo(1);
        }
    };

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // null is rejected so refresh can always call the listener.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        stateListener = listener;
    }

    public void setOpened(boolean opened) {
        // No animation counter is reset, so the thumb appears at its end position unless an
        // animation is already running.
        setState(opened ? 4 : 1);
    }

    /**
     * The only thing written to the parcel is the opened flag, as int 1 or 0, after the superclass
     * state. The Parcel constructor reads it back in that same order.
     */
    static final class SavedState extends BaseSavedState {
        private boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            checked = in.readInt() == 1;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }
    }
}
