/*
 * Application subclass that, in onCreate, starts the embedded V8 script runtime and the Umeng push
 * service. In onMainCreate it sets the framework's static configuration, loads the script-side app
 * object into v8App, listens for connectivity changes and starts the update downloader. Lifecycle
 * hooks, push-notification clicks and network changes are forwarded to named functions on v8App:
 * "foreground", "background", "receiveRemoteNotification" and "onConnectivityChange". The static
 * sContex, read by DownloadUpdate, and mCurActivity, the last resumed activity held weakly, are
 * shared state, and sContex is set only in onMainCreate. exit tears down the update subscriber
 * before the base class exits.
 */
package com.example.hellotiny;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.valbetor.plus.tpfingerprint.TPFingerPrintPlus;
import cn.valbetor.plus.tpqrcode.TPQRCode;
import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.frame.script.ScriptExecutor;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.net.KeyStoreModul;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.util.TinyLanguageManger;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.example.hellotiny.plus.analytics.TPGoogleAnalytics;
import com.example.hellotiny.plus.flutter.FlutterUtils;
import com.example.hellotiny.plus.location.TPGoogleLocation;
import com.example.hellotiny.plus.share.SharePlatform;
import com.example.hellotiny.plus.sns.SnsPlatform;
import com.example.hellotiny.plus.updateImg.UpdateImg;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.RefWatcher;
import com.valbetor.openfire.plus.TPXmppManager;
import com.valbetor.openfire.sys.Constants;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import vn.cimbbank.octo.R;

/**
 * Octo 默认实现类
 */
public class OctoTinyApplication extends BaseTinyApplication {

    /**
     * ----------------------------------------------------------------------
     * network type enumeration
     * ----------------------------------------------------------------------
     */
    public static final String NET_NULL = "null";
    /**
     * These strings are the values passed to the script's onConnectivityChange; NET_NULL means
     * there is no active network.
     */
    public static final String NET_WIFI = "wifi";
    public static final String NET_MOBILE = "mobile";


    private static final String TAG = OctoTinyApplication.class.getName();
    private RefWatcher refWatcher;
    /**
     * Replaced on each resume and read by ConnectivityReceiver; the weak reference does not keep a
     * destroyed activity alive.
     */
    private WeakReference<Activity> mCurActivity = null;

    private static Context sContex;

    /**
     * 获取全局上下文
     *
     * @return 上下文
     */
    public static Context getAppContext() {
        // Returns null until onMainCreate has stored the application context.
        return sContex;
    }

