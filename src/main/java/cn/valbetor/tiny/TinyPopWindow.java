/*
 * A popup dialog that loads a tml page from a URL into its own Tiny instance, then positions it,
 * animates it and can let the user drag it. The constructor reads options, either from one V8
 * options object or from positional values, picks an animation and starts the load. When that Tiny
 * reports state 2, the popup pushes itself onto the caller's popWindowStack and fires didAppear.
 * The dismiss listener pops that stack and unloads the popup document. Once the stack is empty, it
 * also sends onDidAppear to the caller's top document. With draggable set, touches pass through a
 * GestureDetector that moves the root panel and fades the dim and background. On release the popup
 * either dismisses or springs back, and it reports dragMove and dragEnd to callbacks stored by
 * bindEventCall.
 */
package cn.valbetor.tiny;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.Box;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 *Hbox/Popwindow/Dialog/Alert 底部对齐 showTabBar控制toolbar以上高度
 *Hbox/Popwindow/Dialog/Alert  fixX方式是left 左对齐  fixY方式是top 顶部对齐
 */
public class TinyPopWindow extends Dialog {
    private static final String TAG = "TinyPopWindow";

    public  Tiny tiny;
    private String animation;
    public int width = 200;
    public int height = 100;
    /**
     * When true, show treats width as dp and multiplies it by DensityUtil.dip2px for one unit;
     * when false, width is used as raw pixels.
     */
    private boolean wratio = true;
    private boolean hratio = true;
    /**
     * Makes the dialog cancelable and also cancelable by a touch outside it.
     */
    private boolean closeable = false;
    /**
     * -1 means unset. Otherwise show scales the value by TinyContext.ratio and adds LEFT gravity
     * (TOP for fixY).
     */
    private int fixX = -1;
    private int fixY = -1;
    public boolean draggable = false;
    /**
     * Starts the window undimmed and keeps the spring-back animation from changing the dim.
     */
    private boolean openGlass = false;
    /**
     * Lets drag scrolling fade mBackgroundView as the panel moves down.
     */
    private boolean mChangeAlpha = false;
    /**
     * 0 means off. Otherwise show anchors the window bottom-right and lifts it by this many units
     * plus the navigation bar height.
     */
    private float mShowTabBar = 0.0f;

    /**
     * Runs on any dismissal, including cancel: it unwinds the popup stack, notifies documents and
     * releases the popup page.
     */
    public DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                // The empty check means a dismissal without a matching push does not throw
                // EmptyStackException.
                if(!tinyContext.popWindowStack.empty()){
                    tinyContext.popWindowStack.pop();
                }
                // This is the popup's own current document, reached through its Tiny, not the
                // caller's document.
                TmlElement documentElement = (TmlElement)tiny.getTinyContext().getCurDocument().getDocumentElement();
                documentElement.onunload();
                if(tinyContext.popWindowStack.size() == 0){
                    //没有弹框时 向顶层文档发送onDidAppear事件
                    TmlDocument topDocument = tinyContext.getCurDocument();
                    if(topDocument != null){
                        TmlElement topElement = (TmlElement) topDocument.getDocumentElement();
                        topElement.onDidAppear();
                    }
                }

