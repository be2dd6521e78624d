/*
 * Central controller that builds a frame over a root view. The constructor applies the config,
 * records display density and checks authorization. Only when that passes does it run init, which
 * colours the status bar, loads storage and skin, starts a NetClient, locks a parent drawer closed
 * and creates the TinyFrameContext. load then navigates that context, while lifecycle, result and
 * back calls are forwarded to it or to listeners. Static helpers reach the frame context at the
 * top of Tiny.frameThreadLocal to run script, take a screenshot or read the top URL.
 */
package cn.valbetor.tiny.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;

import java.net.URL;

/**********************************************************************
 * 这个控制中心，是所有其他组件和支持的调用者。
 * 
 **********************************************************************/
public final class TinyFrame {
	public final static String TAG = "TinyFrame";
	private Context context;
	private ViewGroup rootView;
	
	private ResultListener resultListener;
	private BackListener backListener;
	private LocalStorage localStorage;
	private TinyFrameContext tinyContext;
	
	private TinyConfig tinyConfig;
	private Handler handler;

	//网络通讯模块
	private NetClient netClient;
	private NetClientConfig config;
	
	public static BackPressedListener backPressedListener;

	/**
	 * 创建帧，tinyConfig 为 null 时使用默认配置
	 * 
	 * @param context
	 * @param rootView
	 * @param tinyConfig
	 */
	public TinyFrame(Context context, ViewGroup rootView, TinyConfig tinyConfig) {
		// This static flag is set to true on every construction, marking globally that the frame
		// mechanism is in use.
		TinyConfig.USE_TINY_FRAME = true;
		this.context = context;
		this.rootView = rootView;
		this.tinyConfig = tinyConfig;
		// A null config is replaced by defaults, so init can read tinyConfig.singleNetClient
		// without a null check.
		if (this.tinyConfig == null) {
			this.tinyConfig = new TinyConfig();
		}
		// Density goes into a static field of NetClientConfig, so all configs share the value from
		// the most recently built frame.
		NetClientConfig.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		TinyLog.i(TAG,"densityDpi:"+context.getResources().getDisplayMetrics().densityDpi);
		TinyLog.i(TAG,"widthPixels:"+context.getResources().getDisplayMetrics().widthPixels);
		TinyLog.i(TAG,"density:"+context.getResources().getDisplayMetrics().density);

		// The handler is bound to the looper of the thread that builds the frame, so posted work
		// runs on that thread.
		this.handler = new Handler(Looper.myLooper());

		// Authorization is checked only while Tiny.checkAuth is false. The result, cached in
		// Tiny.pass, gates both init and load.
		if(!Tiny.checkAuth) {
			//检测授权
			Tiny.pass = Tiny.checkSecret(this.context);
		}

		if(Tiny.pass) {
			this.init();
		}else {
			System.err.println("授权未通过");
		}
	}
	
	/**
	 * 调用脚本执行
	 * @param code
	 * @return
	 */
	final public static Object executeScriptToTop(String code){
		// Returns null when no frame context is registered or when any link from context to
		// navigator, top fragment and its tiny is missing.
		if(Tiny.frameThreadLocal.size() > 0){
			TinyFrameContext tinyContext = (TinyFrameContext) Tiny.frameThreadLocal.peek();
			if(tinyContext!=null && tinyContext.getNavigator()!=null && tinyContext.getNavigator().topFragment!=null && tinyContext.getNavigator().topFragment.tiny!=null){
				return tinyContext.getNavigator().topFragment.tiny.executeScript(code);
			}
		}
		return null;
	}
	
