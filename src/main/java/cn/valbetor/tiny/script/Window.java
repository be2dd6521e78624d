/*
 * Exposes a script-facing window object that connects a V8 JavaScript runtime to an Android
 * TinyContext, and it registers itself on the default EventBus when constructed. Script calls
 * arrive as public methods. Those that need a device result (camera, photo, video, audio,
 * contacts) request permissions, store twinned V8Function handles in the callbacks map by name,
 * and later onResult looks them up and calls them through the current document's ScriptExecutor.
 * Timers and EventBus notifications wait on Java threads, then post the script call to the context
 * handler before it runs. State shared across calls lives in the callback maps, the timer map, the
 * sound and recorder fields and the static publicKey.
 */
package cn.valbetor.tiny.script;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.TinyPopWindow;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.media.AudioPlayer;
import cn.valbetor.tiny.util.media.AudioRecorder;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ResultListener so that pickers started through context.getTiny() report back into
 * onResult, once setResultListener(this) has been called in the matching permission action.
 */
public class Window implements ResultListener {

    public static final String TAG = "window";
    private TinyContext context;
    private V8 v8;
    /**
     * Script callbacks kept under fixed names: the two keyboard event names from addEventListener,
     * and result/cancel pairs such as "camera"/"camera_c" or "pick_contact"/"pick_contact_error"
     * that onResult reads. The values are twins, so they stay valid after the caller's argument
     * handles are released.
     */
    private HashMap<String, V8Function> callbacks = new HashMap<>();
    /**
     * Maps a timer id (the Timer's hashCode) to its Timer for both setInterval and setTimeout. It
     * is concurrent because setTimeout's task removes its own entry from the timer's background
     * thread while script-side calls use the map elsewhere.
     */
    private ConcurrentHashMap<Integer, Timer> intervalTimers = new ConcurrentHashMap<>();
    /**
     * Handlers registered by addNotification; onMessage looks them up by the incoming message's
     * messageName.
     */
    private HashMap<String, V8Function> notificationCallbacks = new HashMap<>();
    /**
     * Static, so the one value set by setRsaPublickKey is shared by every Window instance and can
     * be read without one.
     */
    public static String publicKey;