                //销毁弹框内容
                tiny.onDestroy();
                // Stops any spring-back animation so it no longer moves the panel after
                // destruction.
                if(animator != null)
                {
                    animator.cancel();
                    animator = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TinyContext tinyContext;

    private float lastY;
    /**
     * Panel Y at the first touch; both the dismiss threshold and the dim are measured from it.
     */
    private int firstY;
    /**
     * Panel Y at the latest down; each drag offset is added to it.
     */
    private int mY;
    /**
     * Screen Y of the title, recorded on the first down and only logged.
     */
    private int maxY;
    private boolean isDown;
    private String url;
    private ImageView mBackgroundView;
    /**
     * Limits the title lookup in onDown to the first touch.
     */
    private boolean firstDown = true;

    protected GestureDetector mGesture;
    private ValueAnimator animator;


    /**
     * Maps an event type to its callbacks; each entry is either a script String or a V8Function
     * handle.
     */
    protected HashMap<String, List<Object>> eventListeners = new HashMap<>();
    private FrameLayout contentView;

    public TinyPopWindow(TinyContext tinyCtx, String url, int width, int height, boolean wratio, boolean hratio, ImageView bitmap,
                         Object... params) {
        super(tinyCtx.context);
        tinyContext = tinyCtx;
        this.wratio=wratio;
        this.hratio=hratio;
        this.width=width;
        this.height=height;
        this.url=url;
        this.mBackgroundView = bitmap;

        if (params.length > 0) {
            if (params.length == 1
                    && params[0] instanceof V8Object) {
                V8Object options = (V8Object) params[0];
                // Only the text true, in any letter case, enables these flags; any other value or
                // a missing key leaves them false.
                mChangeAlpha = (options.contains("changeAlpha")
                        && options.getString("changeAlpha").equalsIgnoreCase("true"));
                animation = options.contains("animationType") ? options.getString("animationType") : "";
                closeable = options.contains("closeable")
                        && options.getString("closeable").equalsIgnoreCase("true");
                // The value's text must parse as an int, or Integer.parseInt throws out of the
                // constructor.
                fixX = options.contains("fixX") ? Integer.parseInt(options.getObject("fixX").toString()) : -1;
                fixY = options.contains("fixY") ? Integer.parseInt(options.getObject("fixY").toString()) : -1;
                if(options.contains("showTabBar")){
                    // If the key is present but its value cannot be parsed, 49 is kept. For
                    // example, showTabBar 60 gives 60, while showTabBar abc gives 49.
                    mShowTabBar = 49f;
                    try{
                        String  strShowTabBar = String.valueOf(options.get("showTabBar"));
                        mShowTabBar = Float.parseFloat(strShowTabBar);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } else {
                // Positional form: animation name, then closeable, fixX and fixY, each optional
                // after the first.
                animation = params[0].toString();
                if (params.length > 1) {
                    closeable = params[1].toString().equalsIgnoreCase("true");
                }
                if (params.length > 2) {
                    fixX = Integer.parseInt(params[2].toString());
                }
                if (params.length > 3) {
                    fixY = Integer.parseInt(params[3].toString());
                }
            }
            // Names are matched ignoring case, and an unknown name keeps the default window
            // animation.
            if ("slideFromBottom".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.SlideFromBottomAnimation);
            } else if ("slideFromTop".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.SlideFromTopAnimation);
            } else if ("slideFromLeft".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.SlideFromLeftAnimation);
            } else if ("slideFromRight".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.SlideFromRightAnimation);
            } else if ("flipHorizontal".equalsIgnoreCase(animation)) {
                // Flip effects are animator sets run on contentView rather than window styles.
                // They start from onShow, by which time contentView has been assigned.
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(tinyCtx.context,R.anim.flip_horizontal_in);
                        set.setTarget(contentView);
                        set.start();
                    }
                });
            } else if ("flipVertical".equalsIgnoreCase(animation)) {
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(tinyCtx.context,R.anim.flip_vertical_in);
                        set.setTarget(contentView);
                        set.start();
                    }
                });
            } else  if ("rotate".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.RotateAnimation);
            } else  if ("popShake".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.PopShakeAnimation);
            } else  if ("scaleFromTopRight".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.Popup_rt);
            } else  if ("scaleFromBottomRight".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.Popup_rb);
            }else  if ("scaleFade".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.ScaleFadeAnimation);
            }else  if ("slideFromBottomSpring".equalsIgnoreCase(animation)) {
                getWindow().setWindowAnimations(R.style.slideFromBottomSpring);
            }
        }
        setOnDismissListener(onDismissListener);
        // Must come before setContentView, which show calls.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        contentView = new FrameLayout(tinyCtx.context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TinyConfig config=new TinyConfig();
        // progressable and externalFonts are static, so these assignments change them for every
        // Tiny, not just for this config.
        TinyConfig.progressable = false;
        config.lockable = false;
        TinyConfig.externalFonts = true;
        tiny = new Tiny(tinyCtx.context, contentView, config);
        tiny.setStateListener(new StateListener() {
            @Override
            public void stateChanged(int stateCode) {
                switch (stateCode){
                    case 2:
                        // The popup joins the stack only once its page reports state 2, not at
                        // show time.
                        tinyCtx.popWindowStack.push(TinyPopWindow.this);
                        //弹框加载完毕 发送onDidAppear
                        tiny.didAppear();
                        break;
                }
            }
        });
        // Lets the Tiny reach this dialog; dismissPopWindow clears the link again.
        tiny.setOwnerDialog(this);
        try {
            // A load error is only printed, and the dialog can still be shown.
            tiny.load(new URL(url));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Used only when draggable is set; see onTouchEvent.
        mGesture = new GestureDetector(tinyCtx.context, new DragGestureListener());
    }

    /**
     * Performs the real close: dismiss calls it either directly or after the flip-out delay.
     */
    private void dismissPopWindow() {
        super.dismiss();
        tinyContext.setPopWindowDialog(null);
        if(tiny.getOwnerDialog() instanceof TinyPopWindow){
            tiny.setOwnerDialog(null);
        }
        tiny.destory();
    }

    /**
     * Replaces any earlier list for this type, so each type keeps a single callback; twin stores a
     * separate handle to the same function.
     */
    public void bindEventCall(String type, V8Function function) {
        List<Object> fnlist = new ArrayList<>();
        eventListeners.put(type, fnlist);
        fnlist.add(function.twin());
    }
    @Override
    public void dismiss() {
        // Flip exits are run here because they are not window animations; every other name closes
        // at once using the window style.
        if ("flipHorizontal".equalsIgnoreCase(animation)) {
            AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(tinyContext.context,R.anim.flip_horizontal_out);
            set.setTarget(contentView);
            set.start();
            //set.start() 不会等待动画执行完再去dismiss窗体 此处要等待动画完成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopWindow();
                }
            },400);
        } else if ("flipVertical".equalsIgnoreCase(animation)) {
            AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(tinyContext.context,R.anim.flip_vertical_out);
            set.setTarget(contentView);
            set.start();
            //set.start() 不会等待动画执行完再去dismiss窗体 此处要等待动画完成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopWindow();
                }
            },400);
        } else {
        dismissPopWindow();
        }
        // After this, eventListeners is null, and a later bindEventCall would
        // throw NullPointerException.
        if (eventListeners != null) {
            // This cleanup runs immediately, before a delayed flip dismissal completes, so events
            // fired during those 400 ms find no listeners.
            eventListeners.clear();
            eventListeners = null;
        }
        // Recycles the background bitmap, detaches its view from the parent and clears the
        // drawable's callback.
        if(mBackgroundView != null){
            Drawable drawable = mBackgroundView.getDrawable();
            if(drawable != null && drawable instanceof BitmapDrawable){
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if(bmp != null){
                    bmp.recycle();
                }
            }
            ViewParent parent = mBackgroundView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(mBackgroundView);
            }
            if(drawable != null){
                drawable.setCallback(null);
            }
        }
    }

    public void onEmbedEvent(String type, Object[] params) {
        // A null map after dismiss, or no callbacks for the type, makes this call do nothing.
        List<Object> fnlist = eventListeners == null ? null : eventListeners.get(type);
        if (fnlist == null || fnlist.isEmpty()) {
            return;
        }
        for (Object object : fnlist) {
            // A String entry runs as script in the popup's current document.
            if (object instanceof String) {
                tiny.getTinyContext().getCurDocument().getScriptExecutor().execute(null, (String) object);
            } else if (object instanceof V8Function) {
                V8 v8 = tiny.getTinyContext().getCurDocument().getV8();
                if (v8 == null || v8.isReleased()) {
                    continue;
                }
                // Objects and arrays are pushed as handles and everything else as its toString
                // text. For example, dragMove's 0 arrives as the string 0.
                V8Array v8Params = new V8Array(v8);
                for (int i = 0; i < params.length; i++) {
                    if (params[i] instanceof V8Object) {
                        v8Params.push((V8Object) params[i]);
                    } else if (params[i] instanceof V8Array) {
                        v8Params.push((V8Array) params[i]);
                    } else {
                        v8Params.push(params[i].toString());
                    }
                }
                tiny.getTinyContext().getCurDocument().getScriptExecutor().call((V8Function) object, v8Params);
                // Each call gets its own argument array, which is released right after the call
                // returns.
                v8Params.release();
            }
        }
    }

    /**
     * Tracks vertical finger movement and moves the popup's root panel to follow it.
     */
    class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            TinyLog.d(TAG, "onDown " + e);
            isDown = true;
            mY = (int) tiny.getTinyContext().getRootPanel().getY();
            lastY = mY;
            // Assumes the root panel's child 0, that child's child 0 and the next child 0 are all
            // Box views; otherwise these casts throw outside any catch.
            if(firstDown){
                firstDown = false;
                ViewGroup rootPanel = tiny.getTinyContext().getRootPanel();
                Box child0 = (Box) rootPanel.getChildAt(0);
                Box child00 = (Box) child0.getChildAt(0);
                Box title = (Box) child00.getChildAt(0);
                maxY = title.getElement().getYonScreen();
                firstY = (int)tiny.getTinyContext().getRootPanel().getY();
            }
            return super.onDown(e);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (isDown) {

                    TinyLog.i(TAG, e1.getY()+" "+e2.getY()+" "+distanceY);
                    // e1 is the down event, so this is the total movement rather than the
                    // per-event distanceY. For example, panel at 100 and finger moving 300 to 450
                    // give lastY 250.
                    lastY = mY + (e2.getY() - e1.getY());
                    ViewGroup rootPanel = tiny.getTinyContext().getRootPanel();
                    Box child0 = (Box) rootPanel.getChildAt(0);
                    Box child00 = (Box) child0.getChildAt(0);
                    Box title = (Box) child00.getChildAt(0);
                    int yonScreen = title.getElement().getYonScreen();
                    TinyLog.i(TAG,  "y " + lastY + " ,yonScreen " + yonScreen + " ,maxY " + maxY);
                    // The Y is reported in layout units by dividing by TinyContext.ratio.
                    onEmbedEvent("dragMove", new Object[]{0, lastY/TinyContext.ratio});
                    tiny.getTinyContext().getRootPanel().setY(lastY);

                    if (mBackgroundView != null && mChangeAlpha) {
                        int height = mBackgroundView.getHeight();
                        float alpha;
                        // Alpha falls as the panel moves down: height 1000 and lastY 250 give
                        // 0.75.
                        alpha = (height - lastY) * 1.0f / height;
                        mBackgroundView.setAlpha(alpha);
                    }

                    Window window = getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Only a dimmed window is adjusted, so openGlass stays undimmed, and once the
                    // dim reaches 0 later scrolls leave it at 0.
                    if (lp.dimAmount > 0.0f) {
                        // The dim is 0.6 with no movement and reaches 0 at 120 px down. For
                        // example, firstY 100 and lastY 250 give -0.15, which is clamped to 0.
                        lp.dimAmount = 0.6f - (lastY - firstY) / 200.0f;
                        if (lp.dimAmount < 0) {
                            lp.dimAmount = 0;
                        } else if (lp.dimAmount > 0.6f) {
                            lp.dimAmount = 0.6f;
                        }
                        window.setAttributes(lp);
                        TinyLog.i(TAG, "lp.dimAmount " + lp.dimAmount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The scroll is always consumed, even when isDown is false or an exception was caught.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean b = false;
        if(draggable)
        {
            boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
            boolean isCancel = event.getAction() ==  MotionEvent.ACTION_CANCEL;
            // The detector sees every event; the release handling below runs only when the
            // detector did not consume the up or cancel.
            boolean handled = mGesture.onTouchEvent(event);
            if (!handled && (isUp || isCancel)) {

                TinyLog.d(TAG, "onTouchEvent " + event);
                isDown = false;
                this.onEmbedEvent("dragEnd", new Object[0]);
                Rect app = DensityUtil.getAppSize(tinyContext.context);
                TinyLog.i(TAG,"appSize "+app);
                // Dismisses past 30% of the app height. With bottom 2000 the threshold is 600, so
                // a 150 px drag springs back.
                if (lastY - firstY > app.bottom * .3f) {
                    dismiss();
                } else {
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Runs from 1 to 0 over 500 ms, moving the panel from lastY back to firstY.
                    animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    animator.setDuration(500);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // With firstY 100 and lastY 250, a value of 0.5 places the panel at
                            // 175; the root panel may already be null after destruction.
                            TinyLog.d(TAG, "onAnimationUpdate " + animation.getAnimatedValue());
                            //回弹到初始位置
                            float y = (lastY-firstY)*(Float)animation.getAnimatedValue()+firstY;
                            if(tiny.getTinyContext().getRootPanel() != null){
                                tiny.getTinyContext().getRootPanel().setY(y);
                            }

                            Window window = getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            // The dim rises as 1 minus the value, but it stops at the first frame
                            // above 0.6 because later frames return here.
                            if (openGlass || lp.dimAmount > 0.6f) {
                                return;
                            }
                            lp.dimAmount = 1.0f - (Float)animation.getAnimatedValue();
                            TinyLog.d(TAG, "lp.2dimAmount " + lp.dimAmount);
                            window.setAttributes(lp);
                        }
                    });
                    animator.start();
                }
            }
            b =  handled;
        }else{
            // Without dragging, Dialog's own handling applies, including cancel on an outside
            // touch.
            b = super.onTouchEvent(event);
        }
        return b;
    }

    public void setOpenGlass(boolean openGlass) {
        this.openGlass = openGlass;
    }

    @Override
    public void show() {
        try
        {
            // Skipped when the owning Activity is finishing, since no window can be added for it
            // then.
            if(tinyContext != null && tinyContext.context != null && tinyContext.context instanceof  Activity  ){
                Activity activity = (Activity) tinyContext.context;
                if(activity.isFinishing()){
                    return;
                }
            }
            super.show();
            final Window window = getWindow();
            Drawable drawable = getContext().getResources().getDrawable(android.R.color.transparent);
            window.setBackgroundDrawable(drawable);
            WindowManager.LayoutParams lp = window.getAttributes();
            // openGlass starts undimmed; otherwise the dim is 0.6, the same ceiling the drag code
            // clamps to.
            if (openGlass) {
                lp.dimAmount = 0.0f;
            } else {
                lp.dimAmount = 0.6f;
            }
            lp.width = wratio ? (int) (width * DensityUtil.dip2px(getContext(),1)) : width;
            lp.height = hratio ? (int) (height * DensityUtil.dip2px(getContext(), 1)) : height;
            if (fixX != -1) {
                lp.gravity |= Gravity.LEFT;
                lp.x = (int)(fixX * TinyContext.ratio);
            }
            if (fixY != -1) {
                lp.gravity |= Gravity.TOP;
                lp.y = (int)(fixY * TinyContext.ratio);
            }
            // Runs after fixY, so its y replaces fixY's offset while the gravity flags from both
            // stay combined.
            if (mShowTabBar != 0) {
                lp.gravity |= Gravity.BOTTOM;
                lp.gravity |= Gravity.RIGHT;
                // The context is cast to Activity here; a failure is caught by the outer catch
                // after the dialog is already showing.
                int heightWithNoAppBar  =  tinyContext.getNavigationBarHeight((Activity) tinyContext.context);
                lp.y = (int)(mShowTabBar * TinyContext.ratio) + heightWithNoAppBar;
            }
            window.setAttributes(lp);
            // Back-key cancel follows the global flag or closeable, while outside touches follow
            // closeable alone.
            setCancelable(TinyConfig.windowCancelable || closeable);
            setCanceledOnTouchOutside(closeable);
            // The content is attached after the window setup, on every show.
            setContentView(contentView);//set root view
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
