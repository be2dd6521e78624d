/*
 * Draws a loading spinner of eight dots of shrinking size that circle the view's center, then
 * plays a closing effect before reporting "end" to its element. A "param" object with a "state"
 * string drives it: state 1 starts the spin, state 2 runs the close, and state 3 hides it, and
 * each change is allowed only from the matching step flags. The steps run as messages on
 * handlerpost, built inside a runnable posted to the inherited handler, and sendStep waits for it
 * if it is not built yet. Message 1 re-sends itself every 10 ms to turn the ring, and message 2
 * shrinks the ring, then grows the dots and starts a scale animation.
 */
package com.example.hellotiny.embed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8Object;

public class TECycleLoading extends Embed {
    private Paint CirclePaint;
    private int centerX;
    private int centerY;
    /**
     * Stays null until state 1; dispatchDraw draws nothing while it is null or speed is zero.
     */
    private String cycleColor = null;
    private String openColor = null;
    private float speed = 0;
    private float CircleAngle = 0;
    /**
     * firstStep is true while spinning; secentStep is true once state 2 or 3 is accepted. Both go
     * back to false when the close or hide step ends, so state 1 can start again.
     */
    private boolean firstStep = false;
    private boolean secentStep = false;

    /**
     * Sizes saved from measurement, because states 2 and 3 overwrite CircleR and radius and state
     * 1 restores them.
     */
    private int SAVECircleR;
    private float SAVERadius;
    /**
     * Ring diameter; dots sit CircleR / 2 (integer division) away from the center.
     */
    private int CircleR;

    private float multiple;
    private float radius;

    private Handler handlerpost;

    private ScaleAnimation animation;
    private String state;

    public TECycleLoading(Context context, TmlElement element) {
        super(context, element);
        setHandle();
    }

