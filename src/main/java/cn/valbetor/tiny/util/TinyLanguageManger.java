/*
 * Loads the app's language packs (JSON objects of string pairs) into TinyLanguage.langs, one map
 * per pack keyed by the pack's file name, and applies the app locale. The single instance is built
 * on the first getInstance call: the constructor scans the assets for a lang folder, then applies
 * the saved language or TinyLanguage.DefLanguage. readLanguage saves a matched system language if
 * none is stored, then loads every pack URL, either one after another on the calling thread or
 * through NetClient requests. In the request path, mIndex counts finished requests so that
 * InitLanguageListener fires once, after the last one.
 */
package cn.valbetor.tiny.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import cn.valbetor.tiny.BaseTinyApplication;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyLanguage;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.util.uri.UriResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import org.apache.http.Header;

public class TinyLanguageManger {

    private static final String TAG = "TinyLanguageManger";

    private String[] langUrls;//语言包路径
    private Context context;
    /**
     * Number of pack requests finished (parsed, failed to parse, or errored) in the current
     * readLanguage(callBack) round; it is reset to 0 there and incremented only while holding the
     * manager's lock.
     */
    private int mIndex;

    /**
     * Holder-class singleton: the JVM creates the instance on first access to holder, and class
     * initialisation is thread-safe.
     */
    private static class holder {
        private final static TinyLanguageManger instance = new TinyLanguageManger();
    }

    public final static TinyLanguageManger getInstance() {
        return holder.instance;
    }

    /**
     * Requires BaseTinyApplication.getInstance() to be available, since the context is taken from
     * it before anything else runs.
     */
    private TinyLanguageManger() {
        context = BaseTinyApplication.getInstance().getApplicationContext();
        setLangUrls();

        //设置语言
        String IsSetLang = LocalStorage.getInstance(context).loadString("isSetLang", true);
        String sys_lang = LocalStorage.getInstance(context).loadString("sys_lang", true);
        // The stored language is applied only when isSetLang is exactly "true" and sys_lang is not
        // empty; "true".equals also copes with a null flag.
        if ("true".equals(IsSetLang) && !TextUtils.isEmpty(sys_lang)) {
            setAppLanguage(sys_lang);
        } else {
            // With no usable saved language, DefLanguage is applied and the flag is set to "true";
            // with no default, the flag is set to "false", so readLanguage later stores the system
            // language.
            if (TinyLanguage.DefLanguage != null) {
                setAppLanguage(TinyLanguage.DefLanguage);
                LocalStorage.getInstance(context).saveString("isSetLang", "true", true);
            } else {
                LocalStorage.getInstance(context).saveString("isSetLang", "false", true);
            }
        }

    }

