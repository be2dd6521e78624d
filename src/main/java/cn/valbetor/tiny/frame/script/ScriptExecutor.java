/*
 * Sets up a V8 runtime whose script globals are backed by Java objects, then runs scripts and
 * invokes script callbacks against it. The constructor runs init, which installs console,
 * document, a Page constructor and window, in that order. After that, execute and call may be
 * used, and each returns early once the runtime is gone. destory stops the window's timers and
 * event subscription and drops the runtime reference. getV8App stands apart: it builds its own
 * fresh runtime with an App constructor, runs the bundled app.js asset and returns the global
 * object that script leaves under the name app.
 */
package cn.valbetor.tiny.frame.script;

import android.content.Context;
import android.os.Build;

import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.frame.dom.view.FrameDocument;
import cn.valbetor.tiny.frame.dom.view.FrameElement;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.Console;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Javascript脚本执行者
 */
public class ScriptExecutor {
	public static final String TAG = ScriptExecutor.class.getSimpleName();
    private final TinyFrameContext tinyContext;
    private FrameDocument document;
	/**
	 * Set to null by destory; execute and call test for null and released state before touching
	 * it.
	 */
	private V8 v8;
	/**
	 * Kept in a field because destory needs the same instance to cancel its timers and unregister
	 * it from the event bus.
	 */
	private Window window;

    /**
     * 构造函数
     *
     * @param document 表示该脚本执行者所服务的FrameDocument
     * @param tinyContext TinyContext
     * @param v8 V8脚本引擎
     */
	public ScriptExecutor(FrameDocument document, TinyFrameContext tinyContext, V8 v8) {
		this.document = document;
		this.tinyContext = tinyContext;
		this.v8 = v8;
		// The fields must be assigned before init runs, because every init step reads v8 or
		// tinyContext.
		init();
	}

	/**
	 * Returns the runtime's global app object, which the caller owns as a handle, or null if
	 * opening, reading or running the asset throws. Script calls of App route to AppPlus.init, and
	 * open, log and execute on instances route to the same single AppPlus object.
	 */
	public static V8Object getV8App(Context context) {

		V8 runTime = V8.createV8Runtime();
		AppPlus app = new AppPlus();
		// Creates a global function App whose calls go to app.init, receiving the receiver object
		// and the string arguments.
		runTime.registerJavaMethod(app, "init", "App", new Class[]{V8Object.class, String[].class});
		V8Object pageConstructor = runTime.getObject("App");
		// Evaluates App.prototype so that methods registered on it are shared by every object made
		// with new App.
		V8Object pagePrototype = runTime.executeObjectScript("App.prototype");
		pagePrototype.registerJavaMethod(app, "open", "open", new Class[]{String.class, String.class, String.class, String.class});
		pagePrototype.registerJavaMethod(app, "log", "log", new Class[]{Object.class});
		pagePrototype.registerJavaMethod(app, "execute", "execute", new Class[]{String.class});
		pageConstructor.setPrototype(pagePrototype);
		// Releasing drops only the Java handles; the JS objects stay reachable through the global
		// App.
		pageConstructor.release();
		pagePrototype.release();

		try {
			//读取sdk中的js文件
			InputStream webIn = new BufferedInputStream(context.getAssets().open("app.js"));
			ByteArrayOutputStream webOut = new ByteArrayOutputStream();
			// Copies the asset in 1024-byte chunks until read returns -1 at end of stream, so a
			// 2500-byte file takes three reads of 1024, 1024 and 452 bytes.
			int readBt = 1024;
			byte[] webBt = new byte[readBt];
			while(true){
				int webLen = webIn.read(webBt, 0, readBt);
				if(webLen == -1){
					break;
				}
				webOut.write(webBt,0,webLen);
			}
			final byte[] webData = webOut.toByteArray();
			webIn.close();
			// Decodes with the platform default charset.
			String script = new String(webData);
			runTime.executeScript(script);
			V8Object appObject = runTime.getObject("app");

			return appObject;
		} catch (Exception e) {
			e.printStackTrace();
		}



		return null;
	}