	/**
	 * 获取屏幕截屏
	 * @return
	 */
	final public static Bitmap getScreenShot(){
		if(Tiny.frameThreadLocal.size() > 0){
			TinyFrameContext tinyContext = (TinyFrameContext) Tiny.frameThreadLocal.peek();
			// The drawing cache is built and copied with createBitmap before it is disabled and
			// destroyed.
			final ViewGroup root = tinyContext.getRootView();
			root.setDrawingCacheEnabled(true);  
			root.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);  
			root.buildDrawingCache();  
			Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache(true));  
			root.setDrawingCacheEnabled(false);
			root.destroyDrawingCache();
			return bitmap;
		}
		return null;
	}
	
	final public static Activity getTopActivity(){
		// The top frame context's context is cast to Activity, so it must be one.
		TinyFrameContext tinyContext = (TinyFrameContext) Tiny.frameThreadLocal.peek();
		return (Activity)tinyContext.context;
	}

	
	/**
	 * 获取最上层的Fragment的URL
	 * @return
	 */
	final public static String getTopURL(){
		if(Tiny.frameThreadLocal.size() > 0){
			TinyFrameContext tinyContext = (TinyFrameContext) Tiny.frameThreadLocal.peek();
			try {
				// Any failure along the chain, such as a null navigator or fragment, is caught and
				// printed, and null is returned.
				return tinyContext.getNavigator().topFragment.getURL().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	private void init() {
		//状态条颜色设置
		try {
			// A colour of 0 means no status bar colouring. setStatusBarColor needs API 21 and the
			// system-bar-background flag to take effect. A non-Activity context only prints the
			// exception.
			if(TinyConfig.STATUS_BAR_COLOR!=0 && Build.VERSION.SDK_INT >= 21){
                Window window = ((Activity)context).getWindow();
	            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            window.setStatusBarColor(TinyConfig.STATUS_BAR_COLOR);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		//创建本地存储
		localStorage = LocalStorage.getInstance(context);
		// The skin is read from storage into the static Tiny.skin, so localStorage must be created
		// first.
		Tiny.skin = this.checkSkin();

		//网络通讯模块
		config = new NetClientConfig();
		//使用全局唯一netclient
		if(tinyConfig.singleNetClient) {
			// Either branch applies the static keystore id when one is set. start is then called
			// on whichever client was chosen, shared or new.
			netClient = NetClient.getInstance(context, config);
			if(TinyConfig.keystoreId!=null) netClient.setKeystore(TinyConfig.keystoreId);
		}else {
			netClient = new NetClient(context, config);
			if(TinyConfig.keystoreId!=null) netClient.setKeystore(TinyConfig.keystoreId);
		}
		netClient.start();

		// Without a root view no frame context is created, so load skips navigation and
		// setStateListener does nothing. A DrawerLayout parent is locked closed so it cannot be
		// opened by swiping.
		if (rootView != null) {
			//锁定抽屉
			try {
				ViewParent parent = rootView.getParent();
				if(parent instanceof DrawerLayout) {
					((DrawerLayout)parent).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			//创建帧上下文
			tinyContext = new TinyFrameContext(rootView,netClient,context,this);
		}
	}

	/**
	 * 返回一个回调函数，被调用
	 * @param data
	 */
	public void back(final String data) {
		// Dropped silently when no back listener is set.
		if(backListener!=null)backListener.onBack(data);
	}

	public String checkSkin() {
		try {
			// Any read error is printed and yields null, which init stores in Tiny.skin.
			return localStorage.loadString("TINY_SKIN_KEY@9527", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike onDestroy, this keeps the frame context and all references.
	 */
	public void destory() {
		if(tinyContext!=null) {
			tinyContext.destory();
		}
	}

	public void didAppear() {
		// Requires init to have created tinyContext, meaning authorization passed and rootView was
		// non-null.
		tinyContext.getNavigator().didAppear();
	}


	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}


	public ResultListener getResultListener() {
		return resultListener;
	}

	public TinyConfig getTinyConfig() {
		return tinyConfig;
	}

	public TinyFrameContext getTinyContext() {
		return tinyContext;
	}

	public View getView() {
		return this.rootView;
	}

	public void load(URL url) {
		TinyLog.i(TAG,"load:" + url);

		// Navigates with target "self" and a null first argument. It does nothing without a root
		// view and only prints an error when authorization failed.
		if(Tiny.pass) {
			//根据路由，加载url
			if(rootView!=null) tinyContext.navigate(null,url, "self");
		}else {
			System.err.println("授权未通过");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TinyLog.i(TAG,"onActivityResult:"+ requestCode + " " + resultCode + " " + data);
		// Only the single registered listener gets results; with none they are dropped.
		if(resultListener!=null) resultListener.onResult(requestCode, resultCode, data);
	}

	/**
	 * 帧销毁  
	 */
	public void onDestroy() {
		// Fields are nulled so the frame keeps no Activity or view. Queued callbacks on the
		// current handler, possibly one set via setHandler, are removed so they don't run after
		// destruction.
		if(tinyContext!=null) {
			tinyContext.onDestroy();
			tinyContext = null;
		}
		context = null;
		rootView = null;
		backListener = null;
		resultListener = null;
		if(handler!=null) handler.removeCallbacksAndMessages(null);
	}


	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}


	public void setHandler(Handler handler) {
		this.handler = handler;
	}



	public void setResultListener(ResultListener resultListener) {
		// A null argument is ignored, keeping the current listener; only onDestroy clears it.
		if(resultListener!=null) this.resultListener = resultListener;
	}

	public void setStateListener(StateListener2 stateListener) {
		if(tinyContext!=null) tinyContext.setStateListener(stateListener);
	}


	public void startActivity(Intent intent) {
		this.context.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// The constructing context must be an Activity, or the cast throws ClassCastException.
		Activity activity = (Activity) this.context;
		activity.startActivityForResult(intent, requestCode);
	}

	public static UrlCallback onBackListener = null;

}
