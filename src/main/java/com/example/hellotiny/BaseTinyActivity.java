/*
 * Hosts one TinyFrame page container in an Android activity, plays an entry animation once the
 * page first reports ready, and sends back presses to drawers, the frame's page navigator, the
 * stack of frames or app exit. onCreate removes leftover fragments, inflates a pad or phone layout
 * and reads the url, the animation name and the start point from the intent extras. The frame is
 * built only on the first pre-draw pass and then loads homeUrl() or the intent url. The frame's
 * state listener starts the delayed slide or scale animation. onDestroy cancels the animators,
 * destroys the frame and detaches the root view's children.
 */
package com.example.hellotiny;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.TinyFrame;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.StateListener2;
import cn.valbetor.tiny.frame.debug.TinyDebug;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.PlaceholderFragment;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.util.AndroidUtils;
import cn.valbetor.tiny.util.AppActivityManager;
import cn.valbetor.tinyframe.R;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses must supply homeUrl() and may override the animation, timing, IDE and back-animation
 * hooks.
 */
public abstract class BaseTinyActivity extends FragmentActivity implements BackListener {


    private static final String TAG = "TinyActivity";

    private static final long DELAY_FOR_RELEASE = 3000;

    /**
     * Comes from the intent extras. It is replaced by homeUrl() when that is non-empty and is
     * returned by getUrl().
     */
    private String url;
    /**
     * Falls back to animate() when the extra is missing or empty. The literal text "null" turns
     * the entry animation off.
     */
    private String animate;
    /**
     * Compared with "true". When set, a back press on the last page of a non-root frame exits the
     * app instead of closing only this activity.
     */
    private String disableGestureBack;
    /**
     * Pivot for the scale animations, read in dp from the intent, where 0 means the view centre.
     * startRootAnimation overwrites it in place with the pixel value.
     */
    private int startX = 0;
    private int startY = 0;

    /**
     * This is either the pad container or the drawer layout, depending on TinyConfig.PAD_MODE. It
     * stays at alpha 0 until the entry animation begins.
     */
    private View rootView;

    /**
     * Set on the first state-0 report, so the entry animation runs once even if the frame reports
     * that state again.
     */
    private boolean isFrist = false;

    /**
     * Kept so that onDestroy can drop the listeners of these animators and cancel them.
     */
    private List<ObjectAnimator> animatorList = new ArrayList<>();
    private TinyFrame tinyFrame;