    private void setHandle() {
        // The message handler is created on the posted runnable's thread, so handlerpost is null
        // until that runnable runs; a "param" arriving earlier is queued behind it.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // A Handler built with no arguments binds to the Looper of the thread running this
                // runnable.
                handlerpost = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                if(firstStep) {
                                    // Keeps the angle in range: 362 becomes 2 before the step is
                                    // added. The loop stops once firstStep is false, because no
                                    // new message is then sent.
                                    if (CircleAngle < 360) {
                                        CircleAngle = CircleAngle + speed * 2;
                                        handlerpost.sendEmptyMessageDelayed(1, 10);
                                        invalidate();
                                    } else {
                                        CircleAngle = CircleAngle - 360;
                                        CircleAngle = CircleAngle + speed * 2;
                                        handlerpost.sendEmptyMessageDelayed(1, 10);
                                        invalidate();
                                    }
                                }
                                break;
                            case 2:
                                if (CircleR > 0) {
                                    // Shrinks the ring by 10 px per message, sent with no delay,
                                    // so it collapses within a few frames.
                                    CircleR = CircleR - 10;
                                    invalidate();
                                    handlerpost.sendEmptyMessage(2);
                                }else if(CircleR <= 0){
                                    try {
                                        CirclePaint.setColor(Color.parseColor(openColor));
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // When the ring has closed, every dot is drawn in openColor
                                    // with a radius of half the width, so the dots merge into one
                                    // disc before the scale animation.
                                    radius = centerX;
                                    invalidate();
                                    firstStep = false;
                                    secentStep = false;
                                    Animation();
                                }
                                break;
                            case 3:
                                // With radius 0, and speed already zeroed by state 3, nothing is
                                // drawn.
                                radius = 0;
                                invalidate();
                                firstStep = false;
                                secentStep = false;
                                break;

                        }
                    }
                };
            }
        });
    }
    private void Animation(){
        // Scales both axes from 1 up to multiple; the pivot is the view's center shifted by its
        // position as a fraction of its size.
        animation = new ScaleAnimation(1.0f, multiple, 1.0f, multiple, Animation.RELATIVE_TO_SELF, 0.5f + getX() / getMeasuredWidth(), Animation.RELATIVE_TO_SELF, 0.5f + getY() / getMeasuredHeight());
        animation.setInterpolator(new AccelerateInterpolator(1.25f));
        animation.setDuration(1000);
        startAnimation(animation);
        // The "end" event is sent 200 ms after start, while the 1000 ms animation is still
        // playing.
        handler.postDelayed(new Runnable() {//延迟200毫秒后回调js
            @Override
            public void run() {
                element.onEmbedEvent("end", new Object[]{});
            }
        }, 200);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerY = getMeasuredHeight() / 2;
        centerX = getMeasuredWidth() / 2;
        // Example: a 120 px tall, 240 px wide view gives a ring diameter of 80 and a dot radius of
        // 20.
        SAVECircleR = getMeasuredHeight() * 2 / 3;
        radius = getMeasuredWidth() / 12.0f;
        SAVERadius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cycleColor != null && speed != 0) {
            for (int i = 0; i < 8; i++) {
                // Dot i has radius radius * 0.85^(7 - i) and sits 45 degrees after the one before
                // it, so dot 7 is full size and dot 0 is about a third of it.
                drawCircle(canvas, (float) (radius * Math.pow(0.85, 7 - i)), (float) ((CircleAngle + i * 45) * Math.PI / 180), CirclePaint);
            }
        }
    }

    private void drawCircle(Canvas canvas, float radius, float angle, Paint paint) {
        canvas.drawCircle((int) (centerX + CircleR / 2 * Math.cos(angle)), (int) (centerY + CircleR / 2 * Math.sin(angle)), radius, paint);
    }

    @Override
    public void setParam(String key, Object value) {
        super.setParam(key, value);
        if (key.equals("param")) {
            V8Object object = (V8Object) value;
            if (object != null) {
                clearAnimation();
                state = object.getString("state");
                // State strings are matched exactly; a state that does not fit the current flags
                // is ignored, although any running animation has already been cleared above.
                if (state.equals("1")&&!firstStep&&!secentStep) {
                    cycleColor = object.contains("circleColor") ? object.getString("circleColor") : "#ff0000";
                    openColor = object.contains("openColor") ? object.getString("openColor") : "#ffffff";
                    // Float.parseFloat throws if "circleSpeed" is missing or not a number.
                    speed = Float.parseFloat(object.getString("circleSpeed"));
                    setPaint();
                    CircleR = SAVECircleR;
                    radius = SAVERadius;
                    // Example: circleSpeed "100" gives speed 1, so each 10 ms tick adds 2 degrees.
                    speed = speed * 0.01f;
                    firstStep = true;
                    secentStep = false;
                    sendStep(1);


                } else if (state.equals("2")&&firstStep&&!secentStep) {
                    firstStep = false;
                    secentStep = true;
                    // Scale factor for the animation is half the app height as returned by
                    // DensityUtil.getAppSize.
                    multiple = DensityUtil.getAppSize(getContext()).height() / 2.0f;
                    sendStep(2);
                }
                else if (state.equals("3")&&firstStep&&!secentStep) {
                    CircleR = 0;
                    radius = 0;
                    speed = 0;
                    firstStep = false;
                    secentStep = true;
                    sendStep(3);
                }

            }

        }


    }

    private void sendStep(final int what) {
        // Sends at once when the loop handler exists; otherwise the send is posted to the same
        // handler queue, so it runs after handlerpost is built.
        if (handlerpost != null) {
            handlerpost.sendEmptyMessage(what);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handlerpost.sendEmptyMessage(what);
            }
        });
    }

    private void setPaint() {
        CirclePaint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        CirclePaint.setColor(Color.parseColor(cycleColor));
        CirclePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing firstStep also stops a tick that is already running from scheduling another
        // message.
        firstStep = false;
        if (handlerpost != null) {
            // Drops queued tick and shrink messages so none of them draw after destroy.
            handlerpost.removeCallbacksAndMessages(null);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }
}
