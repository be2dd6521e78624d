/*
 * Hosts one Tiny page inside a frame as an Android fragment, with optional slide-in animation. The
 * constructor reads animation name, delay, start offsets and a page parameter from V8 options.
 * onCreateView builds a TinyConfig and a Tiny, then loads the URL. A state listener reacts to
 * state 0 by recording the page id and running the entry animation, and to state 2 by showing the
 * view and replaying a deferred didAppear. Fragment resume, pause and hide events map to didAppear
 * and disAppear through the paused flag, and destroy and onDestroy share bOnUnload so the
 * document's onunload fires once per load.
 */
package cn.valbetor.tiny.frame.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.StateListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tinyframe.R;

import com.eclipsesource.v8.V8Object;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the argument constructor; a fragment built through the empty
 * constructor has a null context, and onCreateView then returns the bare layout without creating a
 * page.
 */
@SuppressLint("ValidFragment")
public class PlaceholderFragment extends Fragment implements ResultListener {
    private static final String TAG = "TinyFrame PlaceholderFragment";
    public final static int FRAGMENT_CONTENT_RESOURCE = R.layout.tiny_frame_page_content;
    public final static int FRAGMENT_CONTENT_ID = R.id.frame_fragment;
    /**
     * When false, destroy() neither fires onunload nor tears the page down; opts is still cleared.
     */
    private boolean destroy = true;
    public String tmlId = "";
    private TinyFrameContext tinyFrameContext;
    public Tiny tiny;
    private URL url;
    private Context context;
    public View fragmentView = null;
    private ViewGroup contentLayout;
    /**
     * Starts true so the first onResume counts as a transition and calls didAppear; together with
     * onPause it keeps didAppear and disAppear alternating.
     */
    private boolean paused = true;
    /**
     * Matched case-insensitively in startRootAnimation; "none" or any unrecognised name adds no
     * animator.
     */
    private String animate = "none";
    private int startX = 0;
    private int startY = 0;
    private V8Object opts;
    private Object param;
    /**
     * Set when Tiny reports it cannot appear yet; state 2 consumes it and retries didAppear once.
     */
    public boolean needDidAppear = false;
    private boolean hidden;
    private int mDelay = 0;
    /**
     * Filled by startRootAnimation and kept so onDestroy can cancel every animator.
     */
    private List<ObjectAnimator> animatorList = new ArrayList();
    private StateListener stateListener;
    /**
     * Shared by destroy() and onDestroy() so onunload runs at most once; onCreateView resets it
     * after each load.
     */
    private boolean bOnUnload = false;
    private String errorPage;
    private boolean mDisableGestureBack;
    private boolean mTinyReady;

    private boolean hideTabBar;
    private int navigatorIndex;
    private int frameIndex;

    public PlaceholderFragment() {
        TinyLog.i(TAG, "PlaceholderFragment()  empty  ");
    }

    public PlaceholderFragment(Context context, URL url, TinyFrameContext tinyFrameContext, V8Object opts, boolean destroy, String errorPage, boolean hideTabBar, int navigatorIndex, int frameIndex) {
        TinyLog.i(TAG, "PlaceholderFragment(...)   " + url);
        this.context = context;
        this.url = url;
        this.tinyFrameContext = tinyFrameContext;
        this.destroy = destroy;
        this.errorPage = errorPage;
        this.hideTabBar = hideTabBar;
        this.opts = opts;
        this.navigatorIndex = navigatorIndex;
        this.frameIndex = frameIndex;
        if (opts != null && !opts.isReleased()) {
            if (opts.contains("animate")) {
                this.animate = opts.getString("animate");
                if ("default".equals(this.animate)) {
                    this.animate = "slideFromRight";
                }
            }
            if (opts.contains("delay")) {
                // Option values are read as Objects and parsed through Double, then truncated; a
                // delay of 150.7 becomes 150 ms. A non-numeric value throws NumberFormatException
                // out of the constructor.
                mDelay = (int) Double.parseDouble(opts.get("delay").toString());
            }
            if (opts.contains("startX")) {
                startX = (int) Double.parseDouble(opts.get("startX").toString());
            }
            if (opts.contains("startY")) {
                startY = (int) Double.parseDouble(opts.get("startY").toString());
            }
            // The caller releases the options once the push returns, so the param is kept here
            // for the page that onCreateView loads later.
            if (opts.contains("param")) {
                param = opts.get("param");
            }
        }
    }