    /**
     * On Android 5.0 and later the layout reaches under a status bar made transparent. On 4.4 the
     * bar is made translucent instead. Older versions only lose the title bar.
     */
    public void FullScreen(Activity mActivity) {
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉Activity上面的状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //android 5.0以上
                Window window = mActivity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //android 4.4以上（电量栏颜色加深）
                Window window = mActivity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView because window features have to be
        // requested before any content is added.
        if (TinyConfig.hidesStatusBar) {
            FullScreen(this);
        }
        // The screen height is measured once per process and stored in the application, so later
        // activities skip it.
        if (BaseTinyApplication.getInstance().getScreenHeight()<=0) {
            BaseTinyApplication.getInstance().setScreenHeight(AndroidUtils.getScreenHeight(this));
        }
        super.onCreate(savedInstanceState);
        AndroidUtils.setSoftInputAdjustPan(this);
        // Registering the activity lets the back logic count open activities. onDestroy removes it
        // again.
        AppActivityManager.getAppManager().addActivity(this);
        //只要识别到当前的fm不为空，就将内存中的fragment删除
        //直至，将表中不再含有fragment元素

        //清除Fragement所有栈
        try {
            // Fragments restored from saved state would belong to a frame that no longer exists,
            // so all of them are removed in one transaction. Any failure is only printed and
            // creation goes on.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = null;
            if (null != fragmentManager) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }
            if (null != fragmentTransaction) {
                List<Fragment> allList = fragmentManager.getFragments();
                for (Fragment fragment : allList) {
                    if (null != fragment) {
                        fragmentTransaction.remove(fragment);
                    }
                }
                fragmentManager.getFragments().clear();
            }
            if (null != fragmentTransaction) {
                fragmentTransaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // In pad mode the frame is attached directly to the pad container. Otherwise it goes into
        // R.id.container inside the drawer layout.
        if (TinyConfig.PAD_MODE) {
            setContentView(TinyConfig.CONTENT_VIEW_ID);
            rootView = findViewById(R.id.pad_container);
        } else {
            /*单独的Activity提供View布局*/
            setContentView(R.layout.activity_main);
            rootView = findViewById(R.id.drawer_layout);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            animate = bundle.getString("animation");
            disableGestureBack = bundle.getString("disableGestureBack");
            // getInt returns 0 for a missing key, and startRootAnimation reads 0 as the centre of
            // the view.
            startX = bundle.getInt("startX");
            startY = bundle.getInt("startY");
        }
        if (TextUtils.isEmpty(animate)) {
            animate = animate();
        }
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        // The frame is built on the first pre-draw, when the layout is measured. The listener
        // removes itself first, so this happens only once.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Hides the content until the entry animation reveals it.
                rootView.setAlpha(0);
                try {
                    ViewGroup parent = TinyConfig.PAD_MODE ? (ViewGroup) rootView :
                            (ViewGroup) findViewById(R.id.container);
                    TinyConfig tinyConfig = new TinyConfig();
                    tinyFrame = new TinyFrame(BaseTinyActivity.this, parent, tinyConfig);
                    tinyFrame.setBackListener(BaseTinyActivity.this);
                    // In IDE mode the frame loads no url and a TinyDebug broadcast starts instead.
                    // Otherwise a non-empty homeUrl() takes the place of the intent url.
                    if (isIDEMode()) {
                        TinyConfig.DEBUG_WITH_IDE = true;
                        new TinyDebug(BaseTinyActivity.this, tinyFrame).broadcast();
                    } else {
                        try {
                            if (!TextUtils.isEmpty(homeUrl())) {
                                url = homeUrl();
                                tinyFrame.load(new URL(homeUrl()));
                            } else {
                                tinyFrame.load(new URL(url));
                            }
                        } catch (MalformedURLException e) {
                            // A malformed url is only printed and leaves the frame empty.
                            e.printStackTrace();
                        }
                    }
                    tinyFrame.setStateListener(new StateListener2() {
                        @Override
                        public void onStateChanged(int state) {
                            TinyLog.e(TAG, String.format("stateChanged:%s", state));
                            // State 0 is taken to mean the page is ready. Only the first such
                            // report starts the animation.
                            if (state == 0 && !isFrist) {
                                isFrist = true;
                                startRootAnimationForDelay();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Waits TinyConfig.PRESENT_DELAY ms, then shows the view and animates it from its measured
     * size. Nothing happens if the activity is already finishing.
     */
    private void startRootAnimationForDelay() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    rootView.setAlpha(1);
                    int measuredWidth = rootView.getMeasuredWidth();
                    int measuredHeight = rootView.getMeasuredHeight();
                    startRootAnimation(rootView, measuredWidth, measuredHeight);
                }
            }
        }, TinyConfig.PRESENT_DELAY);
    }


    public String animate() {
        return "slideFromRight";
    }

    /**
     * Names are compared without regard to case, and unknown names slide in from the right. "null"
     * creates no animators, so startAnim calls releaseBackground at once. For example,
     * slideFromRight on a view 1080 px wide places it at x 1080 and animates translationX from
     * 1080 to 0.
     */
    public void startRootAnimation(View rootView, int measuredWidth, int measuredHeight) {
        if (!"null".equals(animate)) {
            ObjectAnimator animator = null;
            if ("slideFromBottom".equalsIgnoreCase(animate)) {
                rootView.setY(measuredHeight);
                animator = ObjectAnimator.ofFloat(rootView, "translationY",
                        measuredHeight, 0);
                animatorList.add(animator);
            } else if ("slideFromTop".equalsIgnoreCase(animate)) {
                rootView.setY(-measuredHeight);
                animator = ObjectAnimator.ofFloat(rootView, "translationY",
                        -measuredHeight, 0);
                animatorList.add(animator);
            } else if ("slideFromLeft".equalsIgnoreCase(animate)) {
                rootView.setX(-measuredHeight);
                animator = ObjectAnimator.ofFloat(rootView, "translationX",
                        -measuredWidth, 0);
                animatorList.add(animator);
            } else if ("slideFromRight".equalsIgnoreCase(animate)) {
                rootView.setX(measuredWidth);
                animator = ObjectAnimator.ofFloat(rootView, "translationX",
                        measuredWidth, 0);
                animatorList.add(animator);
            } else if ("slideFromIn".equalsIgnoreCase(animate)) {
                ObjectAnimator animator_x, animator_y;
                // For example, startX 40 dp on a density-3 screen becomes a pivot of 120 px. With
                // 0 the pivot is half the width, which is 540 on a view 1080 px wide.
                if (startX == 0) {
                    startX = measuredWidth / 2;
                } else {
                    startX = dp2px(this.startX);
                }
                if (startY == 0) {
                    startY = measuredHeight / 2;
                } else {
                    startY = dp2px(this.startY);
                }
                rootView.setPivotX(startX);
                rootView.setPivotY(startY);
                // This branch sets scale 0 before the animators run. The slideFromOut branch
                // leaves the scale unchanged until its animators start.
                rootView.setScaleX(0);
                rootView.setScaleY(0);
                animator_x = ObjectAnimator.ofFloat(rootView, "scaleX", 0, 1.0f);
                animator_y = ObjectAnimator.ofFloat(rootView, "scaleY", 0, 1.0f);
                // Both axes get the same fixed 600 ms, so they finish together.
                animator_x.setDuration(600);
                animator_y.setDuration(600);
                animatorList.add(animator_x);
                animatorList.add(animator_y);
            } else if ("slideFromOut".equalsIgnoreCase(animate)) {
                ObjectAnimator animator_x, animator_y;
                if (startX == 0) {
                    startX = measuredWidth / 2;
                } else {
                    startX = dp2px(this.startX);
                }
                if (startY == 0) {
                    startY = measuredHeight / 2;
                } else {
                    startY = dp2px(this.startY);
                }
                rootView.setPivotX(startX);
                rootView.setPivotY(startY);
                animator_x = ObjectAnimator.ofFloat(rootView, "scaleX", 0, 1.0f);
                animator_y = ObjectAnimator.ofFloat(rootView, "scaleY", 0, 1.0f);
                animator_x.setDuration(600);
                animator_y.setDuration(600);
                animatorList.add(animator_x);
                animatorList.add(animator_y);
            } else {
                rootView.setX(measuredWidth);
                animator = ObjectAnimator.ofFloat(rootView, "translationX",
                        measuredWidth, 0);
                animatorList.add(animator);
            }
        }
        startAnim();
    }

    /**
     * Converts dp to px with the frame context's display metrics and truncates the result.
     * tinyFrame must already be set, which is true once the frame has reported a state.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                tinyFrame.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Each animator gets a decelerating interpolator and a start delay of getAnimDelay(). Only an
     * animator whose duration reads 0 gets getAnimDuration(). Cancel or end calls
     * releaseBackground, and with no animators it is called directly.
     */
    private void startAnim() {
        for (ObjectAnimator animator : animatorList) {
            if (animator.getDuration() == 0) {
                animator.setDuration(getAnimDuration());
            }
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setStartDelay(getAnimDelay());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    releaseBackground();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    releaseBackground();
                }
            });
            animator.start();
        }
        if (animatorList.isEmpty()) {
            releaseBackground();
        }
    }

    private void releaseBackground() {
    }

    private void savePerBitmap() {
    }

    /**
     * Hook for subclasses: start delay of the entry animators, in ms.
     */
    public long getAnimDelay() {
        return 0;
    }

    /**
     * Hook for subclasses: duration in ms for any entry animator whose duration is 0.
     */
    public long getAnimDuration() {
        return 200;
    }

    @Override
    public void onDestroy() {
        AppActivityManager.getAppManager().removeActivity(this);
        if (!animatorList.isEmpty()) {
            // Listeners are removed before cancel, so cancelling does not call releaseBackground
            // on an activity that is being destroyed.
            for (ObjectAnimator animator : animatorList) {
                animator.removeAllListeners();
                animator.cancel();
            }
            animatorList.clear();
        }
        if (tinyFrame != null) {
            tinyFrame.onDestroy();
            tinyFrame = null;
        }
        // The share cleanup is found by reflection on MyApplication.UMShareRelease. If the class
        // or method is missing, the exception is only printed and destruction goes on.
        try {
            Context context = getApplicationContext();
            Class<?> myapplication = Class.forName("com.example.hellotiny.MyApplication");
            Method UMShareRelease = myapplication.getMethod("UMShareRelease", Context.class);
            UMShareRelease.invoke(context, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView != null) {
            // Detaches the child views and drops the reference, so this activity no longer holds
            // the view tree.
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).removeAllViews();
            }
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TinyLog.i(TAG, "onActivityResult " + this);
        super.onActivityResult(requestCode, resultCode, data);
        // The frame receives every result. The reflective hooks below run only when data is
        // non-null.
        if (tinyFrame != null) {
            tinyFrame.onActivityResult(requestCode, resultCode, data);
        }
        if (data != null) {
        /*视频录制*/
            if (requestCode == RECORD_REQUEST_CODE) {
                try {
                    Class<?> floatmmenu = Class.forName("cn.valbetor.tbco.FloatMenu2");
                    Method startRecord = floatmmenu.getMethod("startRecord", int.class, Intent.class);
                    startRecord.invoke(null, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /*第三方分享之回调*/
            try {
                Context context = getApplicationContext();
                Class<?> myapplication = Class.forName("com.example.hellotiny.MyApplication");
                Method UMShareOnActResult = myapplication.getMethod("UMShareOnActResult", Context.class,
                        int.class, int.class, Intent.class);
                UMShareOnActResult.invoke(context, this, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static final int RECORD_REQUEST_CODE = 9527;

    @Override
    public void onBack(String animation) {
        Log.i("----> window.page", "var1 " + animation);
        finishActivity();
        if (!noBackAnim()) {
            if ("slideFromTop".equalsIgnoreCase(animation)) {
                overridePendingTransition(0, R.anim.push_bottom_out);
            } else if ("slideFromBottom".equalsIgnoreCase(animation)) {
                overridePendingTransition(0, R.anim.push_up_out);
            } else if ("slideFromRight".equalsIgnoreCase(animation)) {
                overridePendingTransition(0, R.anim.push_left_out);
            } else if ("slideFromLeft".equalsIgnoreCase(animation)) {
                overridePendingTransition(0, R.anim.push_right_out);
            } else {
                overridePendingTransition(0, R.anim.push_left_out);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Navigator navigator = null;
        PlaceholderFragment topFragment = null;
        ViewParent pad = null;
        if (tinyFrame != null && tinyFrame.getTinyContext() != null && tinyFrame.getTinyContext().getNavigator() != null) {
            pad = tinyFrame.getTinyContext().getTiny().getView().getParent();
            navigator = tinyFrame.getTinyContext().getNavigator();
            // Expects the selected tab's stack to hold at least one fragment. Its last entry is
            // the visible page.
            Stack<Fragment> fragments = navigator.fragmentStackList.get(navigator.seletedIndex);
            topFragment = (PlaceholderFragment) fragments.get(fragments.size() - 1);
        }
        if (pad != null && pad instanceof DrawerLayout) {
            DrawerLayout drawerLayout = ((DrawerLayout) pad);
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)
                    || drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawers();
                return;
            }
        }
        if (topFragment != null && topFragment.isDisableGestureBack()) {
            TinyLog.e(TAG, String.format("Activity Size %s ",
                    AppActivityManager.getAppManager().getActivityStack().size()));
            // With two or more activities alive, only this one closes. With just one, appExit
            // finishes every frame.
            if (AppActivityManager.getAppManager().getActivityStack().size() >= 2) {
                finishActivity();
            } else {
                appExit();
            }
        } else if (navigator != null && navigator.getSize() > 1) {
            if (TinyFrame.backPressedListener != null) {
                URL url = tinyFrame.getTinyContext().getNavigator().topFragment.getURL();
                // A true return means the listener handled the press, so the page is not popped.
                boolean intercept = TinyFrame.backPressedListener.onBeforeBackPressed(url);
                if (!intercept) {
                    tinyFrame.getTinyContext().getNavigator().pop(null);
                }
            } else {
                tinyFrame.getTinyContext().getNavigator().pop(null);
            }
        } else {
            // frameThreadLocal holds one entry per open frame, so a size above 1 means this is not
            // the root frame.
            if (Tiny.frameThreadLocal.size() > 1) {
                if (disableGestureBack != null && disableGestureBack.equals("true")) {
                    appExit();
                    return;
                }
                Tiny.frameThreadLocal.pop();
                finishActivity();
            } else {
                // At the root frame with a listener, the app exits only if the listener declines.
                // If the frame, navigator or top page is missing, nothing happens.
                if (TinyFrame.backPressedListener != null) {
                    if (tinyFrame != null
                            && tinyFrame.getTinyContext() != null
                            && tinyFrame.getTinyContext().getNavigator() != null
                            && tinyFrame.getTinyContext().getNavigator().topFragment != null) {
                        URL url = tinyFrame.getTinyContext().getNavigator().topFragment.getURL();
                        boolean intercept = TinyFrame.backPressedListener.onBeforeBackPressed(url);
                        if (!intercept) {
                            appExit();
                        }
                    }
                } else {
                    appExit();
                }
            }
        }
    }

    private void finishActivity() {
        // Reports RESULT_OK to whichever activity started this one for a result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Pops every frame context and finishes its activity, this one included if it is on the stack.
     * Contexts that hold no activity are skipped.
     */
    private void appExit() {
        while (Tiny.frameThreadLocal.size() > 0) {
            TinyFrameContext frameContext = (TinyFrameContext) Tiny.frameThreadLocal.pop();
            if (frameContext.context != null) {
                ((Activity) frameContext.context).finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps portrait orientation on every configuration change. Unless FollowSystemFont is
        // set, the font reset in getResources() is applied again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!TinyConfig.FollowSystemFont && newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (!TinyConfig.FollowSystemFont && res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Return true to start the IDE debug broadcast instead of loading a url.
     */
    public boolean isIDEMode() {
        return false;
    }

    /**
     * A non-empty value replaces the intent url as the first page. An empty value keeps the intent
     * url.
     */
    public abstract String homeUrl();

    /**
     * Return true to keep onBack from setting its exit transition.
     */
    public boolean noBackAnim() {
        return false;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the analytics session for this activity, paired with the call in onPause.
        MobclickAgent.onResume(this);

        TinyLog.i(TAG, "onResume:" + this);
    }

    @Override
    protected void onPause() {
        savePerBitmap();

        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TinyLog.e(TAG, String.format("onTrimMemory:%s", level));
        // Only TRIM_MEMORY_COMPLETE leads to exit: the event is logged to storage, then every
        // tracked activity and the application are shut down.
        if (level == TRIM_MEMORY_COMPLETE) {
            TinyLog.logToSD(TAG, String.format("--------onTrimMemory exitApp:%s--------", level));
            AppActivityManager.getAppManager().AppExit();
            BaseTinyApplication.getInstance().exit();
        }
    }

    /**
     * Null until the first pre-draw builds the frame, and null again after onDestroy.
     */
    public TinyFrame getTinyFrame() {
        return tinyFrame;
    }

}
