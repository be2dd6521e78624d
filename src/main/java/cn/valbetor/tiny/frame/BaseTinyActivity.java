/*
 * Base activity for one Tiny page, which hosts a TinyFrame inside a drawer layout or a pad
 * container. onCreate prepares the window, drops any fragments the FragmentManager restored, reads
 * url, animation, disableGestureBack, startX and startY from the intent, and defers building the
 * frame to the first pre-draw. The first time the frame reports state 0, the hidden root view is
 * revealed after a delay and slid or scaled in. Until that animation ends, the snapshot bitmap
 * that the previous activity saved in onPause is shown as the window background; the bitmap is
 * recycled afterwards. Back presses are handled in a fixed order: open drawers first, then the
 * navigator's page stack, then the frame stack, and last a press-twice-to-exit prompt. Subclasses
 * must supply homeUrl() and can override the animation, back-animation, IDE-mode and timing hooks.
 */
package cn.valbetor.tiny.frame;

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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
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
 * Tiny页面基类
 */
public abstract class BaseTinyActivity extends FragmentActivity implements
		BackListener {
	/**
	 * 当前页面URL
	 */
	private String    url;
	/**
	 * Stays null until the first pre-draw has built the frame, and is set back to null in
	 * onDestroy, so code that uses it checks for null first.
	 */
	private TinyFrame tinyFrame;
	/**
	 * Either the drawer layout or the pad container, depending on TinyConfig.PAD_MODE. The
	 * entrance animation is applied to this view.
	 */
	private View rootView;
	private static final long DELAY_FOR_RELEASE = 3000L;
    /**
     * Results that arrive with this request code and non-null data are passed by reflection to a
     * startRecord method.
     */
    private static final int RECORD_REQUEST_CODE = 9527;
	private static final String TAG="TinyActivity";

	/**
	 * Comes from the "animation" extra, or from animate() when that extra is empty. The string
	 * "null" turns the entrance animation off.
	 */
	private String animate;
    /**
     * Only the exact string "true" counts, and it is only checked when more than one frame is on
     * the frame stack.
     */
    private String disableGestureBack;

	/**
	 * Pivot for the scale entrances, given in dp through the intent, where 0 means the view's
	 * centre. startRootAnimation overwrites these with pixel values.
	 */
	private int startX = 0;
	private int startY = 0;

	/**
	 * Makes sure the entrance animation starts only once, even if the frame reports state 0 again
	 * later.
	 */
	private boolean isFrist = false;

	/**
	 * Time of the back press that last showed the exit toast; appExit compares the next press
	 * against it.
	 */
	private long mExitTime;

	/**
	 * Sets RESULT_OK before finishing, so the activity that started this one receives a success
	 * result.
	 */
	private void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Each branch returns as soon as it handles the press; only the paths that reach the end fall
	 * through to appExit.
	 */
	@Override
	public void onBackPressed() {
		ViewParent parent = null;
		Navigator navigator = null;
		PlaceholderFragment placeholderFragment = null;
		// Page state is read only when the frame, its context and its navigator all exist. The
		// selected tab's stack must be non-empty and its top entry must be a PlaceholderFragment,
		// otherwise this throws.
		if (tinyFrame != null && tinyFrame.getTinyContext() != null && tinyFrame.getTinyContext().getNavigator() != null) {
			parent = tinyFrame.getTinyContext().getTiny().getView().getParent();
			navigator = tinyFrame.getTinyContext().getNavigator();
			Stack<Fragment> fragmentStack = navigator.fragmentStackList.get(navigator.seletedIndex);
			placeholderFragment = (PlaceholderFragment)fragmentStack.get(fragmentStack.size()-1);
		}

		// An open drawer on either side takes the back press and is closed, before any page is
		// popped.
		if(parent!=null&&parent instanceof DrawerLayout){
			DrawerLayout dw=(DrawerLayout)parent;
			if(dw.isDrawerOpen(Gravity.LEFT)||dw.isDrawerOpen(Gravity.RIGHT)){
				dw.closeDrawers();
				return;
			}
		}

		// 禁用Gesture Back功能
		if(placeholderFragment!= null && placeholderFragment.isDisableGestureBack()){
            TinyLog.e(TAG,String.format("Activity Size %s ", AppActivityManager.getAppManager().getActivityStack().size()));
			// When gesture back is disabled, the activity finishes only if at least two activities
			// are tracked. With a single activity left, the press falls through to the exit prompt
			// instead.
			if(AppActivityManager.getAppManager().getActivityStack().size()>=2){
                finishActivity();
                return;
            }
		}else {
			// With more than one page in the navigator, the top page is popped unless the listener
			// returns true for the current URL, which consumes the press.
			if (navigator != null && navigator.getSize() > 1){
                if(TinyFrame.backPressedListener!=null){
                    URL url=tinyFrame.getTinyContext().getNavigator().topFragment.getURL();
                    //返回按键事件消费，停止继续执行pop
                    if(!TinyFrame.backPressedListener.onBeforeBackPressed(url)){
                        tinyFrame.getTinyContext().getNavigator().pop(null);
                    }
                }else{
                    tinyFrame.getTinyContext().getNavigator().pop(null);
                }
				return;
			} else if (Tiny.frameThreadLocal.size() > 1) {
                if (disableGestureBack != null && disableGestureBack.equals("true")) {
                    appExit();
                    return;
                }
				Tiny.frameThreadLocal.pop();
				finishActivity();
			return;
			}else{
                // On the last page the listener can consume the press; if no top fragment is
                // available yet, the press is ignored.
                if(TinyFrame.backPressedListener!=null) {
                    if(tinyFrame==null||tinyFrame.getTinyContext()==null||
                            tinyFrame.getTinyContext().getNavigator()==null||tinyFrame.getTinyContext().getNavigator().topFragment==null){
                        return;
                    }
                    URL url = tinyFrame.getTinyContext().getNavigator().topFragment.getURL();
                    //返回按键事件消费，停止继续执行pop
                    if (TinyFrame.backPressedListener.onBeforeBackPressed(url)) {
                        return;
                    }
                }
            }
		}
		appExit();
	}

	/**
	 * 退出App
	 */
	private void appExit() {
		//判断距离上次点击返回的时间
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			//显示toast
			Toast.makeText(getApplicationContext(), R.string.exitTip, Toast.LENGTH_SHORT).show();
			//重置 返回时间
			mExitTime = System.currentTimeMillis();
		} else {
			// Reached when the second press comes within 2000 ms of the first. For example,
			// presses at 0 and 1500 ms exit the app, while presses at 0 and 2500 ms show the toast
			// again and reset the timer.
			MobclickAgent.onKillProcess(this);
			// Pops every frame context and finishes the activity that each one holds, then exits
			// the application.
			while (Tiny.frameThreadLocal.size() > 0){
				TinyFrameContext tinyFrameContext = (TinyFrameContext) Tiny.frameThreadLocal.pop();
                if(tinyFrameContext.context!=null){
                    ((Activity) tinyFrameContext.context).finish();
                }
			}
			BaseTinyApplication.getInstance().exit();
		}
	}

	/**
	 * 设置跳转方式
	 * @return
	 */
	public String animate() {
		// Default used when the intent gives no "animation" extra; startRootAnimation and onBack
		// both compare it against their known keys.
		return "slideFromRight";
	}

	/**
	 * 是否禁用返回动画
	 * @return
	 */
	public boolean noBackAnim() {
        // Returning true makes onBack finish the activity without overriding the exit transition.
        return false;
    }

	/**
	 * 是否调式模式
	 * @return
     */
	public boolean isIDEMode(){
		// When true, the frame loads no URL and a TinyDebug instance broadcasts for the IDE
		// instead.
		return false;
	}

	/**
	 * Picks the exit transition that matches the way the page entered: slideFromTop leaves with
	 * push_bottom_out, slideFromBottom with push_up_out, and so on. Unknown keys use the same
	 * transition as slideFromRight.
	 */
	@Override
	public void onBack(String animation){
		finishActivity();
		if(noBackAnim())
        return;
        if("slideFromTop".equalsIgnoreCase(animation)){
            overridePendingTransition(0,R.anim.push_bottom_out);
        }else if("slideFromBottom".equalsIgnoreCase(animation)){
            overridePendingTransition(0,R.anim.push_up_out);
        }else  if("slideFromRight".equalsIgnoreCase(animation)){
            overridePendingTransition(0, R.anim.push_left_out);
        }else  if("slideFromLeft".equalsIgnoreCase(animation)){
            overridePendingTransition(0, R.anim.push_right_out);
        }else{
            overridePendingTransition(0, R.anim.push_left_out);
        }

	}


	/**
	 * 设置全屏及透明状态栏
	 * @param activity
	 */
	public void FullScreen(Activity activity) {
		//隐藏标题栏，如果下面"透明状态栏"无效时，会起作用
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From Lollipop on, the layout extends behind a transparent status bar. On KitKat the
			// translucent-status flag is set instead, and older versions only lose the title bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				Window window = activity.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				window.setAttributes(attributes);
			}
		}
	}

	/**
	 *
	 * 动画延迟时间
	 *
	 * @return
	 */
	public long getAnimDelay() {
		// Used as the start delay of every entrance animator in startAnim.
		return 0;
	}

	/**
	 * 动画时间
	 *
	 * @return
	 */
	public long getAnimDuration() {
		// Applied only to animators whose duration is still 0, so the 600 ms set on the scale
		// animations is kept.
		return 200;
	}

	/**
	 * 不跟随系统字体时重置字体缩放
	 */
	@Override
	public Resources getResources() {
		// When system font size is ignored and fontScale is not 1, the configuration is replaced
		// by a default one, which brings fontScale back to 1 for every caller of getResources.
		Resources res = super.getResources();
		//不遵循 系统字体大小设置
		if(!TinyConfig.FollowSystemFont){
			//非默认字体
			if (res.getConfiguration().fontScale != 1) {
				Configuration config = new Configuration();
				config.setToDefaults();//设置默认
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, because requestWindowFeature has to be
		// called before any content is set.
		if (TinyConfig.hidesStatusBar) {
			FullScreen(this);
		}
	    // The screen height is measured once per application and cached from then on.
	    if(BaseTinyApplication.getInstance().getScreenHeight() <= 0){
            BaseTinyApplication.getInstance().setScreenHeight(AndroidUtils.getScreenHeight(this));
        }
		// Shows the previous activity's snapshot behind the transparent root, so nothing blank
		// shows through while this page animates in.
		if (BaseTinyApplication.getInstance().getPreBitmap() != null && !BaseTinyApplication.getInstance().getPreBitmap().isRecycled()) {
			View rv = AndroidUtils.getRootView(this);
            rv.setBackground(new BitmapDrawable(getResources(),BaseTinyApplication.getInstance().getPreBitmap()));
            TinyLog.i(TAG,String.format("%s setBackground", getComponentName()));
        }
		super.onCreate(savedInstanceState);
		AndroidUtils.setSoftInputAdjustPan(this);
		AppActivityManager.getAppManager().addActivity(this);
		// Removes every fragment the FragmentManager restored, so fragments from an earlier state
		// do not appear over the new frame; any failure is only printed.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = null;
			if(fm != null)
			   ft= fm.beginTransaction();

			if(ft != null){
				List<Fragment> list =fm.getFragments();
				for (Fragment f:list
						){
					if(f!=null){
						ft.remove(f);
					}
				}
				fm.getFragments().clear();
			}
			if(ft != null){
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int rootLayoutId ;
		// In pad mode the frame goes directly into the root container; otherwise it goes into
		// R.id.container inside the drawer layout.
		if(TinyConfig.PAD_MODE){
			setContentView(TinyConfig.CONTENT_VIEW_ID);
			rootLayoutId = R.id.pad_container;
		}else{
			setContentView(R.layout.activity_main);
			rootLayoutId = R.id.drawer_layout;
		}
		rootView = findViewById(rootLayoutId);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Int extras that are missing read as 0, which later means the centre pivot.
		if (extras != null) {
			url = extras.getString("url");
			animate = extras.getString("animation");
			disableGestureBack = extras.getString("disableGestureBack");
			startX = extras.getInt("startX");
			startY = extras.getInt("startY");
		}

		if(TextUtils.isEmpty(animate))
		    animate = animate();
		// The frame is built on the first pre-draw; the listener removes itself first so this runs
		// only once. The root is set to alpha 0 and stays hidden until startRootAnimationForDelay
		// shows it.
		rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				rootView.getViewTreeObserver().removeOnPreDrawListener(this);
				rootView.setAlpha(0f);
				try {
					ViewGroup rv = TinyConfig.PAD_MODE?(ViewGroup)rootView: (ViewGroup)findViewById(R.id.container);
					TinyConfig bcc = new TinyConfig();
					tinyFrame = new TinyFrame(BaseTinyActivity.this, rv, bcc);
					tinyFrame.setBackListener(BaseTinyActivity.this);
					if(isIDEMode()) {
						//启用IDE调试模式
						TinyConfig.DEBUG_WITH_IDE = true;
						TinyDebug tinyDebug = new TinyDebug(BaseTinyActivity.this,tinyFrame);
						tinyDebug.broadcast();
					}else{
						try {
							// A non-empty homeUrl() takes precedence over the intent's url and is
							// also written into the url field.
							if (!TextUtils.isEmpty(homeUrl())){
								url = homeUrl();
								tinyFrame.load(new URL(homeUrl()));
							}else{
								tinyFrame.load(new URL(url));
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
					// The entrance animation waits for the frame's first state 0 report.
					tinyFrame.setStateListener(new StateListener2() {
						@Override
						public void onStateChanged(int i) {
							TinyLog.e(TAG,String.format("stateChanged:%s", i));
							if( i==0 && !isFrist){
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
	 * Stores a snapshot of this activity in the application, so the next activity's onCreate can
	 * use it as its background.
	 */
	private void savePerBitmap() {
		TinyLog.i(TAG,String.format("%s savePerBitmap", getComponentName()));
		BaseTinyApplication.getInstance().setPreBitmap(AndroidUtils.getPreBackground(this));
	}

	/**
	 * The snapshot is taken before super.onPause.
	 */
	protected void onPause() {
		savePerBitmap();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TinyLog.i(TAG,"onResume:"+this);
	}

	/**
	 * Filled by startRootAnimation and started by startAnim; onDestroy cancels and clears whatever
	 * is left in it.
	 */
	private List<ObjectAnimator> animatorList = new ArrayList<>();

	/**
	 * Every animator releases the background when it ends or is cancelled. With two scale
	 * animators that happens twice; the recycled check in releaseBackground turns the second call
	 * into a no-op for the bitmap.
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
				public void onAnimationEnd(Animator animation) {
					releaseBackground();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					releaseBackground();
				}
			});
			animator.start();
		}
		// With animate set to "null" the list stays empty, so the background is released at once.
		if (animatorList.isEmpty()) {
            releaseBackground();
        }
	}
    /**
     * Replaces the snapshot background with white and recycles the shared bitmap, unless it is
     * missing or already recycled.
     */
    private void releaseBackground() {
        AndroidUtils.getRootView(BaseTinyActivity.this).setBackgroundColor(Color.WHITE);
        TinyLog.e(TAG,String.format("%s releaseBackground", getComponentName()));
        try {
            if (BaseTinyApplication.getInstance().getPreBitmap() != null && !BaseTinyApplication.getInstance().getPreBitmap().isRecycled()) {
                BaseTinyApplication.getInstance().getPreBitmap().recycle();
                BaseTinyApplication.getInstance().releaseBitmap();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Listeners are removed before cancel, because cancelling would otherwise call
     * releaseBackground while the activity is being destroyed.
     */
    @Override
	public void onDestroy() {
		AppActivityManager.getAppManager().removeActivity(this);
		if(!animatorList.isEmpty()) {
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

		// Calls a hook on a class found by name at runtime; if the class or method is absent, the
		// exception is only printed.
		try {
			Class cls= Class.forName("com.example.hellotiny.MyApplication");
			Context context=getApplicationContext();
			Method method= cls.getMethod("UMShareRelease",Context.class);
			method.invoke(context,this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Detaches the children of the root so the view tree is dropped along with this activity.
		if (rootView != null) {
			if (rootView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) rootView;
				viewGroup.removeAllViews();
			}
			rootView = null;
		}
		super.onDestroy();
	}

	/**
	 * Depends on tinyFrame, so it only works after the frame exists; it is called from the
	 * entrance animation, which runs after the frame has reported a state.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, tinyFrame.getContext().getResources().getDisplayMetrics());
	}

	/**
	 * The slide entrances start one full width or height off screen and animate the translation
	 * back to 0. For example, slideFromRight with width 1080 animates translationX from 1080 to 0.
	 */
	public void startRootAnimation(View rootView, int width, int height) {
        if("null".equals(animate)){
        }else {
            ObjectAnimator slideAnimator_x = null;
            if ("slideFromBottom".equalsIgnoreCase(animate)) {
                rootView.setY(height);
                slideAnimator_x = ObjectAnimator.ofFloat(rootView, "translationY", height, 0);
            }else if("slideFromTop".equalsIgnoreCase(animate)){
                rootView.setY(-height);
                slideAnimator_x = ObjectAnimator.ofFloat(rootView,"translationY",-height,0);
            }else if("slideFromLeft".equalsIgnoreCase(animate)){
                rootView.setX(-width);
                slideAnimator_x = ObjectAnimator.ofFloat(rootView,"translationX",-width,0);
            }else if("slideFromRight".equalsIgnoreCase(animate)){
                rootView.setX(width);
                slideAnimator_x = ObjectAnimator.ofFloat(rootView,"translationX",width,0);
            }else if("slideFromIn".equalsIgnoreCase(animate)){
				// A zero start falls back to the centre: width 1080 gives pivot 540. Any other
				// value is treated as dp and converted to pixels.
				startX = startX == 0 ? width/2 : dp2px(startX);
				startY = startY == 0 ? height/2 : dp2px(startY);
                rootView.setPivotX(startX);
				rootView.setPivotY(startY);
                rootView.setScaleX(0);
                rootView.setScaleY(0);
				slideAnimator_x = ObjectAnimator.ofFloat(rootView, "scaleX",  0f, 1f);
				ObjectAnimator slideAnimator_y = ObjectAnimator.ofFloat(rootView, "scaleY",  0f, 1f);
				slideAnimator_x.setDuration(600);
				slideAnimator_y.setDuration(600);
				// The scaleX animator is added here, and the variable is then reused for scaleY so
				// that the shared add after the branches adds the second animator.
				animatorList.add(slideAnimator_x);
				slideAnimator_x = slideAnimator_y;
			}else if("slideFromOut".equalsIgnoreCase(animate)){
				startX = startX == 0 ? width/2 : dp2px(startX);
				startY = startY == 0 ? height/2 : dp2px(startY);
				rootView.setPivotX(startX);
				rootView.setPivotY(startY);
				// The scale animation leaves the root view at full scale.
				slideAnimator_x = ObjectAnimator.ofFloat(rootView, "scaleX",  0f, 1f);
				ObjectAnimator slideAnimator_y = ObjectAnimator.ofFloat(rootView, "scaleY",  0f, 1f);
				slideAnimator_x.setDuration(600);
				slideAnimator_y.setDuration(600);
				animatorList.add(slideAnimator_x);
				slideAnimator_x = slideAnimator_y;
			}else{
                // Any unknown key slides in from the right.
                rootView.setX(width);
                slideAnimator_x = ObjectAnimator.ofFloat(rootView,"translationX",width,0);
            }
            animatorList.add(slideAnimator_x);
        }
        startAnim();
	}

	/**
	 * Waits TinyConfig.PRESENT_DELAY, then shows and measures the root and starts the animation.
	 * It does nothing if the activity is already finishing.
	 */
	private void startRootAnimationForDelay() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                rootView.setAlpha(1f);
                int width = rootView.getMeasuredWidth();
                int height = rootView.getMeasuredHeight();
                startRootAnimation(rootView,width,height);
            }
        }, TinyConfig.PRESENT_DELAY);

    }
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * The frame receives every result. The reflective hooks run only when data is non-null, and
	 * the recording hook also needs RECORD_REQUEST_CODE.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		TinyLog.i(TAG,"onActivityResult "+this);
		super.onActivityResult(requestCode, resultCode, data);
		if (tinyFrame != null) {
			tinyFrame.onActivityResult(requestCode, resultCode, data);
		}
        if(data!=null){
            if(requestCode == RECORD_REQUEST_CODE){
                try {
                    Class cls= Class.forName("cn.valbetor.tbco.FloatMenu2");
                    Method method= cls.getMethod("startRecord",int.class,Intent.class);
                    method.invoke(null,resultCode,data);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            try {
                Class cls= Class.forName("com.example.hellotiny.MyApplication");
                Context context=getApplicationContext();
                Method method= cls.getMethod("UMShareOnActResult",Context.class,int.class,int.class,Intent.class);
                method.invoke(context,this,requestCode,resultCode,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait is re-requested on every configuration change. The font reset is applied again
		// when the new configuration carries a non-default font scale.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );  //强制只竖屏
		if (!TinyConfig.FollowSystemFont && newConfig.fontScale != 1) {
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TinyLog.e(TAG, String.format("onTrimMemory:%s",level));
        // At TRIM_MEMORY_COMPLETE every tracked activity is finished and the application exits;
        // this is logged to SD first.
        if(level == TRIM_MEMORY_COMPLETE){
            TinyLog.logToSD(TAG, String.format("--------onTrimMemory exitApp:%s--------",level));
            AppActivityManager.getAppManager().AppExit();
            BaseTinyApplication.getInstance().exit();
        }
    }

        		/**
        		 * A non-empty value replaces the intent's url as the page that the frame loads.
        		 */
        		public abstract String homeUrl();
}
