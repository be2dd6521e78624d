/*
 * Exposes native services to scripts running in one J2V8 runtime, and runs scripts and callbacks
 * in it. Construction installs every binding at once. Most services get a Java object whose init
 * method becomes a global constructor function, with its other methods attached to that function's
 * prototype. console, document, system and window are instead plain global objects carrying
 * methods, and classes listed by Tiny are bound by reflection. After setup, execute runs script
 * text and call invokes stored callbacks; both do nothing once destory has cleared the runtime
 * reference.
 */
package cn.valbetor.tiny.script;

import android.content.Context;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScriptExecutor {
	public static final String TAG = "ScriptExecutor";
	private final TinyContext tinyContext;
	/**
	 * Runtime that every binding is installed into. It is not final because destory sets it to
	 * null, which is what turns call and execute into no-ops afterwards.
	 */
	private V8 v8;

	/**
	 * Created by initWindow and kept so that getWindow and destory reach the same Window instance
	 * that backs the global window object.
	 */
	private Window window;
	/**
	 * The markup document handed to the Document, QuickLook, Request and Shake bindings.
	 */
	private TmlDocument document;

	/**
	 * All bindings are installed before the constructor returns, so a new executor's runtime
	 * already has its globals. The assignments come first because init reads tinyContext, v8 and
	 * document.
	 */
	public ScriptExecutor(TmlDocument document, TinyContext tinyContext, V8 v8) {
		this.document = document;
		this.tinyContext = tinyContext;
		this.v8 = v8;
		init();
	}

	/**
	 * Returns the Window behind the script-side window object. It stays null if an earlier setup
	 * step threw before initWindow assigned it.
	 */
	public Window getWindow() {
		return window;
	}

	/**
	 * Runs each binding step in a fixed order inside one try block, so an exception from any step
	 * skips every later step, including the reflective embed classes. Each embed class gets its
	 * own try, so one failing class does not stop the rest.
	 */
	@SuppressWarnings("unused")
	private void init() {

		try {

			initActionSheet();

			initMutiMenu();

			initConsole();

			initDataBase();

			initDocument();

			initEncrypt();

			initLocation();

			initMutiPicker();

			initPage();

			initRequest();

			initSystem();

			// Besides the fixed window methods, this step registers Tiny's window embed classes
			// and builds window.page from them.
			initWindow();

			initQuickLook();

			initJSONParser();

			initShake();

			initSMS();

			initSpeechRecognition();

			initEvent();

			// Added to Tiny's embed list here so the loop below binds them together with any
			// classes listed elsewhere.
			Tiny.defineScriptEmbedClass(CalendarEvent.class);

			Tiny.defineScriptEmbedClass(LocalNotificationPlus.class);

			// Each embedded class is instantiated via its no-arg constructor and its V8Object-taking methods are exposed on the JS prototype
			for (Class sClass : Tiny.getScriptEmbedClasses()) {
				try {
					Constructor constructor = null;
					Constructor[] constructors = sClass.getDeclaredConstructors();
					// Stops at the first declared constructor that takes no parameters.
					for (int i = 0; i < constructors.length; i++) {
						constructor = constructors[i];
						if (constructor.getGenericParameterTypes().length == 0) {
							break;
						}
					}

					// Allows private or package-private constructors to be used as well.
					constructor.setAccessible(true);

					Object object = constructor.newInstance();
					// The script name comes from the instance's own getClassName result, not the
					// Java class name; a class returning "Foo" becomes new Foo() in scripts.
					String className = object.getClass().getDeclaredMethod("getClassName").invoke(object).toString();
					// Only methods declared directly on the class are considered, so inherited
					// methods are never bound.
					Method[] methods = object.getClass().getDeclaredMethods();
					TinyLog.i(TAG, object.getClass().getSimpleName() + "-" + className);

					// getField finds only public fields, declared or inherited. A missing v8 or
					// tiny field throws, and the catch below skips this class before anything is
					// registered for it.
					Field field = object.getClass().getField("v8");
					field.setAccessible(true);
					field.set(object, v8);

					field = object.getClass().getField("tiny");
					field.setAccessible(true);
					field.set(object, tinyContext.getTiny());

					// The trailing true makes J2V8 pass the script receiver (this) as the first
					// argument, matching the V8Object first parameter of init.
					v8.registerJavaMethod(object, "init", className, new Class[] { V8Object.class, String[].class }, true);

					// The function and its prototype can be looked up only after the registration
					// above has created the global.
					V8Object functionObject = v8.getObject(className);
					V8Object prototype = v8.executeObjectScript(className + ".prototype");
					TinyLog.i(TAG, sClass.getSimpleName());

					for (int i = 0; i < methods.length; i++) {
						Method method = methods[i];
						Class[] classes = method.getParameterTypes();
						try {

							// Example: show(V8Object self, V8Object opts) is bound as show.
							// getClassName is skipped by its get prefix, and a method whose first
							// parameter is a String is skipped. The contains check matches
							// V8Object itself but not V8Array or V8Function, whose class names
							// differ.
							if (!method.getName().startsWith("get") && !method.getName().startsWith("access") && classes.length > 0 && classes[0].toString().contains("com.eclipsesource.v8.V8Object")) {
								TinyLog.d(TAG, "registerJavaMethod:" + method.getName());
								// Registered with the receiver flag, so the first V8Object
								// parameter receives the calling instance; the script name equals
								// the Java name.
								prototype.registerJavaMethod(object, method.getName(), method.getName(), classes, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Makes the constructor function inherit from its own prototype, so the bound
					// methods are also reachable as properties of the function itself.
					functionObject.setPrototype(prototype);
					// Releasing frees only the Java-side handles; the function and prototype stay
					// alive in the runtime through the global name.
					functionObject.release();
					prototype.release();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * init is registered here without the receiver flag, so script arguments start at the first
	 * Java parameter, while show does receive the calling instance.
	 */
	private void initActionSheet() {

		ActionSheet actionSheet = new ActionSheet(tinyContext, v8);
		v8.registerJavaMethod(actionSheet, "init", "ActionSheet", new Class[] { V8Object.class, String[].class });

		V8Object functionObject = v8.getObject("ActionSheet");
		V8Object prototype = v8.executeObjectScript("ActionSheet.prototype");
		prototype.registerJavaMethod(actionSheet, "show", "show", new Class[] { V8Object.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * Creates a plain global console object rather than a constructor. Each of its methods takes a
	 * single Object argument.
	 */
	private void initConsole() {
		Console console = new Console();

		// Added to the global object before methods are attached. The handle is released
		// afterwards, but the object lives on as console.
		final V8Object cObject = new V8Object(v8);
		v8.add("console", cObject);
		cObject.registerJavaMethod(console, "print", "print", new Class[] { Object.class });
		cObject.registerJavaMethod(console, "log", "log", new Class[] { Object.class });
		cObject.registerJavaMethod(console, "logToSD", "logToSD", new Class[] { Object.class });
		cObject.release();
	}

	/**
	 * Every query method receives the calling instance first and a V8Function last. Scripts
	 * therefore pass the SQL text, plus a second string for the WithParams variants, followed by a
	 * callback.
	 */
	private void initDataBase() {
		DataBase database = new DataBase(tinyContext, v8);
		v8.registerJavaMethod(database, "init", "DataBase", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("DataBase");
		V8Object prototype = v8.executeObjectScript("DataBase.prototype");
		prototype.registerJavaMethod(database, "executeSql", "executeSql", new Class[] { V8Object.class, String.class, V8Function.class }, true);
		prototype.registerJavaMethod(database, "executeSqlWithParams", "executeSqlWithParams", new Class[] { V8Object.class, String.class, String.class, V8Function.class }, true);
		prototype.registerJavaMethod(database, "selectSql", "selectSql", new Class[] { V8Object.class, String.class, V8Function.class }, true);
		prototype.registerJavaMethod(database, "selectSqlWithParams", "selectSqlWithParams", new Class[] { V8Object.class, String.class, String.class, V8Function.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * Exposes one global document object wrapping the markup document through Document. Scripts
	 * use it directly, without new.
	 */
	private void initDocument() {
		Document doc = new Document(document, v8);
		V8Object documentV8 = new V8Object(v8);
		v8.add("document", documentV8);
		documentV8.registerJavaMethod(doc, "addEventListener", "addEventListener", new Class[] { String.class, V8Function.class });
		documentV8.registerJavaMethod(doc, "getDocumentElement", "getDocumentElement", new Class[] {});
		documentV8.registerJavaMethod(doc, "getElementById", "getElementById", new Class[] { Object.class });
		documentV8.registerJavaMethod(doc, "getElementsByTagName", "getElementsByTagName", new Class[] { String.class });
		documentV8.registerJavaMethod(doc, "createElement", "createElement", new Class[] { String.class });
		documentV8.registerJavaMethod(doc, "createTextNode", "createTextNode", new Class[] { Object.class });
		documentV8.registerJavaMethod(doc, "createEvent", "createEvent", new Class[] { String.class });
		documentV8.release();

	}

	/**
	 * None of the Encrypt methods use the receiver flag, so script arguments map straight onto the
	 * Java parameters. rsaEncode and rsaDecode end in a String[] parameter.
	 */
	private void initEncrypt() {
		Encrypt encrypt = new Encrypt();
		v8.registerJavaMethod(encrypt, "init", "Encrypt", new Class[] { V8Object.class, String[].class });
		V8Object functionObject = v8.getObject("Encrypt");
		V8Object prototype = v8.executeObjectScript("Encrypt.prototype");
		prototype.registerJavaMethod(encrypt, "fileMD5", "fileMD5", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "md5", "md5", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "base64Encode", "base64Encode", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "base64Decode", "base64Decode", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "rsaEncode", "rsaEncode", new Class[] { Object.class, String.class, String[].class });
		prototype.registerJavaMethod(encrypt, "rsaDecode", "rsaDecode", new Class[] { String.class, String.class, String[].class });
		prototype.registerJavaMethod(encrypt, "rsaSign", "rsaSign", new Class[] { String.class, String.class });
		prototype.registerJavaMethod(encrypt, "rsaVerify", "rsaVerify", new Class[] { String.class, String.class, String.class });
		prototype.registerJavaMethod(encrypt, "threeDesEncode", "threeDesEncode", new Class[] { String.class, String.class });
		prototype.registerJavaMethod(encrypt, "threeDesDecode", "threeDesDecode", new Class[] { String.class, String.class });
		prototype.registerJavaMethod(encrypt, "desEncode", "desEncode", new Class[] { String.class, String.class });
		prototype.registerJavaMethod(encrypt, "urlEncode", "urlEncode", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "urlDecode", "urlDecode", new Class[] { String.class });
		prototype.registerJavaMethod(encrypt, "tinySign", "tinySign", new Class[] { String.class, String.class });
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * initEvent receives the calling Event instance and one string.
	 */
	private void initEvent() {
		Event event = new Event(tinyContext, v8);
		v8.registerJavaMethod(event, "init", "Event", new Class[] { V8Object.class, String[].class });

		V8Object functionObject = v8.getObject("Event");
		V8Object prototype = v8.executeObjectScript("Event.prototype");
		prototype.registerJavaMethod(event, "initEvent", "initEvent", new Class[] { V8Object.class, String.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * parseFromString receives the calling instance and one string.
	 */
	private void initJSONParser() {
		JSONParser jsonParser = new JSONParser(tinyContext, v8);
		v8.registerJavaMethod(jsonParser, "init", "JSONParser", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("JSONParser");
		V8Object prototype = v8.executeObjectScript("JSONParser.prototype");
		prototype.registerJavaMethod(jsonParser, "parseFromString", "parseFromString", new Class[] { V8Object.class, String.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	private void initLocation() {
	}

	/**
	 * show, close and setSelectIndex all receive the calling instance first. setSelectIndex then
	 * takes a boxed Integer.
	 */
	private void initMutiMenu() {
		MutiMenu muti = new MutiMenu(tinyContext, v8);
		v8.registerJavaMethod(muti, "init", "MutiMenu", new Class[] { V8Object.class, String[].class });

		V8Object functionObject = v8.getObject("MutiMenu");
		V8Object prototype = v8.executeObjectScript("MutiMenu.prototype");
		prototype.registerJavaMethod(muti, "show", "show", new Class[] { V8Object.class }, true);
		prototype.registerJavaMethod(muti, "close", "close", new Class[] { V8Object.class }, true);
		prototype.registerJavaMethod(muti, "setSelectIndex", "setSelectIndex", new Class[] { V8Object.class, Integer.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * Only show is bound, and it receives the calling instance.
	 */
	private void initMutiPicker() {
		MutiPicker muti = new MutiPicker(tinyContext, v8);
		v8.registerJavaMethod(muti, "init", "MutiPicker", new Class[] { V8Object.class, String[].class });

		V8Object functionObject = v8.getObject("MutiPicker");
		V8Object prototype = v8.executeObjectScript("MutiPicker.prototype");
		prototype.registerJavaMethod(muti, "show", "show", new Class[] { V8Object.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * This Page is built without the context or runtime. setStyle takes two strings without the
	 * receiver. The window embed class cn.valbetor.tiny.frame.script.Page is bound separately,
	 * under the name FramePage.
	 */
	private void initPage() {
		Page page = new Page();
		v8.registerJavaMethod(page, "init", "Page", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("Page");
		V8Object prototype = v8.executeObjectScript("Page.prototype");
		prototype.registerJavaMethod(page, "setStyle", "setStyle", new Class[] { String.class, String.class });
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * QuickLook gets the document and runtime; open receives the calling instance plus one object.
	 */
	private void initQuickLook() {
		QuickLook quickLook = new QuickLook(tinyContext, document, v8);
		v8.registerJavaMethod(quickLook, "init", "QuickLook", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("QuickLook");
		V8Object prototype = v8.executeObjectScript("QuickLook.prototype");
		prototype.registerJavaMethod(quickLook, "open", "open", new Class[] { V8Object.class, V8Object.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * Request gets the document but not the runtime. send receives the calling instance, while
	 * addHeader takes two strings without it.
	 */
	private void initRequest() {
		Request request = new Request(tinyContext, document);
		v8.registerJavaMethod(request, "init", "Request", new Class[] { V8Object.class, String[].class });

		V8Object functionObject = v8.getObject("Request");
		V8Object prototype = v8.executeObjectScript("Request.prototype");
		prototype.registerJavaMethod(request, "send", "send", new Class[] { V8Object.class }, true);
		prototype.registerJavaMethod(request, "addHeader", "addHeader", new Class[] { String.class, String.class });
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * SMS gets only the context; send receives the calling instance.
	 */
	private void initSMS() {
		SMS sms = new SMS(tinyContext);
		v8.registerJavaMethod(sms, "init", "SMS", new Class[] { V8Object.class, String[].class });
		V8Object functionObject = v8.getObject("SMS");
		V8Object prototype = v8.executeObjectScript("SMS.prototype");
		prototype.registerJavaMethod(sms, "send", "send", new Class[] { V8Object.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * start and stop both receive the calling instance, so scripts call them on a Shake created
	 * with new.
	 */
	private void initShake() {
		Shake shake = new Shake(tinyContext, document, v8);
		v8.registerJavaMethod(shake, "init", "Shake", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("Shake");

		V8Object prototype = v8.executeObjectScript("Shake.prototype");

		prototype.registerJavaMethod(shake, "start", "start", new Class[] { V8Object.class }, true);

		prototype.registerJavaMethod(shake, "stop", "stop", new Class[] { V8Object.class }, true);

		functionObject.setPrototype(prototype);

		functionObject.release();

		prototype.release();
	}

	/**
	 * start, stop and isSupport all receive the calling instance.
	 */
	private void initSpeechRecognition() {
		SpeechRecognition speechRecognition = new SpeechRecognition(tinyContext, v8);
		v8.registerJavaMethod(speechRecognition, "init", "SpeechRecognition", new Class[] { V8Object.class, String[].class }, true);

		V8Object functionObject = v8.getObject("SpeechRecognition");
		V8Object prototype = v8.executeObjectScript("SpeechRecognition.prototype");
		prototype.registerJavaMethod(speechRecognition, "start", "start", new Class[] { V8Object.class }, true);
		prototype.registerJavaMethod(speechRecognition, "stop", "stop", new Class[] { V8Object.class }, true);
		prototype.registerJavaMethod(speechRecognition, "isSupport", "isSupport", new Class[] { V8Object.class }, true);
		functionObject.setPrototype(prototype);
		functionObject.release();
		prototype.release();
	}

	/**
	 * System is a class from this package with the same simple name as java.lang.System. It takes
	 * precedence here, so java.lang.System must be written out in full in this file.
	 */
	private void initSystem() {
		System system = new System(tinyContext, v8);
		final V8Object systemV8 = new V8Object(v8);
		v8.add("system", systemV8);
		systemV8.registerJavaMethod(system, "version", "version", new Class[] {});
		systemV8.registerJavaMethod(system, "resourceVersion", "resourceVersion", new Class[] {});
		systemV8.registerJavaMethod(system, "copyToPasteboard", "copyToPasteboard", new Class[] { String.class });
		systemV8.registerJavaMethod(system, "info", "info", new Class[] {});
		systemV8.registerJavaMethod(system, "setResourceVersion", "setResourceVersion", new Class[] { Object.class });
		systemV8.registerJavaMethod(system, "checkRoot", "checkRoot", new Class[] {});
		systemV8.registerJavaMethod(system, "checkEmulator", "checkEmulator", new Class[] {});
		systemV8.registerJavaMethod(system, "lang", "lang", new Class[] {});
		systemV8.registerJavaMethod(system, "setSkin", "setSkin", new Class[] { String.class });
		systemV8.registerJavaMethod(system, "getRatio", "getRatio", new Class[] {});
		systemV8.release();
	}

	/**
	 * Builds the global window object, then binds Tiny's window embed classes and hangs one
	 * instance each of FramePage, Navigator and Tabbar off window.page. The embed part sits in its
	 * own try, so a failure there is only logged while the fixed window methods stay bound.
	 */
	private void initWindow() {
		// Assigned before anything else, so getWindow and destory have it even if the embed
		// section below fails.
		window = new Window(tinyContext, v8);
		final V8Object windowObject = new V8Object(v8);
		v8.add("window", windowObject);
		windowObject.registerJavaMethod(window, "assign", "assign", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "open", "open", new Class[] { String.class, Object.class, Object.class, Object[].class });
		windowObject.registerJavaMethod(window, "close", "close", new Class[] {});
		windowObject.registerJavaMethod(window, "startVibrate", "startVibrate", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "stopVibrate", "stopVibrate", new Class[] {});
		windowObject.registerJavaMethod(window, "playAudio", "playAudio", new Class[] { V8Object.class, V8Function.class });
		windowObject.registerJavaMethod(window, "stopAudio", "stopAudio", new Class[] {});
		windowObject.registerJavaMethod(window, "addNotification", "addNotification", new Class[] { String.class, V8Function.class });
		windowObject.registerJavaMethod(window, "postNotification", "postNotification", new Class[] { String.class, Object.class });
		windowObject.registerJavaMethod(window, "deleteNotification", "deleteNotification", new Class[] {});
		windowObject.registerJavaMethod(window, "info", "info", new Class[] { Object.class });
		windowObject.registerJavaMethod(window, "alert", "alert", new Class[] { Object.class, V8Function[].class });
		windowObject.registerJavaMethod(window, "confirm", "confirm", new Class[] { Object.class, V8Function.class });
		windowObject.registerJavaMethod(window, "saveValue", "saveValue", new Class[] { String.class, Object.class, Object.class });
		windowObject.registerJavaMethod(window, "loadValue", "loadValue", new Class[] { String.class, Object.class });
		windowObject.registerJavaMethod(window, "removeValue", "removeValue", new Class[] { String.class, Object.class });
		windowObject.registerJavaMethod(window, "closeKeyBoard", "closeKeyBoard", new Class[] {});
		windowObject.registerJavaMethod(window, "openKeyBoard", "openKeyBoard", new Class[] {});
		windowObject.registerJavaMethod(window, "tel", "tel", new Class[] { Object.class });
		windowObject.registerJavaMethod(window, "lang", "lang", new Class[] { Object.class, Object[].class });
		windowObject.registerJavaMethod(window, "setLang", "setLang", new Class[] { Object.class });
		windowObject.registerJavaMethod(window, "readLang", "readLang", new Class[] {});
		windowObject.registerJavaMethod(window, "back", "back", new Class[] { String[].class });
		windowObject.registerJavaMethod(window, "lock", "lock", new Class[] {});
		windowObject.registerJavaMethod(window, "unlock", "unlock", new Class[] {});
		windowObject.registerJavaMethod(window, "camera", "camera", new Class[] { V8Object.class, V8Function.class, V8Function.class });
		windowObject.registerJavaMethod(window, "photo", "photo", new Class[] { V8Object.class, V8Function.class, V8Function.class });
		windowObject.registerJavaMethod(window, "beginRecording", "beginRecording", new Class[] { V8Object.class });
		windowObject.registerJavaMethod(window, "stopRecording", "stopRecording", new Class[] { V8Function.class });
		windowObject.registerJavaMethod(window, "video", "video", new Class[] { V8Object.class, V8Function.class, V8Function.class });
		windowObject.registerJavaMethod(window, "audio", "audio", new Class[] { V8Object.class, V8Function.class, V8Function.class });
		// Timers are kept by this Window, which is why destory calls clearIntervals on the same
		// instance.
		windowObject.registerJavaMethod(window, "setInterval", "setInterval", new Class[] { V8Function.class, long.class });
		windowObject.registerJavaMethod(window, "clearIntervals", "clearIntervals", new Class[] {});
		windowObject.registerJavaMethod(window, "clearInterval", "clearInterval", new Class[] { int.class });
		windowObject.registerJavaMethod(window, "setTimeout", "setTimeout", new Class[] { V8Function.class, long.class });
		windowObject.registerJavaMethod(window, "mapNavigation", "mapNavigation", new Class[] { String.class, String.class, String.class });
		windowObject.registerJavaMethod(window, "param", "param", new Class[] {});
		windowObject.registerJavaMethod(window, "setRsaPublickKey", "setRsaPublickKey", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "copyToPasteboard", "copyToPasteboard", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "contact", "contact", new Class[] { V8Function.class, V8Function.class });
		windowObject.registerJavaMethod(window, "allContact", "allContact", new Class[] { V8Function.class });
		windowObject.registerJavaMethod(window, "setStatusBar", "setStatusBar", new Class[] { V8Object.class });
		windowObject.registerJavaMethod(window, "addEventListener", "addEventListener", new Class[] { String.class, V8Function.class });
		windowObject.registerJavaMethod(window, "setSoftInputMode", "setSoftInputMode", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "invisibleStatusBar", "invisibleStatusBar", new Class[] { String.class });
		windowObject.registerJavaMethod(window, "fullScreen", "fullScreen", new Class[] { String.class });

		try {
			for (Class wClass : Tiny.getWindowEmbedClasses()) {
				Constructor constructor = null;
				Constructor[] constructors = wClass.getDeclaredConstructors();
				// Window embed classes are built with the first declared constructor that takes
				// exactly one parameter.
				for (int i = 0; i < constructors.length; i++) {
					constructor = constructors[i];
					if (constructor.getGenericParameterTypes().length == 1) {
						break;
					}
				}

				constructor.setAccessible(true);

				// The single argument is read from Tiny.frameThreadLocal using the current
				// config's frameIndex.
				Object object = constructor.newInstance(Tiny.frameThreadLocal.get(tinyContext.getTinyConfig().frameIndex));
				TinyLog.d(TAG,tinyContext.getBaseURL()+" get frameIndex:"+ tinyContext.getTinyConfig().frameIndex);
				TinyLog.i(TAG, wClass.getName());

				// Only these three class names get script bindings. Any other window embed class
				// is instantiated and logged but never exposed to scripts.
				if (wClass.getName().equals("cn.valbetor.tiny.frame.script.Page")) {
					// Registered as FramePage, so it does not overwrite the Page constructor
					// created by initPage.
					v8.registerJavaMethod(object, "init", "FramePage", new Class[] { V8Object.class, String[].class });
					V8Object functionObject = v8.getObject("FramePage");
					V8Object prototype = v8.executeObjectScript("FramePage.prototype");
					prototype.registerJavaMethod(object, "present", "present", new Class[] { V8Object.class });
					prototype.registerJavaMethod(object, "dismiss", "dismiss", new Class[] { V8Object.class });
					prototype.registerJavaMethod(object, "openDrawer", "openDrawer", new Class[] { String.class });
					prototype.registerJavaMethod(object, "closeDrawer", "closeDrawer", new Class[] {});
					functionObject.setPrototype(prototype);
					functionObject.release();
					prototype.release();
				}

				if (wClass.getName().equals("cn.valbetor.tiny.frame.script.Tabbar")) {
					v8.registerJavaMethod(object, "init", "Tabbar", new Class[] { V8Object.class, String[].class });
					V8Object functionObject = v8.getObject("Tabbar");
					V8Object prototype = v8.executeObjectScript("Tabbar.prototype");
					prototype.registerJavaMethod(object, "selectIndex", "selectIndex", new Class[] { int.class });
					functionObject.setPrototype(prototype);
					functionObject.release();
					prototype.release();
				}

				if (wClass.getName().equals("cn.valbetor.tiny.frame.script.Navigator")) {
					v8.registerJavaMethod(object, "init", "Navigator", new Class[] { V8Object.class, String[].class });
					V8Object functionObject = v8.getObject("Navigator");
					V8Object prototype = v8.executeObjectScript("Navigator.prototype");
					// Stored on the prototype, so every Navigator instance reads the same
					// navigatorIndex value captured at setup.
					prototype.add("navigatorIndex", tinyContext.getTinyConfig().navigatorIndex);
					TinyLog.d(TAG, "add navigatorIndex:" + tinyContext.getTinyConfig().navigatorIndex);
					prototype.registerJavaMethod(object, "push", "push", new Class[] { V8Object.class, V8Object.class }, true);
					prototype.registerJavaMethod(object, "pop", "pop", new Class[] { V8Object.class, V8Object.class }, true);
					prototype.registerJavaMethod(object, "popToTop", "popToTop", new Class[] { V8Object.class, V8Object.class }, true);
					prototype.registerJavaMethod(object, "popToPage", "popToPage", new Class[] { V8Object.class, V8Object.class }, true);
					prototype.registerJavaMethod(object, "load", "load", new Class[] { V8Object.class, V8Object.class }, true);
					functionObject.setPrototype(prototype);
					functionObject.release();
					prototype.release();

				}
			}

			// These scripts need all three constructors registered above. If any one is missing,
			// the script throws, the catch only logs it, and window.page is never set.
			V8Object functionObject = v8.executeObjectScript("new FramePage();");
			V8Object functionNavigator = v8.executeObjectScript("new Navigator();");
			V8Object functionTabbar = v8.executeObjectScript("new Tabbar();");
			V8Object frame = new V8Object(v8);

			// frame.navigator and page.navigator refer to the same Navigator instance.
			frame.add("navigator", functionNavigator);

			windowObject.add("page", functionObject);
			functionObject.add("navigator", functionNavigator);
			functionObject.add("tabBar", functionTabbar);
			functionObject.add("frame", frame);
			// The handles are released, but the objects stay reachable through window.page.
			functionTabbar.release();
			functionNavigator.release();
			functionObject.release();
			frame.release();
		} catch (Exception e) {
			// Only the exception message is logged; the stack trace is dropped.
			TinyLog.w(TAG, e.getMessage());
		}

		// Released after the try, so the handle is freed whether or not the embed section
		// succeeded.
		windowObject.release();
	}

	/**
	 * Shows the exception text as a toast only when TinyLog.DEBUG is set, and swallows any failure
	 * to show it. It always passes the exception to TinyLog.addLog afterwards. Being static, it
	 * needs the caller to supply the Context.
	 */
	public static void showError(final Exception e, final Context context) {
		if(TinyLog.DEBUG) {
			try {
				UIUtils.showToast(context, e.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		TinyLog.addLog(e, 3);
	}

	/**
	 * Invokes a stored script callback with the global object as receiver. It does nothing when
	 * the runtime is null, released or undefined, when a non-null parameter array is released or
	 * undefined, or when the function is null, released or undefined. A null parameter array is
	 * passed through. Exceptions are printed and reported through showError, Errors are only
	 * printed, and neither reaches the caller.
	 */
	public void call(final V8Function v8Function, final V8Array parameters) {
		try {
			if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {
				if (parameters != null && (parameters.isReleased() || parameters.isUndefined())) {
					return;
				}

				if (v8Function != null && !v8Function.isReleased() && !v8Function.isUndefined()) {
					TinyLog.d(TAG, Thread.currentThread().getName() + ":" + v8Function);
					v8Function.call(v8, parameters);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(e, tinyContext.context);
		} catch (Error e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Stops this Window's intervals and removes its notifications, then drops the runtime
	 * reference so later call and execute requests do nothing. The runtime itself is not released
	 * here. Relies on window having been assigned by initWindow.
	 */
	public void destory() {
		window.clearIntervals();
		window.deleteNotification();
		v8 = null;
	}

	/**
	 * Runs script text in the runtime and returns its result. It returns null when the runtime is
	 * null or released, or when the script fails. A failure is reported twice through showError:
	 * first as a new exception carrying the script text, then as the original exception. Errors
	 * are only printed.
	 */
	public Object execute(final TmlElement element, final String script) {
		Object object = null;
		try {
			if (v8 != null && !v8.isReleased()) {
				TinyLog.d(TAG, Thread.currentThread().getName() + ":" + script);
				object = v8.executeScript(script);
			}
		} catch (Exception e) {
			TinyLog.w(TAG, "js:" + script);

			e.printStackTrace();
			showError(new Exception("js:" + script), tinyContext.context);
			showError(e, tinyContext.context);
		} catch (Error e) {
			e.printStackTrace();
		}
		return object;
	}
}