	/**
	 * A single try wraps all four steps, so an exception in one step skips every later step and is
	 * only printed.
	 */
	private void init() {
		try {
			initConsole();
			initDocument();
			initPage();
			initWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object is added to the global scope before its methods are registered; registering
	 * through the handle afterwards still changes that same JS object.
	 */
	private void initConsole() {
		Console console = new Console();
		V8Object object = new V8Object(v8);
		v8.add("console", object);
		object.registerJavaMethod(console, "print", "print", new Class[] { Object.class });
		object.release();
	}

	/**
	 * Wraps this executor's FrameDocument in a Document so that script calls such as
	 * document.getElementById reach it.
	 */
	private void initDocument() {
		Document document1 = new Document(document, v8);
		V8Object object = new V8Object(v8);
		v8.add("document", object);
		object.registerJavaMethod(document1, "addEventListener", "addEventListener", new Class[] { String.class, V8Function.class });
		object.registerJavaMethod(document1, "getDocumentElement", "getDocumentElement", new Class[] {});
		object.registerJavaMethod(document1, "getElementById", "getElementById", new Class[] { String.class });
		object.registerJavaMethod(document1, "getElementsByTagName", "getElementsByTagName", new Class[] { String.class });
		object.release();
	}

	/**
	 * Same constructor-plus-prototype pattern as getV8App: Navigator() routes to navigator.init,
	 * and push, pop, popToTop and popToPage on instances all route to the single Navigator built
	 * here.
	 */
	private void initNavigator() {
		Navigator navigator = new Navigator(tinyContext);
		v8.registerJavaMethod(navigator, "init", "Navigator", new Class[]{V8Object.class, String[].class});
		V8Object pageConstructor = v8.getObject("Navigator");
		V8Object pagePrototype = v8.executeObjectScript("Navigator.prototype");
		pagePrototype.registerJavaMethod(navigator, "push", "push", new Class[]{V8Object.class});
		pagePrototype.registerJavaMethod(navigator, "pop", "pop", new Class[]{V8Object.class});
		pagePrototype.registerJavaMethod(navigator, "popToTop", "popToTop", new Class[]{V8Object.class});
		pagePrototype.registerJavaMethod(navigator, "popToPage", "popToPage", new Class[]{V8Object.class});
		pageConstructor.setPrototype(pagePrototype);
		pageConstructor.release();
		pagePrototype.release();
	}

	/**
	 * Every object made with new Page shares this one SimplePage, so setStyle calls from different
	 * Page instances reach the same Java object.
	 */
	private void initPage() {
		SimplePage page = new SimplePage(tinyContext);
		v8.registerJavaMethod(page, "init", "Page", new Class[]{V8Object.class, String[].class});
		V8Object pageConstructor = v8.getObject("Page");
		V8Object pagePrototype = v8.executeObjectScript("Page.prototype");
		pagePrototype.registerJavaMethod(page, "setStyle", "setStyle", new Class[]{String.class, String.class});
		pageConstructor.setPrototype(pagePrototype);
		pageConstructor.release();
		pagePrototype.release();
	}

	private void initTabbar() {
		Tabbar tabbar = new Tabbar(tinyContext);
		v8.registerJavaMethod(tabbar, "init", "Tabbar", new Class[]{V8Object.class, String[].class});
		V8Object pageConstructor = v8.getObject("Tabbar");
		V8Object pagePrototype = v8.executeObjectScript("Tabbar.prototype");
		// The parameter is declared as int, so J2V8 must convert the script's number argument to
		// int before selectIndex is called.
		pagePrototype.registerJavaMethod(tabbar, "selectIndex", "selectIndex", new Class[]{int.class});
		pageConstructor.setPrototype(pagePrototype);
		pageConstructor.release();
		pagePrototype.release();
	}

	private void initWindow() {

		window = new Window(tinyContext, v8);
		V8Object object = new V8Object(v8);

		v8.add("window", object);
		object.registerJavaMethod(window, "addNotification", "addNotification", new Class[] { String.class, V8Function.class });
		object.registerJavaMethod(window, "postNotification", "postNotification", new Class[] { String.class, Object.class });
		object.registerJavaMethod(window, "saveValue", "saveValue", new Class[] { String.class, Object.class, Object.class });
		object.registerJavaMethod(window, "loadValue", "loadValue", new Class[] { String.class, Object.class });
		object.registerJavaMethod(window, "info", "info", new Class[] { Object.class });
		// V8Function[] matches the varargs alert(Object, V8Function...), so a script can pass any
		// number of button callbacks.
		object.registerJavaMethod(window, "alert", "alert", new Class[] { Object.class,V8Function[].class });
		object.registerJavaMethod(window, "setInterval", "setInterval", new Class[] { V8Function.class, long.class });
		object.registerJavaMethod(window, "clearInterval", "clearInterval", new Class[] { int.class });
		object.registerJavaMethod(window, "setTimeout", "setTimeout", new Class[] { V8Function.class, long.class });
		object.release();

	}

	/**
	 * Shows a toast only when TinyLog.DEBUG is set, but always passes the exception to
	 * TinyLog.addLog; a failure while showing the toast is printed and does not stop the logging.
	 */
	public static void showError(Exception e, Context context) {
		// 应该是生产环境不显示BUG信息
		if (TinyLog.DEBUG) {
			try {
				UIUtils.showToast(context, e.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		TinyLog.addLog(e, 3);
	}

    /**
     * 调起回调
     * 
     * @param function
     */
	public void call(V8Function function, V8Array array) {
		try {
			if (v8 == null || v8.isReleased() || v8.isUndefined())
				return;
			if(array != null) {
				if (array.isReleased() || array.isUndefined())
					return;
			}
			if (function == null || function.isReleased() || function.isUndefined())
				return;
			TinyLog.d(TAG, Thread.currentThread().getName() + ":" + function);
			function.call(v8, array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Afterwards execute and call return immediately, because v8 is null.
	 */
	public void destory() {
		window.clearIntervals();  //销毁所有定时器
		window.deleteNotification(); //销毁通知
		v8 = null;
	}

    /**
     * 执行
     * 
     * @param element
     * @param script
     */
	public void execute(FrameElement element, String script) {
		try {
			if (v8 == null || v8.isReleased() || v8.isUndefined())
				return;
			TinyLog.i(TAG, Thread.currentThread().getName() + ":" + script);
			v8.executeScript(script);
		} catch (Exception e) {
			TinyLog.w(TAG, "js:" + script);
			e.printStackTrace();
			showError(new Exception("js:" + script), tinyContext.context);
			showError(e, tinyContext.context);
		} catch (Error e) {
			e.printStackTrace();
			if (Build.VERSION.SDK_INT >= 19) {
				String info = CrashHandler.getTinyInfo(tinyContext.context, tinyContext.getBaseURL().toString());
				e.addSuppressed(new Exception("ScriptExecutor.call: " + info));
			}
		}
	}

}