    /**
     * Scales by display density; with 16 dp at density 2.0, the result is 32 px.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * An animator still at duration 0 gets 200 ms; each one decelerates and starts only after the
     * configured delay.
     */
    private void startAnim() {
        for (ObjectAnimator anim : animatorList) {
            if (anim.getDuration() == 0) {
                anim.setDuration(200);
            }
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setStartDelay(mDelay);
            anim.start();
        }

    }

    /**
     * Acts only when a page exists and the destroy flag allows it; a failure inside the Tiny
     * teardown is printed and swallowed.
     */
    public void destroy() {
        if (tiny != null && this.destroy) {
            TinyLog.i(TAG, "destroy:" + url);
            //页面注销时，触发Document的注销事件
            if (!bOnUnload && tiny.getTinyContext() != null && tiny.getTinyContext().getCurDocument() != null) {
                TmlElement documentElement = (TmlElement) tiny.getTinyContext().getCurDocument().getDocumentElement();
                if (documentElement != null) {
                    documentElement.onunload();
                    bOnUnload = true;
                }
            }
            try {
                tiny.destory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        opts = null;
    }

    public void didAppear() {
        if (tiny != null) {
            // A false result means the page is not ready, so the call is deferred until state 2.
            if (!tiny.didAppear()) {
                this.needDidAppear = true;
            }
            TinyLog.i(TAG, "didAppear:" + url);
            // Registers this fragment with the frame's Tiny so results arrive through onResult
            // while the page is visible.
            tinyFrameContext.getTiny().setResultListener(this);
        }
    }

    public void disAppear() {
        if (tiny != null) {
            tiny.disAppear();
            // Clears any pending deferred appear so a late state 2 does not make a hidden page
            // appear.
            this.needDidAppear = false;
            TinyLog.i(TAG, "disAppear:" + url);
            tinyFrameContext.getTiny().setResultListener(null);
        }
    }

    public int getDelay() {
        return mDelay;
    }

    public URL getURL() {
        return this.url;
    }

    public boolean isDisableGestureBack() {
        return mDisableGestureBack;
    }

    public boolean isHideTabBar() {
        return this.hideTabBar;
    }

    public boolean isTinyReady() {
        return mTinyReady;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (tiny != null) {
            tiny.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so a later call returns the same view without loading the page
        // again.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(FRAGMENT_CONTENT_RESOURCE, null);
            if (context == null) {
                return fragmentView;
            }
            contentLayout = (ViewGroup) fragmentView.findViewById(FRAGMENT_CONTENT_ID);
            // Kept invisible until state 2 so the page is not shown half built.
            fragmentView.setAlpha(0);
            TinyConfig config = new TinyConfig();
            config.navigatorIndex = this.navigatorIndex;
            config.frameIndex = this.frameIndex;
            if (errorPage != null) {
                config.errorPage = errorPage;
            }
            config.param = param;
            TinyLog.i(TAG, "onCreateView:" + url);
            tiny = new Tiny(context, contentLayout, config);
            tiny.setStateListener(new StateListener() {
                @Override
                public void stateChanged(int state) {
                    // State 0 records the page id, notifies the outside listener and runs the
                    // entry animation sized to the fragment's view.
                    if (state == 0) {
                        TinyLog.i(TAG, "tmlid:" + tiny.tmlId + ",state:" + state + ",animate:" + animate);
                        tmlId = tiny.tmlId;
                        if (stateListener != null) {
                            stateListener.stateChanged(0);
                        }
                        View getDecorView = getView();
                        if (null != getDecorView) {
                            int curWidth = 0;
                            try {
                                curWidth = getDecorView.getMeasuredWidth();
                            } catch (Exception e) {
                                TinyLog.w(TAG, e.getMessage());
                                Rect outRect1 = new Rect();
                                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
                                curWidth = outRect1.width();
                            }
                            startRootAnimation(getDecorView, curWidth, getDecorView.getMeasuredHeight());
                        }
                        // isTinyReady turns true only after the animation has been set up.
                        mTinyReady = true;
                    }
                    if (state == 2) {
                        // State 2, logged as scripts loaded, makes the page visible.
                        fragmentView.setAlpha(1);
                        TinyLog.i(TAG, "TML_SCRIPTS_LOADED:" + url + ",needDidAppear:" + needDidAppear);
                        if (needDidAppear) {
                            needDidAppear = false;
                            didAppear();
                        }
                    }
                }
            });
            tiny.load(url);
            // A fresh load may fire onunload again when it is torn down.
            bOnUnload = false;
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (!animatorList.isEmpty()) {
            for (ObjectAnimator animator : animatorList) {
                // Listeners are removed before cancel so no animation callback runs on a destroyed
                // fragment.
                animator.removeAllListeners();
                animator.cancel();
            }
            animatorList.clear();
        }
        if (tinyFrameContext != null && tinyFrameContext.getTiny() != null) {
            tinyFrameContext.getTiny().setResultListener(null);
        }
        if (tiny != null) {
            // Detaching the listener stops late state changes from touching the fragment after
            // teardown.
            tiny.setStateListener(null);
            //Fragment被销毁时，触发Document的注销事件
            if (!bOnUnload && tiny.getTinyContext() != null && tiny.getTinyContext().getCurDocument() != null) {
                TmlElement documentElement = (TmlElement) tiny.getTinyContext().getCurDocument().getDocumentElement();
                if (documentElement != null) {
                    documentElement.onunload();
                    bOnUnload = true;
                }
            }
            tiny.onDestroy();
            tiny = null;
        }
        // Fields are dropped so the fragment holds no Activity context or V8 options after
        // destruction.
        context = null;
        opts = null;
        stateListener = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        TinyLog.i(TAG, "onHiddenChanged:" + url + " " + hidden);
        // Hiding is handled as a pause and showing as a resume; the paused and hidden flags stop
        // repeated disAppear or didAppear calls.
        if (hidden) onPause();
        else onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        TinyLog.i(TAG, "onPause:" + url);
        if (tiny != null && !paused) {
            paused = true;
            disAppear();
        }
        // The web view pause runs on every pause, even when the page was already paused.
        if (tiny != null) tiny.getTinyContext().getTiny().webViewPause();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object obj) {
        if (tiny != null) {
            // The result object is cast to Intent, so any other type throws ClassCastException.
            tiny.onActivityResult(requestCode, resultCode, (Intent) obj);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TinyLog.i(TAG, "onResume:" + tiny + " " + url + ",paused:" + paused + ",hidden:" + hidden);
        // A hidden fragment stays paused until onHiddenChanged(false) clears the hidden flag and
        // resumes it.
        if (tiny != null && paused && !hidden) {
            paused = false;
            didAppear();
        }
        if (tiny != null) tiny.getTinyContext().getTiny().webViewResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void reload() {
        try {
            // Before onCreateView has created a page, tiny is null; the resulting exception is
            // caught and printed.
            tiny.load(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }

    public void setDisableGestureBack(boolean disableGestureBack) {
        mDisableGestureBack = disableGestureBack;
    }

    public void setStateListener(StateListener state) {
        this.stateListener = state;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * The view is moved off-screen on the side named by animate and slides back to translation 0;
     * for slideFromRight with width 1080, x becomes 1080 and translationX animates from 1080 to 0.
     */
    public void startRootAnimation(View rootView, int winWidth, int winHeight) {
        ObjectAnimator animator = null;
        if ("slideFromBottom".equalsIgnoreCase(animate)) {
            rootView.setY(winHeight);
            animator = ObjectAnimator.ofFloat(rootView, "translationY", winHeight, 0f);
            animatorList.add(animator);
        } else if ("slideFromTop".equalsIgnoreCase(animate)) {
            rootView.setY(-winHeight);
            animator = ObjectAnimator.ofFloat(rootView, "translationY", -winHeight, 0f);
            animatorList.add(animator);
        } else if ("slideFromLeft".equalsIgnoreCase(animate)) {
            rootView.setX(-winHeight);
            animator = ObjectAnimator.ofFloat(rootView, "translationX", -winWidth, 0f);
            animatorList.add(animator);
        } else if ("slideFromRight".equalsIgnoreCase(animate)) {
            rootView.setX(winWidth);
            animator = ObjectAnimator.ofFloat(rootView, "translationX", winWidth, 0f);
            animatorList.add(animator);
        }
        // Runs even when no animator was added; with "none" the list may be empty and nothing
        // starts.
        startAnim();
    }
}