    /**
     * 同步读取文件的方式
     *
     * @param url
     */
    private void loadLanguage(String url) {
        try {
            String key = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            URL langUrl = new URL(url);
            String uri = UriResolver.resolve(context, null, langUrl.toURI()).toString();
            File file = new File(uri.replace("file:/", ""));
            BufferedInputStream is = null;
            if (file.exists()) {
                is = new BufferedInputStream(new FileInputStream(file));
            } else {
                InputStream input = context.getAssets().open(url.replace("file:///", ""));
                if (input != null) {
                    is = new BufferedInputStream(input);
                }
            }


            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] data = baos.toByteArray();
                is.close();
                String result = new String(data, "UTF-8").trim();
                // Any text before the first '{' is dropped so the rest parses as JSON; an index of
                // 0 or -1 leaves the text as it is.
                if (result.indexOf("{") > 0) {
                    result = result.substring(result.indexOf("{"));
                }
                HashMap<String, String> map = new HashMap<>();
                JSONObject json = new JSONObject(result);
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String str = (String) iterator.next();
                    // getString turns non-string values into text, so every value in the map is a
                    // String.
                    String val = json.getString(str);
                    map.put(str, val);
                }
                // A pack with the same key replaces the map stored earlier.
                TinyLanguage.langs.put(key, map);
            }


        } catch (Exception e) {
            e.printStackTrace();
            TinyLog.e(TAG, "language--->" + e.getMessage());
        }
    }

    /**
     * 异步读取文件的方式
     *
     * @param url
     */
    private void loadLanguage(String url, final LoadLanguageListener loadLanguageListener) {
        // Parses the response the same way as the synchronous loader, but the map is stored when
        // the response arrives, after this method has returned.
        try {
            final String key = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

            URL langUrl = new URL(url);
            String uri = UriResolver.resolve(context, null, langUrl.toURI()).toString();
            NetClientConfig clientConfig = new NetClientConfig();
            NetClient netClient = NetClient.getInstance(context, clientConfig);
            // The client is started before the request is sent.
            netClient.start();
            Request request = new Request(uri, netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {
                @Override
                public void onData(Object userIdentifier) {
                    TinyLog.i(TAG, "language--->");
                }

                @Override
                public void onData(byte[] data, Header[] headers) {
                    // Locked on the manager so that concurrent responses increment mIndex once
                    // each. The counter is bumped after parsing, so a pack that fails to parse
                    // still counts as finished.
                    synchronized (TinyLanguageManger.this) {
                        try {
                            String result = new String(data, "utf-8").trim();
                            if (result.indexOf("{") > 0) {
                                result = result.substring(result.indexOf("{"));
                            }

                            HashMap<String, String> map = new HashMap<>();
                            JSONObject json = new JSONObject(result);
                            Iterator iterator = json.keys();
                            while (iterator.hasNext()) {
                                String str = (String) iterator.next();
                                String val = json.getString(str);
                                map.put(str, val);
                            }
                            TinyLanguage.langs.put(key, map);
                            TinyLog.i(TAG, "language--->" + key + ":" + map.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            TinyLog.e(TAG, "language--->" + key + ":读取错误");
                        }
                        if (loadLanguageListener != null) {
                            loadLanguageListener.requsetEndCallBack(++mIndex);//第几个url请求完毕
                        }
                    }
                }

                @Override
                public void onTransferred(long numBytes, long totalBytesExpected) {
                    TinyLog.i(TAG, "language--->");
                }

                @Override
                public void onProgress(long progress) {
                    TinyLog.i(TAG, "language--->");
                }

                @Override
                public void onError(Object userIdentifier, Object... data) {
                    // A failed request still advances the counter, so the completion check in
                    // readLanguage(callBack) is reached even when packs fail.
                    synchronized (TinyLanguageManger.this) {
                        if (loadLanguageListener != null) {
                            loadLanguageListener.requsetEndCallBack(++mIndex);//第几个url请求完毕
                        }
                    }

                }
            });

            netClient.sendPacket(request);

        } catch (Exception e) {
            e.printStackTrace();
            TinyLog.e(TAG, "language--->" + e.getMessage());
        }
    }

    /**
     * 获取系统的语言环境
     */
    public String lang() {
        // Builds the language code from the system locale: zh with country CN gives "zh-Hans", zh
        // with any other country gives "zh-Hant", th gives "th-HK", and others give the bare
        // language, e.g. "en".
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String s = "Hant";
        if (country.equals("CN")) {
            s = "Hans";
        }
        if (language.equals("zh")) {
            language = language + "-" + s;
        } else if (language.equals("th")) {
            language = language + "-HK";
        }
        return language;
    }

    /**
     * Returns lang when it equals an entry of TinyLanguage.MatchedLanguage, otherwise DefLanguage,
     * or lang unchanged if no default is set; e.g. MatchedLanguage {"en","zh-Hans"}, lang "fr",
     * default "en" gives "en".
     */
    public String matchLang(String lang) {
        boolean match = false;
        if (TinyLanguage.MatchedLanguage != null && TinyLanguage.MatchedLanguage.length > 0) {
            for (int i = 0; i < TinyLanguage.MatchedLanguage.length; i++) {
                String mlang = TinyLanguage.MatchedLanguage[i];
                if (lang.equals(mlang)) {
                    match = true;
                    break;
                }
            }
        }
        lang = match ? lang : (TinyLanguage.DefLanguage != null ? TinyLanguage.DefLanguage : lang);
        return lang;
    }

    public void readLanguage() {
        // Previously loaded packs are cleared before reloading, so the table holds only packs
        // loaded in this round.
        TinyLanguage.langs.clear();
        String IsSetLang = LocalStorage.getInstance(context).loadString("isSetLang", true);
        // The stored sys_lang counts only when isSetLang is "true"; otherwise the matched system
        // language is saved. Only the stored value changes here, because setAppLanguage is not
        // called.
        String sys_lang = "true".equals(IsSetLang) ? LocalStorage.getInstance(context).loadString("sys_lang", true) : null;
        if (sys_lang == null || "".equals(sys_lang)) {
            String lang = lang();
            LocalStorage.getInstance(context).saveString("sys_lang", matchLang(lang), true);
        }

        // Packs load one after another on the calling thread, and only when multi-language is
        // enabled and URLs exist.
        if (TinyConfig.multiLanguage && langUrls != null) {
            for (String url : langUrls) {
                loadLanguage(url);
            }
        }
    }

    public void readLanguage(final InitLanguageListener callBack) {
        TinyLanguage.langs.clear();

        String IsSetLang = LocalStorage.getInstance(context).loadString("isSetLang", true);
        String sys_lang = "true".equals(IsSetLang) ? LocalStorage.getInstance(context).loadString("sys_lang", true) : null;
        if (sys_lang == null || "".equals(sys_lang)) {
            String lang = lang();
            LocalStorage.getInstance(context).saveString("sys_lang", matchLang(lang), true);
        }


        if (TinyConfig.multiLanguage) {
            // The counter is reset before any request is sent, so the indexes reported in this
            // round start at 1.
            mIndex = 0;
            if (langUrls != null && langUrls.length > 0) {
                for (final String url : langUrls) {
                    loadLanguage(url, new LoadLanguageListener() {
                        @Override
                        public void requsetEndCallBack(int index) {
                            TinyLog.i(TAG, "language--->读取次数:" + index);
                            // With 4 URLs the callbacks receive 1, 2, 3 and 4, and only 4 triggers
                            // readEndCallBack. langUrls is read when each callback runs, not when
                            // the request is sent.
                            if (index == langUrls.length) {//全部请求完成(包括失败)才回调
                                if (callBack != null) {
                                    callBack.readEndCallBack();
                                }
                            }
                        }
                    });
                }
            } else {
                // callBack is called here without a null check, so callers must pass a non-null
                // listener when there are no URLs or multi-language is off.
                callBack.readEndCallBack();
            }
        } else {
            callBack.readEndCallBack();
        }

    }

    /**
     * 设置app 语言环境
     *
     * @param lang
     */
    public void setAppLanguage(String lang) {
        // Codes are matched ignoring case, e.g. "ZH-hans" gives Locale.SIMPLIFIED_CHINESE; any
        // code outside the four listed, including "en", falls back to Locale.US.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale;
        if (lang.equalsIgnoreCase("zh-Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equalsIgnoreCase("zh-Hant")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang.equalsIgnoreCase("vi")) {
            locale = new Locale("vi");
        } else if (lang.equalsIgnoreCase("th")) {
            locale = new Locale("th");
        } else {
            locale = Locale.US;
        }
        // setLocale exists from API 17; older versions set the public locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Applies the locale to the application context's resources, which later lookups through
        // this context use.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // Also changes the JVM default locale, which Locale-dependent formatting uses.
        Locale.setDefault(locale);

    }


    /**
     * 这是IDE初始化语言包的地址
     *
     * @param lang
     */
    public void setIDELangUrls(String lang) {
        if (lang != null) {
            if (TinyLanguage.MatchedLanguage != null && TinyLanguage.MatchedLanguage.length > 0) {
                langUrls = new String[TinyLanguage.MatchedLanguage.length];
                for (int i = 0; i < TinyLanguage.MatchedLanguage.length; i++) {
                    langUrls[i] = "http://" + lang + "/lang/" + TinyLanguage.MatchedLanguage[i] + ".js";
                }
            } else {
                // With no matched languages, four fixed pack names are used.
                langUrls = new String[4];
                langUrls[0] = "http://" + lang + "/lang/en.js";
                langUrls[1] = "http://" + lang + "/lang/vi.js";
                langUrls[2] = "http://" + lang + "/lang/zh-Hans.js";
                langUrls[3] = "http://" + lang + "/lang/zh-Hant.js";
            }
        }
    }

    /**
     * 这是assets中lang属性配置文件的名字
     */
    public void setLangUrls() {
        try {
            AssetManager am = context.getAssets();
            String[] rootFiles = am.list("");
            for (String rootDir : rootFiles) {
                boolean hasLang = false;
                String[] dirFiles = am.list(rootDir);
                if (dirFiles != null && dirFiles.length > 0) {
                    for (String file : dirFiles) {

                        if (file.equals("lang")) {
                            hasLang = true;
                            break;
                        }
                    }
                }

                if (hasLang) {
                    dirFiles = am.list(rootDir + "/lang");
                    if (dirFiles != null && dirFiles.length > 0) {
                        String[] urlFiles = new String[dirFiles.length];
                        String[] matchedLanguages = new String[dirFiles.length];
                        for (int i = 0; i < dirFiles.length; i++) {
                            urlFiles[i] = "file:///" + rootDir + "/lang/" + dirFiles[i];
                            matchedLanguages[i] = dirFiles[i].replace(".js", "");
                        }
                        this.langUrls = urlFiles;
                        TinyLanguage.MatchedLanguage = matchedLanguages;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so langUrls and MatchedLanguage keep whatever values they
            // had before.
            e.printStackTrace();
        }
    }

    /**
     * 手动设置language包路径
     * @param langUrls
     */
    @Deprecated
    public void setLangUrls(String[] langUrls) {
        // Only the URL list changes; TinyLanguage.MatchedLanguage is left as it was.
        this.langUrls = langUrls;
    }


    /**
     * Fired at most once per readLanguage(callBack) call, after every pack request has finished or
     * failed.
     */
    public interface InitLanguageListener {
        public void readEndCallBack();
    }

    /**
     * Receives the running count of finished requests in the current round, starting at 1.
     */
    public interface LoadLanguageListener {
        public void requsetEndCallBack(int index);
    }

}