    /**
     * ----------------------------------------------------------------------
     * static data define
     * ----------------------------------------------------------------------
     */
    public static V8Object v8App;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化JS 运行环境
        Tiny.initV8();
        // Push setup runs in onCreate, so it does not depend on the configuration that
        // onMainCreate applies.
        initUMeng();
    }

    @Override
    public void onMainCreate() {
        // The crash handler is installed before the rest of startup runs.
        CrashHandler.getInstance().init(getApplicationContext());

        TinyLog.w("VN LOG", "<<<<<<<<start app>>>>>>>>");

        sContex = this.getApplicationContext();
        // init sets the static framework configuration, including the script embed classes, before
        // getV8App builds the script app object.
        init();

        // v8App is read by the foreground and background hooks, the push handlers and
        // ConnectivityReceiver; while it is null, their v8App.get calls throw and are caught, or
        // are skipped by an explicit check.
        v8App = ScriptExecutor.getV8App(this);

        //network listener init
        registerReceiver();

        // 初始化更新
        DownloadUpdate.getInstance().init();
    }

    @Override
    protected void onAppForeground() {

        try {
            // The current system language is saved as sys_lang on every foreground unless
            // isSetLang is stored as exactly "true"; calling equals on the literal also handles a
            // null load.
            if (!"true".equals(LocalStorage.getInstance(getApplicationContext()).loadString("isSetLang", true))) {
                LocalStorage.getInstance(getApplicationContext())
                        .saveString("sys_lang", TinyLanguageManger.getInstance().lang(), true);
            }
            // If v8App is null or "foreground" is not a function, the cast or call throws; the
            // catch only logs it and the app goes on.
            V8Function onForeground = (V8Function) v8App.get("foreground");
            onForeground.call(v8App, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAppBackground() {

        try {
            V8Function onBackground = (V8Function) v8App.get("background");
            onBackground.call(v8App, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResumed(Activity activity) {
        // Each resume replaces the reference; ConnectivityReceiver only delivers network changes
        // while this refers to a live activity.
        mCurActivity = new WeakReference(activity);
    }

    public void init() {

        // XMPP connection settings are written into static fields, so they must be set before the
        // XMPP plugin connects.
        Constants.XmppDomain = "chat.bank.example";
        Constants.Host = "chat.bank.example";
        Constants.Port = 5222;
        Constants.Resource = "Android";

        TinyLog.DEBUG = true;

        /**
         * 网络配置
         * */
        NetClientConfig.resDensityDpi = 320;
        // Resource density and file suffix are set as a pair: 320 dpi with the "@2x" suffix.
        NetClientConfig.resStuff = "@2x";

        TinyConfig.multiLanguage = true;
        //配置支持模块要和国际化chat保持一致
        TinyLanguage.MatchedLanguage = new String[]{"en", "vi", "zh"};

        // The default language "vi" is one of the three entries in MatchedLanguage.
        TinyLanguage.DefLanguage = "vi";
        TinyConfig.clickInterval = 800;

        // 运行是否使用外置字体, 不使用外置字体字重可能会有问题
        // 该字段暂时不会修改, App应该始终使用外置字体
        TinyConfig.externalFonts = true;
        TinyConfig.USE_GOOGLE_MAP = true;
        // 隐藏状态栏
        TinyConfig.hidesStatusBar = true;

        // 校验 https 证书
        NetClientConfig.httpsVerifyCertificate = true;

        // Keystores are looked up by id: four ids map to raw keystore resources, and
        // keystoreDefKey must name one of these keys, as "octo" does.
        TinyConfig.keystoreId = new HashMap<>();
        // 配置keystore file (和 id)
        TinyConfig.keystoreId.put("napas", new KeyStoreModul(R.raw.napas, "KEYSTORE_PASSWORD".toCharArray()));
        TinyConfig.keystoreId.put("apps", new KeyStoreModul(R.raw.apps, "KEYSTORE_PASSWORD".toCharArray()));
        TinyConfig.keystoreId.put("moneythor", new KeyStoreModul(R.raw.moneythor, "KEYSTORE_PASSWORD".toCharArray()));
        TinyConfig.keystoreId.put("octo", new KeyStoreModul(R.raw.octo, "OCTO_KEYSTORE_PASSWORD".toCharArray()));

        // 默认keystore id
        TinyConfig.keystoreDefKey = "octo";

        // Each class passed to defineScriptEmbedClass is registered with the script framework, so
        // a new native plugin needs another line here.
        TinyConfig.embedListId = R.raw.embeds;
        Tiny.defineScriptEmbedClass(SnsPlatform.class);
        Tiny.defineScriptEmbedClass(SharePlatform.class);
        Tiny.defineScriptEmbedClass(TPFingerPrintPlus.class);
        Tiny.defineScriptEmbedClass(TPQRCode.class);
        Tiny.defineScriptEmbedClass(TPGoogleAnalytics.class);
        Tiny.defineScriptEmbedClass(TPXmppManager.class);
        Tiny.defineScriptEmbedClass(UpdateImg.class);
        Tiny.defineScriptEmbedClass(TPGoogleLocation.class);
        Tiny.defineScriptEmbedClass(FlutterUtils.class);
        TinyLog.i("TAG", "反射回调");
    }

    /**
     * The app key and push secret come from string resources, under channel "Umeng" and phone
     * device type.
     */
    private void initUMeng() {
        /**
         * 第一个参数是上下文context
         * 第二个参数是应用申请的Appkey
         * 第三个参数是渠道信息
         * 第四个参数是设备类型，手机传参数```UMConfigure.DEVICE_TYPE_PHONE```，平板传参数```UMConfigure.DEVICE_TYPE_BOX
         * 第五个参数是Push推送的密钥（第四个参数传UMConfigure.DEVICE_TYPE_PHONE，可以传此参数，为null可以传空字符串）
         */
        UMConfigure.init(this, this.getString(R.string.umeng_key),
                "Umeng", UMConfigure.DEVICE_TYPE_PHONE, this.getString(R.string.umeng_secret));

        //Log开关, 默认为false
        UMConfigure.setLogEnabled(false);

        final PushAgent mPushAgent = PushAgent.getInstance(this);

        // 应用在前台时通知是否弹出
        mPushAgent.setNotificaitonOnForeground(true);

        // Registration runs on a new thread. On success the device token is stored under
        // "device_token" for scripts to read; a failure is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //注册推送服务 每次调用register都会回调该接口
                mPushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        //注册成功会返回device token
                        TinyLog.i("UMeng features.register onSuccess-->deviceToken:", deviceToken);
                        LocalStorage.getInstance(OctoTinyApplication.this)
                                .saveString("device_token", deviceToken, true);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        TinyLog.i("UMeng features.register onFailure-->:", s + "," + s1);
                    }
                });
            }
        }).start();

        /**
         * Umeng press status bar when show SN call back
         */
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            // After the default launch, title and text are saved as JSON under "Umeng_Msg", and
            // receiveRemoteNotification is called with no arguments, so the script must read the
            // message from storage. JSONObject.quote escapes quotes, so a title of He said "hi" is
            // stored as "He said \"hi\"" and the JSON stays valid.
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                // push data show in notification status bar
                // other operation
                try {
                    LocalStorage.getInstance(context).saveString("Umeng_Msg",
                            String.format(
                                    "{\"title\":%s, \"content\":%s}",
                                    JSONObject.quote(msg.title), JSONObject.quote(msg.text)
                            ), false);

                    V8Function getMsg = (V8Function) v8App.get("receiveRemoteNotification");
                    getMsg.call(v8App, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                TinyLog.i("UMeng dealWithCustomAction-->:", msg.custom);
                TinyLog.i("UPUSH MSG ------------------------>> :", msg.toString());
                // Starts the app's own launch intent; setPackage(null) clears any package
                // restriction, and FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
                // the Application context, not an activity.
                Intent mintent = OctoTinyApplication.this.getPackageManager().
                        getLaunchIntentForPackage(OctoTinyApplication.this.getPackageName());
                mintent.setPackage(null);
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OctoTinyApplication.this.startActivity(mintent);
                try {
                    // Stores the message the same way as launchApp, so the script reads both paths
                    // from "Umeng_Msg".
                    LocalStorage.getInstance(context).saveString("Umeng_Msg",
                            String.format(
                                    "{\"title\":%s, \"content\":%s}",
                                    JSONObject.quote(msg.title), JSONObject.quote(msg.text)
                            ), false);

                    V8Function getMsg = (V8Function) v8App.get("receiveRemoteNotification");

                    getMsg.call(v8App, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 消息处理，例如展示
         */
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // With only a default branch, every builder_id, known or not, gets the SDK's
                // default notification.
                switch (msg.builder_id) {
                    default:
                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }


            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {

                //在此处理透传消息。
                Handler handler = new Handler(OctoTinyApplication.this.getMainLooper());
                // Posting to the main looper runs the click tracking and logging on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 对于自定义消息，PushSDK默认只统计送达。
                        UTrack.getInstance(OctoTinyApplication.this.getApplicationContext()).trackMsgClick(msg);
                        //发送传透消息
                        TinyLog.i("UMeng dealWithCustomMessage:", msg.custom);
                    }
                });
            }

        });

        // At most 3 notifications are displayed; the three calls below set sound, lights and
        // vibration to 0.
        mPushAgent.setDisplayNotificationNumber(3);
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);
    }


    /**
     * Each call creates and registers a new receiver for CONNECTIVITY_ACTION on the application.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        private final static String TAG = "ConnectivityReceiver";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Network state is read on the broadcast thread and captured in final locals for the
            // UI-thread runnable.
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            String typeName = "";
            if (activeInfo != null) {
                typeName = activeInfo.getTypeName();
            }

            // If no activity has been resumed yet, or it has been collected, the change is dropped
            // and the script is not told.
            Activity activity = mCurActivity == null ? null : mCurActivity.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TinyLog.i(TAG, Thread.currentThread().getName() + "网络变化...");
                            if (v8App != null) {
                                V8Function onWebMsg = (V8Function) v8App.get("onConnectivityChange");
                                String netType = "";
                                // Checks run in order: no active network gives "null", connected
                                // Wi-Fi gives "wifi", connected mobile gives "mobile"; otherwise,
                                // for example with an active network of another type, the script
                                // receives an empty string.
                                if (activeInfo == null) {
                                    netType = NET_NULL;
                                } else if (wifiInfo.isConnected()) {
                                    netType = NET_WIFI;
                                } else if (mobileInfo != null && mobileInfo.isConnected()) {
                                    netType = NET_MOBILE;
                                }

                                // The V8 call runs on the UI thread, and the function handle is
                                // released after the call.
                                onWebMsg.call(v8App, new V8Array(v8App.getRuntime()).push(netType));
                                onWebMsg.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * synchronized makes the lazy creation happen once, so every caller gets the same tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }
    private Tracker mTracker;

    public void postNotification(String messageName, Object message) {
        // Sends through MessageManager, not EventBus, so DownloadUpdate's subscriber does not
        // receive these messages.
        cn.valbetor.tiny.message.Message msg = new cn.valbetor.tiny.message.Message();
        msg.messageType = 0;
        msg.messageName = messageName;
        msg.message = message;
        MessageManager.getInstance().sendMessage(msg);
    }

    /**
     * Umeng share activity onActResult
     */
    public static void UMShareOnActResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only request codes 10103 and 765 are forwarded to UMShareAPI; any other result is
        // ignored.
        if (requestCode == 10103 || requestCode == 765) {
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * UMeng share release method
     */
    public static void UMShareRelease(Context context) {
        UMShareAPI.get(context).release();
    }

    public void registerWatch(Context mContext) {
        // The cast needs mContext's application context to be this class; nothing is watched while
        // its refWatcher is null.
        RefWatcher refWatcher = ((OctoTinyApplication) mContext.getApplicationContext()).refWatcher;
        if (refWatcher != null) {
            refWatcher.watch(mContext);
        }
    }

    @Override
    public void exit() {
        // The update subscriber is removed from EventBus before the base class exits.
        DownloadUpdate.getInstance().destroy();
        super.exit();
    }

}