    public Window(TinyContext context, V8 v8) {
        this.context = context;
        this.v8 = v8;
        // Registration is what lets onMessage receive Message events; the isRegistered check
        // avoids the exception EventBus raises when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Runs function repeatedly on its own Timer thread: first after delay ms, then with delay ms
     * between runs (fixed-delay scheduling). FunctionTask only posts the call to the document's
     * handler, so the script never runs on the timer thread. The returned id is what clearInterval
     * expects; a timer whose hashCode is 123456 is stored and returned as 123456.
     */
    public int setInterval(V8Function function, long delay) {
        // twin() gives the task its own handle to the same JS function, so the task can still call
        // it after the caller's argument handle is released at the end of this call.
        FunctionTask task = new FunctionTask(context, function.twin());
        Timer timer = new Timer();
        timer.schedule(task, delay, delay);
        int tid = timer.hashCode();
        intervalTimers.put(tid, timer);
        return tid;
    }

    /**
     * Stops and forgets one timer; an unknown id is only logged. cancel ends the Timer thread once
     * any running task finishes, and purge drops the cancelled tasks from its queue.
     */
    public void clearInterval(int tid) {
        TinyLog.i(TAG, "clearInterval:" + tid + " " + intervalTimers.containsKey(tid));
        if (intervalTimers.containsKey(tid)) {
            Timer timer = intervalTimers.get(tid);
            timer.cancel();
            timer.purge();
            intervalTimers.remove(tid);
        }
    }

    /**
     * Cancels every timer created by setInterval or setTimeout. The key set of a ConcurrentHashMap
     * may be changed while it is iterated, so the loop removes entries as it goes, and the final
     * clear empties anything added meanwhile.
     */
    public void clearIntervals() {
        Iterator<Integer> iterator = intervalTimers.keySet().iterator();
        while (iterator.hasNext()) {
            int tid = iterator.next();
            Timer timer = intervalTimers.get(tid);
            timer.cancel();
            timer.purge();
            iterator.remove();
            intervalTimers.remove(tid);
        }
        intervalTimers.clear();
    }

    /**
     * One-shot timer. It is stored in intervalTimers so that clearIntervals also cancels it, but
     * no id is returned. After it fires, its timer is cancelled and its entry removed from the map.
     */
    public void setTimeout(V8Function function, long delay) {
        final FunctionTask task = new FunctionTask(context, function.twin());
        final Timer timer = new Timer();
        final int tid = timer.hashCode();
        intervalTimers.put(tid, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
                // Cancelling after the single run ends the Timer thread, which would otherwise
                // keep waiting for more tasks.
                timer.cancel();
                // The two-argument remove deletes the entry only while the id still maps to this
                // very timer.
                intervalTimers.remove(tid, timer);
            }
        }, delay);
    }

    /**
     * Keyboard events are stored here and fired later by EventCall. Any other event name goes to
     * the owning TinyPopWindow, which is also made draggable. If there is no owner dialog, a
     * non-keyboard listener is ignored. Only the keyboard branch twins the function.
     */
    public void addEventListener(String eventName, V8Function function) {
        if ("openKeyBoard".equals(eventName) || "closeKeyBoard".equals(eventName)) {
            callbacks.put(eventName, function.twin());
        } else {
            if (context.getTiny().getOwnerDialog() != null) {
                TinyPopWindow dialog = (TinyPopWindow) context.getTiny().getOwnerDialog();
                dialog.draggable = true;
                dialog.bindEventCall(eventName, function);
            }
        }
    }

    /**
     * Fires a stored keyboard callback with info as its only argument. An empty type, or a type
     * with no stored callback, returns at once, and nothing runs without a current document and
     * executor. The params array belongs to this object's runtime and is released right after the
     * call.
     */
    public void EventCall(String type, String info) {
        if (TextUtils.isEmpty(type)) {
            return;
        } else if (!callbacks.containsKey(type)) {
            return;
        }
        TmlDocument doc = context.getCurDocument();
        if (doc != null && doc.getScriptExecutor() != null) {
            V8Array params = new V8Array(v8);
            params.push(info);
            doc.getScriptExecutor().call(callbacks.get(type), params);
            params.release();
        }
    }

    /**
     * Keeps a twin under name; a second call with the same name replaces the stored handle.
     * onMessage calls it when a Message with that messageName arrives.
     */
    public void addNotification(String name, V8Function function) {
        TinyLog.i(TAG, "addNotification:" + name + " " + function);
        notificationCallbacks.put(name, function.twin());
    }

    /**
     * Only unregisters from the default EventBus: handlers stay in notificationCallbacks, but
     * onMessage is no longer called.
     */
    public void deleteNotification() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds a type-0 message shaped like the one postNotification sends and asks MessageManager
     * to remove it. A V8Object payload is twinned the same way.
     */
    public void removeNotification(String name, Object object) {
        MessageManager messageManager = MessageManager.getInstance();
        cn.valbetor.tiny.message.Message message = new cn.valbetor.tiny.message.Message();
        message.messageType = 0;
        message.messageName = name;
        if (object instanceof V8Object) {
            message.message = ((V8Object) object).twin();
        } else {
            message.message = object;
        }
        messageManager.removeMessage(message);
    }

    /**
     * Sends a named payload through MessageManager after making sure it is started. V8Object
     * payloads are twinned, because the message outlives this call and the caller's handle; other
     * values such as strings or numbers go in unchanged.
     */
    public void postNotification(String name, Object object) {
        TinyLog.i(TAG, "postNotification:" + name + " " + object);
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.start();
        cn.valbetor.tiny.message.Message message = new cn.valbetor.tiny.message.Message();
        message.messageType = 0;
        message.messageName = name;
        if (object instanceof V8Object) {
            message.message = ((V8Object) object).twin();
        } else {
            message.message = object;
        }
        messageManager.sendMessage(message);
    }

    /**
     * EventBus delivers this on the main thread. Messages with no registered handler are ignored.
     * If the context is an Activity that is finishing, the message is released and dropped.
     * Otherwise the script call is posted to the context handler, and the payload is rebuilt in
     * this runtime before the handler runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final cn.valbetor.tiny.message.Message message) {
        if (notificationCallbacks.containsKey(message.messageName)) {
            if (context.context instanceof Activity) {
                if (((Activity) context.context).isFinishing()) {
                    message.release();
                    return;
                }
            }
            TmlDocument doc = context.getCurDocument();
            if (doc != null && doc.getScriptExecutor() != null) {
                context.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The runtime may have been released between posting and running, so this
                        // check comes before any V8 handle is created.
                        if (v8 == null || v8.isReleased() || v8.isUndefined()) {
                            return;
                        }
                        TinyLog.i(TAG, "onMessage:" + message.messageName + " ,thread:" + Thread.currentThread().getName() + " " + context.getBaseURL());
                        V8Array params = new V8Array(v8);
                        Object inparams = message.message;
                        // V8 payloads are deep-copied rather than passed through: arrays and
                        // objects are rebuilt with getArrayChildren/getObjectChildren, and every
                        // other non-null value becomes its string. A payload {count: 3, tags:
                        // ["a", 2]} reaches the handler as {count: "3", tags: ["a", "2"]}. A
                        // payload already released leaves params empty.
                        if (inparams instanceof V8Object) {
                            V8Object object = (V8Object) inparams;
                            if (!object.isReleased()) {
                                // V8Array is a subclass of V8Object, so the array test has to come
                                // before the object test.
                                if (inparams instanceof V8Array) {
                                    V8Array array = (V8Array) inparams;
                                    V8Array array2 = new V8Array(v8);
                                    for (int i = 0; i < array.length(); i++) {
                                        Object val = array.get(i);
                                        if (val instanceof V8Array) {
                                            V8Array child = getArrayChildren(v8, (V8Array) val);
                                            array2.push(child);
                                            // After the copy is stored in array2 the local handle
                                            // is released; the value itself stays in the JS array.
                                            child.release();
                                        } else if (val instanceof V8Object) {
                                            V8Object child = getObjectChildren(v8, (V8Object) val);
                                            array2.push(child);
                                            child.release();
                                        } else {
                                            // Null elements are skipped, so the elements after
                                            // them move down one index in the copy.
                                            if (val != null) {
                                                array2.push(val.toString());
                                            }
                                        }
                                    }
                                    params.push(array2);
                                    array2.release();
                                } else if (inparams instanceof V8Object) {
                                    V8Object obj = new V8Object(v8);
                                    if (!object.isReleased() && !object.isUndefined()) {
                                        String[] keys = object.getKeys();
                                        for (String key : keys) {
                                            Object val = object.get(key);
                                            if (val instanceof V8Array) {
                                                V8Array child = getArrayChildren(v8, (V8Array) val);
                                                obj.add(key, child);
                                                child.release();
                                            } else if (val instanceof V8Object) {
                                                V8Object child = getObjectChildren(v8, (V8Object) val);
                                                obj.add(key, child);
                                                child.release();
                                            } else {
                                                if (val != null) {
                                                    obj.add(key, val.toString());
                                                }
                                            }
                                        }
                                        params.push(obj);
                                        obj.release();
                                    }
                                }
                            }
                        } else {
                            // A non-V8 payload, such as a Java string, is passed as one string
                            // argument; a null payload gives the handler no arguments.
                            if (inparams != null) {
                                params.push(inparams.toString());
                            }
                        }
                        if (context != null && context.getCurDocument() != null) {
                            ScriptExecutor script = context.getCurDocument().getScriptExecutor();
                            if (script != null) {
                                script.call(notificationCallbacks.get(message.messageName), params);
                                params.release();//调该方法必须一定要手动释放内存。
                            }
                        }
                    }
                });
            }
        }
    }

    public void lock() {
        context.lockProgress();
    }

    public void unlock() {
        context.unlockProgress();
    }

    /**
     * Opens url in the context with no size; a malformed URI is only printed and the call does
     * nothing.
     */
    public void open(String url) {
        try {
            TinyLog.i(TAG, "open:" + url);
            context.open(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url 地址
     * @param width 宽
     * @param height 高
     */
    public void open(String url,int width,int height){
        try {
            // Both true flags mark the sizes as absolute pixels, which is what the percentage
            // overloads pass when no % is given.
            context.open(new URI(url),width,height,true,true);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 参数宽高带%为百分比,否则为像素
     * @param url 地址
     * @param width 宽
     * @param height 高
     * @param style 样式参数
     */
    public void open(String url,Object width,Object height,Object... style){
        // Each size is parsed from its toString. With a % suffix the number is a percentage of the
        // visible window frame and its flag becomes false; otherwise it is a pixel count and the
        // flag stays true. Any parse or URI error is caught and only printed.
        try {
            Rect outRect = new Rect();
            context.getRootPanel().getWindowVisibleDisplayFrame(outRect);
            float w;
            float h;
            boolean b1=true,b2=true;
            // Only the presence of % is tested, but the last character is the one cut off, so the
            // sign has to be at the end for parseFloat to succeed.
            if(width.toString().indexOf("%")!=-1)
            {
                // For width "50%" and a visible frame 1080 px wide: 50 / 100 * 1080 = 540, passed
                // as (int) 540 with b1 false. For 33.3% of 1080 the result is 359.64, truncated to
                // 359. A width of 320 or "320" gives 320 with b1 true.
                w=Float.parseFloat(width.toString().substring(0,width.toString().length()-1))/100*outRect.width();
                b1=false;
            }else{
                w=Float.parseFloat(width.toString());
            }
            if(height.toString().indexOf("%")!=-1)
            {
                h=Float.parseFloat(height.toString().substring(0,height.toString().length()-1))/100*outRect.height();
                b2=false;
            }else{
                h=Float.parseFloat(height.toString());
            }
            // The style varargs are handed to the context unchanged.
            context.open(new URI(url),(int)w,(int)h,b1,b2,style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 参数宽高带%为百分比,默认为像素
     * @param url
     * @param width
     * @param height
     */
    public void open(String url,String width,String height){
        // Same parsing as the Object overload, but for string sizes and with no style arguments; a
        // height of "100%" on a frame 1920 px tall gives 1920 with b2 false.
        try {
            Rect outRect=new Rect();
            context.getRootPanel().getWindowVisibleDisplayFrame(outRect);
            float w;
            float h;
            boolean b1=true,b2=true;
            if(width.indexOf("%")!=-1) {
                w = Float.parseFloat(width.substring(0, width.length()-1)) / 100 * outRect.width();
                b1=false;
            }
            else{
                w=Float.parseFloat(width);
            }
            if(height.indexOf("%")!=-1){
                h = Float.parseFloat(height.substring(0, height.length()-1)) / 100 * outRect.height();
                b2=false;
            }
            else{
                h=Float.parseFloat(height);
            }
            context.open(new URI(url),(int)w,(int)h,b1,b2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into "null" instead of failing.
     */
    public void info(Object val) {
        context.info(String.valueOf(val));
    }

    /**
     * Any exception from the context's dialog is printed and swallowed, so a script never sees an
     * error from alert; confirm below does the same.
     */
    public void alert(Object msg, V8Function... functions) {
        try {
            context.alert(msg, functions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confirm(Object msg, V8Function function) {
        try {
            context.confirm(msg, function);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String assign(String url) {
        String result = "1";
        String errorMsg;
        if (url.startsWith("app://")) {
            try {
                String packName = url.replace("app://", "");
                Intent intent = context.context.getPackageManager().getLaunchIntentForPackage(packName);
                context.context.startActivity(intent);
                return "0";
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = e.getClass().getName() + ":没有安装";
            }
        } else {
            if (url.startsWith("setting://permission")) {
                context.setPermission(null);
                return "0";
            }
            try {
                context.open(new URI(url));
                return "0";
            } catch (URISyntaxException e) {
                e.printStackTrace();
                errorMsg = e.getClass().getName();
            }
        }
        TinyLog.e(TAG, errorMsg);
        return result;
    }

    public void back() {
        context.getTiny().back("");
    }

    public void close() {
        context.close();
    }

    /**
     * Only the first vararg is used; with no values an empty string is passed, the same as back().
     */
    public void back(String... val) {
        String ctx = "";
        if (val.length > 0) {
            ctx = val[0];
        }
        context.getTiny().back(ctx);
    }

    /**
     * A null value becomes an empty string and anything else is passed by its toString, so the
     * number 12345 reaches phone as "12345".
     */
    public void tel(Object val) {
        String tel = "";
        if (val != null) {
            tel = val.toString();
        }
        context.getTiny().phone(tel);
    }

    /**
     * Returns at once unless options and both callbacks are given. Twins are taken before the
     * permission request because its action may run after this call returns and the argument
     * handles are released. When the action runs, this Window becomes the result listener, the
     * camera starts with the options, and the callbacks are stored under "camera" and "camera_c"
     * for onResult.
     */
    public void camera(V8Object object, final V8Function resultCallBack, final V8Function cancelCallBack) {

        if (object == null || resultCallBack == null || cancelCallBack == null) {
            return;
        }
        final V8Object options = object.twin();
        final V8Function callBack = resultCallBack.twin();
        final V8Function _c = cancelCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                context.getTiny().setResultListener(Window.this);

                if (options != null) {
                    context.getTiny().camera(options);
                    options.release();
                } else {
                    context.getTiny().camera(null);
                }
                // The map gets twins of its own, so releasing the local handles right after leaves
                // the stored callbacks usable.
                callbacks.put("camera", callBack.twin());
                callbacks.put("camera_c", _c.twin());
                callBack.release();
                _c.release();
            }
        }, _c, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Same flow as camera, for picking images: the callbacks are stored under "photo" and
     * "photo_c", and only the storage permissions are requested.
     */
    public void photo(V8Object object, final V8Function resultCallBack, final V8Function cancelCallBack) {
        if (object == null || resultCallBack == null || cancelCallBack == null) {
            return;
        }
        final V8Object options = object.twin();
        final V8Function callBack = resultCallBack.twin();
        final V8Function _c = cancelCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                context.getTiny().setResultListener(Window.this);
                if (options != null) {
                    context.getTiny().photo(options);
                    options.release();
                } else {
                    context.getTiny().photo(null);
                }
                callbacks.put("photo", callBack.twin());
                callbacks.put("photo_c", _c.twin());
                callBack.release();
                _c.release();
            }
        }, _c, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Same flow for recording video; the callbacks are stored under "video" and "video_c" and read
     * by onResult for request code 1007.
     */
    public void video(V8Object object, final V8Function resultCallBack, final V8Function cancelCallBack) {
        if (object == null || resultCallBack == null || cancelCallBack == null) {
            return;
        }
        final V8Object options = object.twin();
        final V8Function callBack = resultCallBack.twin();
        final V8Function _c = cancelCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                context.getTiny().setResultListener(Window.this);
                if (options != null) {
                    context.getTiny().recordVideo(options);
                    options.release();
                } else {
                    context.getTiny().recordVideo(null);
                }
                callbacks.put("video", callBack.twin());
                callbacks.put("video_c", _c.twin());
                callBack.release();
                _c.release();
            }
        }, _c, "android.permission.RECORD_AUDIO");
    }

    /**
     * Same flow for recording audio; the callbacks are stored under "audio" and "audio_c" and read
     * by onResult for request code 1006.
     */
    public void audio(V8Object object, final V8Function resultCallBack, final V8Function cancelCallBack) {
        if (object == null || resultCallBack == null || cancelCallBack == null) {
            return;
        }
        final V8Object options = object.twin();
        final V8Function callBack = resultCallBack.twin();
        final V8Function _c = cancelCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                context.getTiny().setResultListener(Window.this);
                if (options != null && options instanceof V8Object) {
                    context.getTiny().recordAudio(options);
                    options.release();
                } else {
                    context.getTiny().recordAudio(null);
                }
                callbacks.put("audio", callBack.twin());
                callbacks.put("audio_c", _c.twin());
                callBack.release();
                _c.release();
            }
        }, _c, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void copyToPasteboard(String value) {
        context.getTiny().copyToPasteboard(value);
    }

    //收到错误信息或者调用成功时会调用此方法
    @Override
    public void onResult(final int requestCode, int resultCode, final Object data) {
        TinyLog.i(TAG, requestCode + " " + resultCode);
        // Each request code selects one pair of stored callbacks: 1000 and 1002 use
        // "camera"/"camera_c", 1001 and 1003 use "photo"/"photo_c", 1007 video, 1006 audio and
        // 1005 the contact pair. RESULT_OK calls the result callback with data; any other result
        // code calls the cancel callback with no arguments. For codes other than 1005, nothing
        // runs without a current document and executor or without the stored callback.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("camera") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);
                        // Camera results reach the script as one argument, the string form of
                        // data.
                        params.push(data.toString());
                        doc.getScriptExecutor().call(callbacks.get("camera"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("camera_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("camera_c"), null);
                    }
                }
            }
        }
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("photo") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);
                        // Photo results are either a single String or a List; a List becomes one
                        // JS array argument. Data of any other type gives a call with no
                        // arguments.
                        if (data instanceof String) {
                            params.push(data.toString());
                        }
                        if (data instanceof List) {
                            List list = (List) data;
                            params.push(V8ObjectUtils.toV8Array(v8, list));
                        }
                        doc.getScriptExecutor().call(callbacks.get("photo"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("photo_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("photo_c"), null);
                    }
                }
            }
        }
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("camera") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);

                        params.push(data.toString());

                        doc.getScriptExecutor().call(callbacks.get("camera"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("camera_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("camera_c"), null);
                    }
                }
            }
        }
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("photo") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);
                        if (data instanceof String) {
                            params.push(data.toString());
                        }
                        if (data instanceof List) {
                            List list = (List) data;
                            params.push(V8ObjectUtils.toV8Array(v8, list));
                        }
                        doc.getScriptExecutor().call(callbacks.get("photo"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("photo_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("photo_c"), null);
                    }
                }
            }
        }

        if (requestCode == 1007) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("video") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);
                        params.push(data.toString());
                        doc.getScriptExecutor().call(callbacks.get("video"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("video_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("video_c"), null);
                    }
                }
            }
        }
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("audio") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        V8Array params = new V8Array(v8);
                        params.push(data.toString());
                        doc.getScriptExecutor().call(callbacks.get("audio"), params);
                        params.release();
                    }
                }
            } else {
                if (callbacks.get("audio_c") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        doc.getScriptExecutor().call(callbacks.get("audio_c"), null);
                    }
                }
            }
        }
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                if (callbacks.get("pick_contact") != null) {
                    TmlDocument doc = context.getCurDocument();
                    if (doc != null && doc.getScriptExecutor() != null) {
                        Uri contactData = ((Intent) data).getData();
                        V8Object contactObject = null;
                        try {
                            // Only the first row of the returned cursor is read. A context that is
                            // not an Activity makes the cast throw, and the catch then leads to
                            // the error callback.
                            Cursor c = ((Activity) context.context).managedQuery(contactData, null, null, null, null);
                            c.moveToFirst();
                            String name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                            V8Array phone = getContactPhone(c);

                            contactObject = new V8Object(v8);
                            contactObject.add("id", id);
                            contactObject.add("name", name);
                            contactObject.add("mobile", phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block always answers the script. If any step above
                            // failed, contactObject is still null and "pick_contact_error" gets a
                            // fixed message string; otherwise "pick_contact" gets {id, name,
                            // mobile}.
                            V8Array params = new V8Array(v8);
                            if (contactObject == null) {
                                String errorMsg = "未知错误";
                                params.push(errorMsg);
                                doc.getScriptExecutor().call(callbacks.get("pick_contact_error"), params);
                            } else {
                                params.push(contactObject);
                                doc.getScriptExecutor().call(callbacks.get("pick_contact"), params);
                                contactObject.release();
                            }
                            params.release();
                        }
                    }
                }
            } else {
                // Any result other than RESULT_OK sends a different fixed message string to
                // "pick_contact_error".
                TmlDocument doc = context.getCurDocument();
                if (doc != null && doc.getScriptExecutor() != null) {
                    V8Array params = new V8Array(v8);
                    String errorMsg = "取消";
                    params.push(errorMsg);
                    doc.getScriptExecutor().call(callbacks.get("pick_contact_error"), params);
                    params.release();
                }
            }
        }
    }

    /**
     * Returns the phone numbers of the contact at the cursor's current row as a JS array, empty
     * when HAS_PHONE_NUMBER is 0. A second query on the phone table selects rows by CONTACT_ID,
     * and numbers whose TYPE is 0 are left out; rows typed 2 and 0 give a one-element array.
     */
    private V8Array getContactPhone(final Cursor cursor) {
        int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        V8Array phone = new V8Array(v8);
        if (phoneCount > 0) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = ((Activity) context.context).getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            if (phones.moveToFirst()) {
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones.getInt(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneNumber = phones.getString(index);
                    if (typeindex != 0) {
                        phone.push(phoneNumber);
                    }
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return phone;
    }

    /**
     * Asks Tiny to pick a contact once READ_CONTACTS is granted; onResult handles request code
     * 1005 and answers through "pick_contact" or "pick_contact_error".
     */
    public void contact(final V8Function resultCallBack, final V8Function cancelCallBack) {
        if (resultCallBack == null || cancelCallBack == null) {
            return;
        }
        final V8Function callBack = resultCallBack.twin();
        final V8Function _c = cancelCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                context.getTiny().setResultListener(Window.this);
                context.getTiny().pickContact();
                callbacks.put("pick_contact", callBack.twin());
                callbacks.put("pick_contact_error", _c.twin());
                callBack.release();
                _c.release();
            }
        }, _c, "android.permission.READ_CONTACTS");
    }

    /**
     * Each recording goes to a new file named from the current time: at 1234567 ms the path is
     * <external cache>/tiny/record1234567.amr, and mkdirs creates the tiny folder the first time.
     * The recorder field holds only the latest recorder, which stopRecording uses.
     */
    public void beginRecording(V8Object options) {
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                File file = new File(context.context.getExternalCacheDir(), "tiny");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = java.lang.System.currentTimeMillis() + "";
                String path = file.getAbsolutePath() + "/record" + fileName + ".amr";
                recorder = new AudioRecorder(path);
                recorder.start();
            }

        }, null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private AudioRecorder recorder;

    /**
     * Must follow beginRecording, since it stops the recorder that method stored. The callback is
     * invoked directly on the runtime rather than through the ScriptExecutor, with the recorded
     * file's path as its one argument, and is skipped if the runtime is already released.
     */
    public void stopRecording(final V8Function resultCallBack) {
        recorder.stop();
        if (v8 != null && !v8.isReleased()) {
            V8Array params = new V8Array(v8);
            params.push(recorder.getOutputFile());
            resultCallBack.call(v8, params);
            params.release();
        }
    }

    private AudioPlayer player;

    public void playAudio(V8Object object, final V8Function resultCallBack) {
        if (object == null || resultCallBack == null) {
            return;
        }
        final V8Object options = object.twin();
        final V8Function callBack = resultCallBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                String loop = "";
                String url = "";
                String packName = context.getTiny().getContext().getPackageName();
                boolean isAssets = true;
                if (options != null) {
                    if (options.contains("loop")) {
                        loop = options.getString("loop");
                    }
                    url = options.getString("url");
                    int index = url.indexOf("file:///");
                    if (index > -1) {
                        url = url.substring(index + ("file:///").length());
                    }
                    if (options.contains("isRecord") && options.getBoolean("isRecord")) {
                        isAssets = false;
                    }
                }
                if (isAssets) {
                    try {
                        // The SoundPool and its maps are created on the first asset play and
                        // reused afterwards, so stopAudio can reach the looping stream later. The
                        // pool allows 2 streams at once.
                        if (soundStreamMap == null) {
                            soundStreamMap = new HashMap<Integer, Integer>();
                        }
                        if (sparseArray == null) {
                            sparseArray = new SparseIntArray();
                        }
                        if (soundPool == null) {
                            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
                        }
                        // The context is created for this app's own package, so openFd reads this
                        // app's assets. An asset that cannot be opened as a file descriptor, such
                        // as a compressed one, throws IOException, which is printed.
                        Context otherContext = context.getTiny().getContext().createPackageContext(packName, Context.CONTEXT_IGNORE_SECURITY);
                        AssetFileDescriptor afd = otherContext.getAssets().openFd(url);
                        // Each call loads the asset again and keeps the new sound id under key 1,
                        // replacing the previous one.
                        sparseArray.put(1, soundPool.load(afd, 1));
                        // SoundPool.load returns before the sample is decoded; the 200 ms sleep
                        // gives it time to be ready before play below.
                        Thread.sleep(200);
                        // The sound loops with -1 when loop is "true", and otherwise plays once.
                        // Any earlier looping stream is stopped first, so at most one stream is
                        // tracked under key 1. The success callback is called in either case.
                        if (loop.equals("true")) {
                            if (soundStreamMap.size() > 0) {
                                soundPool.stop(soundStreamMap.get(1));
                                soundStreamMap.clear();
                            }
                            int streamId = soundPool.play(sparseArray.get(1), 20, 20, 1, -1, 1);
                            soundStreamMap.put(1, streamId);
                        } else {
                            soundPool.play(sparseArray.get(1), 20, 20, 1, 0, 1);
                        }
                        // The callback receives resultData, a fixed string, as soon as play
                        // starts; it does not wait for the sound to end.
                        V8Array params = new V8Array(v8);
                        params.push(resultData);
                        callBack.call(v8, params);
                        params.release();
                        callBack.release();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This callback gets a twin of its own because the player's end listener calls
                    // it later, after this action has returned; when playback ends it receives a
                    // fixed message string.
                    final V8Function __callBack = callBack.twin();
                    player = new AudioPlayer(url);
                    player.start();
                    player.setListener(new AudioPlayer.PlayEndListener() {
                        @Override
                        public void onPlayEnd() {
                            V8Array params = new V8Array(v8);
                            params.push("播放结束");
                            __callBack.call(v8, params);
                            params.release();
                        }
                    });
                }

            }
        }, callBack, "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * SoundPool state shared by playAudio and stopAudio: soundStreamMap holds at most the looping
     * stream id under key 1, and sparseArray the last loaded sound id under key 1.
     */
    HashMap<Integer, Integer> soundStreamMap = null;
    SparseIntArray sparseArray = null;
    SoundPool soundPool = null;
    /**
     * Fixed string passed to the playAudio callback on the SoundPool path.
     */
    String resultData = "播放声音";

    /**
     * Stops only a looping stream started by playAudio; one-shot sounds are not tracked and play
     * to the end. Before any sound has looped, the map is null or empty and nothing happens.
     */
    public void stopAudio() {
        if (soundStreamMap != null && soundStreamMap.size() > 0) {
            soundPool.stop(soundStreamMap.get(1));
            soundStreamMap.clear();
        }
    }

    //高德地图坐标系转百度坐标系
    private double[] gaoDeToBaidu(double x, double y) {
        // Takes (x, y) as a point, finds its polar radius z and angle theta, nudges each by a
        // small sine or cosine term scaled by X_PI, converts back and adds fixed offsets.
        // mapNavigation passes longitude as x and latitude as y, and reads [0] as longitude and
        // [1] as latitude.
        double[] xyPoint = new double[2];
        double X_PI = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        xyPoint[0] = z * Math.cos(theta) + 0.0065;
        xyPoint[1] = z * Math.sin(theta) + 0.006;
        return xyPoint;
    }

    //百度坐标系转高德坐标系
    private double[] bdToGaoDe(double y, double x) {
        // Runs gaoDeToBaidu's steps backwards: the offsets are subtracted first, then the radius
        // and angle corrections. The parameters come in the order (y, x).
        double[] xyPoint = new double[2];
        double X_PI = Math.PI * 3000.0 / 180.0;
        x = x - 0.0065;
        y = y - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        xyPoint[0] = z * Math.cos(theta);
        xyPoint[1] = z * Math.sin(theta);
        return xyPoint;
    }

    /**
     * Picks the first of three fixed map package names that isInstallPackage finds, in the order
     * listed, and starts navigation to (lat, lon) with title. If none is found, a generic geo: URI
     * is sent to whatever app handles ACTION_VIEW.
     */
    public void mapNavigation(final String lat, final String lon, final String title) {
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                boolean isAutoAPK = isInstallPackage("com.autonavi.minimap");
                boolean isBaiduAPK = isInstallPackage("com.baidu.BaiduMap");
                boolean isGoogleAPK = isInstallPackage("com.google.android.apps.maps");

                if (isAutoAPK) {
                    try {
                        String packageName = context.context.getPackageName();
                        PackageManager packageManager = context.context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
                        String str = "androidamap://viewMap?sourceApplication=" + context.context.getPackageManager().getApplicationLabel(applicationInfo);
                        // Coordinates go through Double.parseDouble, so a non-numeric lat or lon
                        // throws and the catch only prints it. The title is URI-encoded; the app
                        // label is inserted unchanged.
                        Intent intent = Intent.getIntent(str + "&poiname=" + Uri.encode(title) + "&lat=" + Double.parseDouble(lat) + "&lon=" + Double.parseDouble(lon) + "&dev=" + 0);
                        context.getTiny().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isBaiduAPK) {
                    try {
                        //高德坐标系转换百度坐标系
                        //先将传进来的高德坐标系的的经纬度赋值给变量
                        double f_lat = Double.parseDouble(lat);
                        double f_lon = Double.parseDouble(lon);
                        //其次，把获取到的f_lat与f_lon赋值给gaoDeToBaidu（）方法
                        double[] b = gaoDeToBaidu(f_lon, f_lat);
                        // The converted array is [longitude, latitude], so index 1 becomes the
                        // latitude and index 0 the longitude in the destination.
                        String Baidulat = String.valueOf(b[1]);
                        String Baidulon = String.valueOf(b[0]);

                        // Intent.getIntent parses the intent: URI form, where the part after #
                        // names the scheme and the target package.
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "origin=我的位置" +
                                "&destination=latlng:" + Baidulat + "," + Baidulon + "|name:" + Uri.encode(title) +
                                "&referer=Autohome|GasStation" +
                                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        context.getTiny().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isGoogleAPK) {
                    try {
                        // This branch uses lat and lon exactly as given, without parsing or
                        // converting them.
                        Uri uri = Uri.parse("google.navigation:q=" + lat + "," + lon);
                        Intent its = new Intent(Intent.ACTION_VIEW, uri);
                        its.setPackage("com.google.android.apps.maps");
                        context.getTiny().startActivity(its);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The title is appended after "?" without encoding, e.g. geo:30.5,114.3?Home.
                    Uri uri = Uri.parse("geo:" + lat + "," + lon + "?" + title);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    context.getTiny().startActivity(intent);
                }
            }
        }, null, "android.permission.ACCESS_FINE_LOCATION");//权限

    }

    /**
     * A package counts as installed when its directory under /data/data exists; no PackageManager
     * lookup is made.
     */
    private static boolean isInstallPackage(String packageName) {
        boolean isInstallPackage = false;
        File file = new File("/data/data/" + packageName);
        if (file.exists()) {
            isInstallPackage = true;
        }
        return isInstallPackage;
    }

    /**
     * Reads every contact once READ_CONTACTS is granted and passes them to callBack as one array.
     * Nothing happens if there is no current document at that moment. The twin is released right
     * after readAllContact, which takes its own twin first so the callback survives until the
     * background read ends.
     */
    public void allContact(V8Function callBack) {
        if (callBack == null) {
            return;
        }
        final V8Function twinSuccess = callBack.twin();
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (context.getCurDocument() == null) {
                    return;
                }
                readAllContact(twinSuccess);
                twinSuccess.release();
            }
        }, null, "android.permission.READ_CONTACTS");


    }

    /**
     * Reads contacts on a new thread and builds plain Java maps there. V8 values are created only
     * in the runnable posted to the context handler, since a V8 runtime is bound to one thread at
     * a time. The callback receives an array of {id, name, VersionSign, mobile[]}.
     */
    private void readAllContact(V8Function twin) {
        V8Function success = twin.twin();

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<HashMap<String, Object>> contacts = new ArrayList<>();
                ContentResolver cr = context.context.getContentResolver();
                Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                // A null or empty cursor leaves contacts empty, and the callback still runs with
                // an empty array.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        HashMap<String, Object> contact = new HashMap<>();
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        contact.put("id", contactId != null ? contactId : "");
                        contact.put("name", name != null ? name : "");
                        // The hash input starts with the name and gets each phone number appended.
                        // "" + name gives "null" for a missing name, while the stored name falls
                        // back to "". For a contact "Ann" with numbers 555 and 777 the input is
                        // "Ann555777".
                        String md5 = "" + name;
                        //获取联系人电话号码，可能为多个
                        String rowId = "";
                        // Only the first raw contact of each contact is used, and its phone
                        // numbers are looked up by that raw contact's id. rowId stays "" when no
                        // raw contact is found.
                        Cursor rawContactCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                                null, ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        if (rawContactCursor != null) {
                            if (rawContactCursor.moveToFirst()) {
                                rowId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            }
                            rawContactCursor.close();
                        }
                        ArrayList<String> phones = new ArrayList<String>();
                        // HAS_PHONE_NUMBER is read as a string and parsed; values above 0 lead to
                        // the phone query.
                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
                                    new String[]{rowId}, null);
                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                                    phones.add(phoneNumber);
                                    md5 = md5 + phoneNumber;
                                }
                                phoneCursor.close();
                            }
                        }
                        contact.put("mobile", phones);
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("MD5");
                            // The MD5 digest is 16 bytes, written as 32 lowercase hex digits: each
                            // byte is masked to 0–255 and padded to two digits, so byte -1 becomes
                            // "ff" and byte 10 becomes "0a". Equal names with the same number
                            // sequence give equal VersionSign values.
                            byte[] result = digest.digest(md5.getBytes());
                            //把字节数组转换成字符串
                            StringBuilder sb = new StringBuilder();
                            for (byte b : result) {
                                //与运算
                                int number = b & 0xff;
                                String str = Integer.toHexString(number);
                                sb.append(str.length() == 1 ? "0" + str : str);

                            }
                            String VersionSign = sb.toString();
                            if(VersionSign==null){
                                VersionSign="";
                            }
                            contact.put("VersionSign", VersionSign);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        contacts.add(contact);
                    }
                    cursor.close();
                }

                context.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the runtime was released while the thread ran, nothing is built and
                        // the callback is not called.
                        if (v8 != null && !v8.isReleased()) {
                            V8Array pcontacts = new V8Array(v8);
                            for (int i = 0; i < contacts.size(); i++) {
                                V8Object contact = new V8Object(v8);
                                HashMap<String, Object> hashMap = contacts.get(i);
                                String id = hashMap.containsKey("id") ? hashMap.get("id").toString() : "";
                                String name = hashMap.containsKey("name") ? hashMap.get("name").toString() : "";
                                String VersionSign = hashMap.containsKey("VersionSign") ? hashMap.get("VersionSign").toString() : "";
                                contact.add("id", id);
                                contact.add("name", name);
                                contact.add("VersionSign", VersionSign);
                                V8Array phones = new V8Array(v8);
                                ArrayList<String> arrayList = (ArrayList<String>) hashMap.get("mobile");
                                for (int j = 0; j < arrayList.size(); j++) {
                                    phones.push(arrayList.get(j) != null ? arrayList.get(j).toString() : "");
                                }
                                contact.add("mobile", phones);
                                pcontacts.push(contact);
                            }
                            V8Array params = new V8Array(v8);
                            params.push(pcontacts);
                            if (context != null && context.getCurDocument() != null && context.getCurDocument().getScriptExecutor() != null) {
                                context.getCurDocument().getScriptExecutor().call(success, params);

                            }
                            // Releases the twin taken at the start of readAllContact, after the
                            // call has run.
                            if (!success.isReleased() && !success.isUndefined()) {
                                success.release();
                            }
                            pcontacts.release();
                            params.release();
                        }


                    }
                });
            }
        }).start();
    }

    /**
     * 设置 RSA 公钥
     */
    public void setRsaPublickKey(String key) {
        publicKey = key;
    }

    /**
     * 是否设置支持全屏
     */
    public void fullScreen(String var) {
        // Only "true" turns full screen on; any other value, null included, turns it off. Below
        // KitKat window flags are used. From KitKat the decor view's system UI flags are OR-ed in
        // or masked out, keeping its other bits. The status bar then becomes transparent (Lollipop
        // and up) or translucent (KitKat), and on the way back black or no longer translucent. The
        // context must be an Activity.
        Activity activity = (Activity) context.context;
        android.view.Window window = activity.getWindow();
        View decorView;
        int option;
        if (var != null && var.equals("true")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                decorView = window.getDecorView();
                option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(option);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    WindowManager.LayoutParams winParams = window.getAttributes();
                    int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    winParams.flags |= bit;
                    window.setAttributes(winParams);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                decorView = window.getDecorView();
                option = decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                decorView.setSystemUiVisibility(option);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.BLACK);
                } else {
                    WindowManager.LayoutParams winParams = window.getAttributes();
                    int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    winParams.flags &= ~bit;
                    window.setAttributes(winParams);
                }
            }
        }
    }

    /**
     * 伪全屏状态栏颜色覆盖
     */
    public void setStatusBar(V8Object object) {
        // Needs a backgroundColor entry, otherwise returns. Color.parseColor accepts forms such as
        // "#RRGGBB" or "#AARRGGBB"; a color it cannot parse throws IllegalArgumentException, which
        // the catch prints.
        if (object == null || !object.contains("backgroundColor")) {
            return;
        }
        try {
            Activity activity = (Activity) context.context;
            android.view.Window window = activity.getWindow();
            String color = object.getString("backgroundColor");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(color));
            } else {
                // Before Lollipop the status bar is made translucent and a colored View is laid
                // over the top of the decor view. Its height comes from px2dip(20): with density
                // 3.0 that is 20 / 3 = 6.67, cast to 6 and used as a pixel height. Each call adds
                // another such view.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View statusBarView = new View(window.getContext());
                int statusBarHeight = (int) px2dip(context.context, 20);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                params.gravity = Gravity.TOP;
                statusBarView.setLayoutParams(params);
                statusBarView.setBackgroundColor(Color.parseColor(color));
                decorView.addView(statusBarView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否隐藏状态栏
     */
    public void invisibleStatusBar(String var) {
        // Only "true" and "false" do anything; null or any other string leaves the window
        // unchanged.
        if (var != null) {
            if (var.equals("true")) {
                WindowManager.LayoutParams attrs = ((Activity) context.context).getWindow().getAttributes();
                int bit = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= bit;
                ((Activity) context.context).getWindow().setAttributes(attrs);
            } else if (var.equals("false")) {
                WindowManager.LayoutParams attrs = ((Activity) context.context).getWindow().getAttributes();
                int bit = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // In the setFlags call after this, only the bits in the mask
                // (FLAG_LAYOUT_INSET_DECOR) are written. FLAG_LAYOUT_IN_SCREEN shares no bit with
                // that mask, so the net effect is that FLAG_LAYOUT_INSET_DECOR is cleared.
                attrs.flags &= (~bit);
                ((Activity) context.context).getWindow().setAttributes(attrs);
                ((Activity) context.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            }
        }
    }

    /**
     * 设置内容布局与软键盘的关系
     */
    public void setSoftInputMode(String mode) {
        // null is ignored. "adjustResize" resizes the content for the soft keyboard and makes the
        // root view fit system windows; any other string selects adjustPan and turns fitting off.
        // Setting the decor view's current system UI flags again reapplies them after the root
        // view has changed.
        if (mode != null) {
            android.view.Window window = ((Activity) context.context).getWindow();
            if (mode.equals("adjustResize")) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                ViewGroup rootView = (ViewGroup) context.getRootView();
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
                int options = window.getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(options);
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                ViewGroup rootView = (ViewGroup) context.getRootView();
                rootView.setFitsSystemWindows(false);
                rootView.setClipToPadding(false);
            }
        }

    }

    /**
     * Divides by the display density: 48 px at density 2.0 gives 24.0, and at density 1.0 the
     * value is unchanged.
     */
    private float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * Looks up key in the TinyLanguage.langs table for one language, returning null when the
     * table, the language or the key is missing. Without an explicit language the stored
     * "sys_lang" is used, and only the first extra argument counts. With langs {"en": {"ok":
     * "OK"}} and sys_lang "en", lang("ok") returns "OK" and lang("ok", "fr") returns null.
     */
    public Object lang(Object key, Object... langs) {
        Object result = null;
        String lang = null;
        if (TinyLanguage.langs == null) return result;
        if (langs == null || langs.length == 0) {
            lang = LocalStorage.getInstance(context.context).loadString("sys_lang", true);

            if (lang != null && TinyLanguage.langs.containsKey(lang) && TinyLanguage.langs.get(lang).containsKey(key)) {
                result = TinyLanguage.langs.get(lang).get(key);
            }
        } else if (TinyLanguage.langs.containsKey(langs[0].toString()) && TinyLanguage.langs.get(langs[0].toString()).containsKey(key))
            result = TinyLanguage.langs.get(langs[0].toString()).get(key);
        return result;
    }

    /**
     * Stores the choice and switches the app's resource locale. Null, the string "undefined" or
     * the current language only records isSetLang "false" and stores the current language again.
     * "zh-Hans" maps to simplified Chinese, "zh-Hant" to traditional Chinese, and every other
     * code, "en" included, to Locale.US. sys_lang keeps the code as given, so "fr" is stored while
     * the locale becomes US.
     */
    public void setLang(Object lang) {
        String oldLang = TinyLanguageManger.getInstance().lang();
        if (lang == null || lang.equals("undefined") || lang.toString().equals(oldLang)) {
            LocalStorage.getInstance(context.context).saveString("isSetLang", "false", true);
            LocalStorage.getInstance(context.context).saveString("sys_lang", oldLang, true);
            return;
        }
        LocalStorage.getInstance(context.context).saveString("isSetLang", "true", true);
        LocalStorage.getInstance(context.context).saveString("sys_lang", lang.toString(), true);
        Resources resources = context.context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = null;
        if (lang.toString().equals("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.toString().equals("zh-Hant")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang.toString().equals("en")) {
            locale = Locale.US;
        } else {
            locale = Locale.US;
        }
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    /**
     * "true" vibrates with the pattern {0, 300} repeated from index 0, so it runs until
     * stopVibrate cancels it. "false", empty or null vibrates once for 300 ms. Any other string
     * does nothing.
     */
    public void startVibrate(final String times) {
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Vibrator vibrator = (Vibrator) context.getTiny().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (!TextUtils.isEmpty(times)) {
                    if (times.equals("true")) {
                        vibrator.vibrate(new long[]{0, 300}, 0);
                    } else if (times.equals("false")) {
                        vibrator.vibrate(new long[]{0, 300}, -1);
                    }
                } else {
                    vibrator.vibrate(new long[]{0, 300}, -1);
                }

            }
        }, null, "android.permission.VIBRATE");
    }

    public void stopVibrate() {
        context.requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Vibrator vibrator = (Vibrator) context.getTiny().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
            }
        }, null, "android.permission.VIBRATE");
    }

    /**
     * Copies a V8Object into a new object in runtime v8, recursing into nested arrays and objects
     * and storing every other non-null value as its string; null values are left out. A null or
     * undefined source gives an empty object, and an exception while reading stops the copy with
     * whatever was already added. The caller owns the returned handle.
     */
    public static V8Object getObjectChildren(V8 v8, V8Object result) {
        V8Object object = new V8Object(v8);
        if (result != null && result != V8.getUndefined()) {
            try {
                String[] keys = result.getKeys();
                for (String key : keys) {
                    Object val = result.get(key);
                    if (val instanceof V8Array) {
                        object.add(key, getArrayChildren(v8, (V8Array) val));
                    } else if (val instanceof V8Object) {
                        object.add(key, getObjectChildren(v8, (V8Object) val));
                    } else {
                        if (val != null) {
                            object.add(key, val.toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Array counterpart of getObjectChildren: copies the elements in order into a new array, as
     * strings at the leaves, and skips null elements so the later ones move down. array must not
     * be null.
     */
    public static V8Array getArrayChildren(V8 v8, V8Array array) {
        V8Array _array = new V8Array(v8);
        for (int i = 0; i < array.length(); i++) {
            Object val = array.get(i);
            if (val instanceof V8Array) {
                _array.push(getArrayChildren(v8, (V8Array) val));
            } else if (val instanceof V8Object) {
                _array.push(getObjectChildren(v8, (V8Object) val));
            } else {
                if (val != null) {
                    _array.push(val.toString());
                }
            }
        }
        return _array;
    }

    /**
     * Returns the page's configured param in the form scripts see. V8 arrays and objects are
     * copied into this runtime with their leaves turned into strings, so {a: 1, b: [true]} becomes
     * {a: "1", b: ["true"]}; any other value, null included, is returned unchanged.
     */
    public Object param() {
        Object param = null;
        if (context.getTinyConfig().param instanceof V8Array) {
            V8Array result = (V8Array) context.getTinyConfig().param;
            V8Array array = new V8Array(v8);
            for (int i = 0; i < result.length(); i++) {
                Object val = result.get(i);
                if (val instanceof V8Array) {
                    array.push(getArrayChildren(v8, (V8Array) val));
                } else if (val instanceof V8Object) {
                    array.push(getObjectChildren(v8, (V8Object) val));
                } else {
                    if (val != null) {
                        array.push(val.toString());
                    }
                }
            }
            param = array;
        } else if (context.getTinyConfig().param instanceof V8Object) {
            V8Object result = (V8Object) context.getTinyConfig().param;
            V8Object object = new V8Object(v8);
            String[] keys = result.getKeys();
            for (String key : keys) {
                Object val = result.get(key);
                if (val instanceof V8Array) {
                    object.add(key, getArrayChildren(v8, (V8Array) val));
                } else if (val instanceof V8Object) {
                    object.add(key, getObjectChildren(v8, (V8Object) val));
                } else {
                    if (val != null) {
                        object.add(key, val.toString());
                    }
                }
            }
            param = object;
        } else {
            param = context.getTinyConfig().param;
        }

        return param;
    }

    /**
     * _global goes through Boolean.valueOf(toString()), so only a case-insensitive "true" picks
     * the global store and anything else the local one. The value is stored by its toString, so
     * the number 5 comes back from loadValue as "5".
     */
    public void saveValue(String key, Object value, Object _global) {
        context.getTiny().getLocalStorage().saveString(key, value.toString(), Boolean.valueOf(_global.toString()));
    }

    /**
     * Uses the same global rule as saveValue; stored values come back as strings.
     */
    public Object loadValue(String key, Object _global) {
        return context.getTiny().getLocalStorage().loadString(key, Boolean.valueOf(_global.toString()));
    }

    public void removeValue(String key, Object _global) {
        context.getTiny().getLocalStorage().removeString(key, Boolean.valueOf(_global.toString()));
    }

    public void openKeyBoard() {
        context.getTiny().openKeyBoard();
    }

    public void closeKeyBoard() {
        context.getTiny().closeKeyBoard();
    }

    public void readLang() {
        TinyLanguageManger.getInstance().readLanguage();
    }

    /**
     * TimerTask used by both setInterval and setTimeout. It runs on the Timer thread and only
     * posts the script call to the document's handler. It checks for a document and executor
     * twice: before posting, and again when the runnable runs, together with whether the
     * document's runtime is still alive.
     */
    static class FunctionTask extends TimerTask {

        private V8Function function;
        private TinyContext context;

        FunctionTask(TinyContext context, V8Function function) {
            this.context = context;
            this.function = function;
        }

        @Override
        public void run() {
            TmlDocument doc = context.getCurDocument();
            if (doc != null && doc.getScriptExecutor() != null) {
                doc.getContext().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (doc != null && doc.getScriptExecutor() != null) {
                            if (doc.getV8() == null || doc.getV8().isReleased()) {
                                return;
                            }
                            // The function is called with no arguments.
                            doc.getScriptExecutor().call(function, null);
                        }
                    }
                });

            }
        }
    }
}
