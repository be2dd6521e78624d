/*
 * Loads and hosts one TML page. It fetches the markup through the shared NetClient, tokenizes and
 * parses it into a TmlDocument, and blocks until every style and script element reports that its
 * own asynchronous load has finished. It then applies the style sheets and, on the Handler from
 * Tiny, attaches a TmlPanel to the root view and runs the scripts. At run time the same object
 * resolves resource URIs to local overrides or device-specific CSS variants, and it loads images,
 * backgrounds, scripts and style sheets. It also exposes dialogs, toasts, permission prompts,
 * pop-up windows and HTTP calls to script code through J2V8 handles. curDocument and baseURL are
 * the shared state every load resolves against. stateListener receives 0 when a turbo cache file
 * is written, 1 on failure and 2 once a page has laid out and run onload.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valbetor.tiny.css.StyleSheet;
import cn.valbetor.tiny.css.parser.DefaultParserHandler;
import cn.valbetor.tiny.css.parser.SelectorParser;
import cn.valbetor.tiny.css.lexer.CssLexer;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.net.RequestListener;
import cn.valbetor.tiny.script.ScriptExecutor;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.Node;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.tml.dom.impl.TmlScript;
import cn.valbetor.tiny.tml.dom.impl.TmlStyle;
import cn.valbetor.tiny.tml.dom.impl.TmlHtml;
import cn.valbetor.tiny.tml.dom.impl.TmlDocumentBuilder;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.lexer.Tokenizer;
import cn.valbetor.tiny.tml.parser.IncludeReplacer;
import cn.valbetor.tiny.tml.parser.TmlParser;
import cn.valbetor.tiny.turbo.Turbo;
import cn.valbetor.tiny.ui.RcText;
import cn.valbetor.tiny.ui.TmlPanel;
import cn.valbetor.tiny.ui.embed.EmbedManager;
import cn.valbetor.tiny.ui.permission.RuntimeRationale;
import cn.valbetor.tiny.util.DensityUtil;
import cn.valbetor.tiny.util.DrawUtils;
import cn.valbetor.tiny.util.ThreeDes;
import cn.valbetor.tiny.util.TinyLanguageManger;
import cn.valbetor.tiny.util.UIUtils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * One instance serves one root view. onDestroy sets context to null, so work posted to the Handler
 * after that point has to check context before using it.
 */
public class TinyContext {

    private TmlPanel rootPanel;
    private TmlDocument curDocument;
    private NetClient netClient;
    /**
     * Set at the start of every navigate and turbo call, before the request goes out. open,
     * replaceInclude and the error-page lookup therefore resolve against the page being loaded,
     * not the one still on screen.
     */
    private URL baseURL;
    /**
     * Highest percentage already passed to a progress callback in asynchRequest. The whole context
     * has one such field, so every request in flight compares against the same value. It is reset
     * to 0 when 100 is reached or a request fails.
     */
    private int beforePercent;
    public Context context;
    private ViewGroup rootView;
    private StateListener stateListener;
    private RequestInterceptor requestInterceptor;
    private Logger logger;
    private Tiny tiny;
    /**
     * While this stack holds any window, the settings form of open returns at once. Nothing in
     * this class pushes to it or pops from it.
     */
    public  Stack<TinyPopWindow> popWindowStack = new Stack<>();
    /**
     * Most recently created pop-up window. open will not build another while this one is showing,
     * and setPopWindowDialog lets other code replace the reference.
     */
    private TinyPopWindow mPopWindowDialog;

    public static final String TAG = "TinyContext";

    private EmbedManager embedManager;
    /**
     * Pixel size of one dip, used for the tab bar crop in open. It is static and written by every
     * full constructor, so the most recently built context sets it for all of them.
     */
    public static float ratio = 1.0f;
    public CrashHandler crashHandler;
    private AlertDialog alertDialog;
    private AlertDialog confirmDialog;
    private TinyDialog lockDialog;
    private TinyConfig tinyConfig;
    final String spliter = "_";

    /**
     * Asset directory listings, keyed by directory path and sorted longest name first. getHackCSS
     * fills each entry once, and the entries stay for the life of the process.
     */
    public static HashMap<String, List<String>> csslist = new HashMap<>();
    /**
     * Suffixes tried when looking for a device-specific style sheet, most specific first. The
     * first full constructor to run builds the list from its own device's density and screen size.
     */
    public static List<String> cssSuffix = null;
    public static long tml_loaded_time = 0;


    /**
     * Full constructor. It takes the shared NetClient and Tiny, which later supplies the Handler,
     * the config and startActivity. Every page load and resource load in this class relies on
     * these being non-null.
     */
    public TinyContext(ViewGroup rootView, NetClient netClient, Context context, Tiny _tiny) {
        logger = LoggerFactory.getLogger(TAG);
        this.rootView = rootView;
        this.netClient = netClient;
        this.context = context;
        this.tiny = _tiny;
        tinyConfig = _tiny.getTinyConfig();


        // dip2px of 1.0 is taken as the pixel size of one dip and stored in the static ratio.
        ratio = DensityUtil.dip2px(context, 1.0f);
        TinyLog.i(TAG, "ratio:" + ratio);

        embedManager = new EmbedManager(context, TinyConfig.embedListId);
        initDialog();

        // CrashHandler is a shared instance. It is initialised only once, and with the application
        // context rather than this context.
        crashHandler = CrashHandler.getInstance();
        if (!crashHandler.initialized) {
            crashHandler.init(context.getApplicationContext());
        }
        // Built once per process. Example: densityDpi 420 falls in the 321–480 band, giving _hdpi,
        // and a 1080x2340 screen gives _1080w2340h. The list is then _ad_hdpi_1080w2340h,
        // _hdpi_1080w2340h, _ad_1080w2340h, _1080w2340h, _ad_hdpi, _hdpi, _ad. There is no empty
        // suffix, so a sheet's own plain name is never chosen as a variant.
        if (TinyContext.cssSuffix == null) {
            TinyContext.cssSuffix = new ArrayList<>();

            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            String density = "";
            // Above 640 dpi the density stays empty, so several list entries come out identical.
            // Matching stops at the first hit, so the repeats do not change which file is chosen.
            if (densityDpi <= 240) {
                density = "_ldpi";
            } else if (densityDpi <= 320) {
                density = "_mdpi";
            } else if (densityDpi <= 480) {
                density = "_hdpi";
            } else if (densityDpi <= 640) {
                density = "_xhdpi";
            }

            String wh = "_";
            wh += context.getResources().getDisplayMetrics().widthPixels;
            wh += "w";
            wh += context.getResources().getDisplayMetrics().heightPixels;
            wh += "h";

            TinyContext.cssSuffix.add("_ad" + density + wh);
            TinyContext.cssSuffix.add(density + wh);
            TinyContext.cssSuffix.add("_ad" + wh);
            TinyContext.cssSuffix.add(wh);
            TinyContext.cssSuffix.add("_ad" + density);
            TinyContext.cssSuffix.add(density);
            TinyContext.cssSuffix.add("_ad");

            for (String suffix : TinyContext.cssSuffix
            ) {
                TinyLog.i("TinyContext", "cssSuffix:" + suffix);
            }
        }
    }

    /**
     * Only context is set. tiny, netClient, tinyConfig and the static suffix list are left
     * untouched, so anything that loads pages, posts to the Handler or reads the config needs the
     * full constructor.
     */
    public TinyContext(Context _context) {
        this.context = _context;
    }

    // Sorts names longest first
    class LengthComparator implements Comparator {
        /**
         * A null on either side counts as equal. Otherwise a longer str1 gives a negative result
         * and sorts first, for example main_ad_hdpi.css before main_ad.css.
         */
        public int compareLength(String str1, String str2) {
            if (str1 == null || str2 == null) {
                return 0;
            }

            return str2.length() - str1.length();
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareLength((String) o1, (String) o2);
        }
    }

    /**
     * Looks in the packaged assets for a device-specific variant of a style sheet and returns its
     * URL, or the input URL unchanged when none is found.
     */
    private String getHackCSS(String url) {

        // The URL must contain a slash with a dot somewhere after it. Otherwise substring throws a
        // StringIndexOutOfBoundsException, which the IOException catch below does not handle.
        int i = url.lastIndexOf("/");
        String filePath = url.substring(0, i);
        String fileName = url.substring(filePath.length() + 1, url.lastIndexOf("."));
        String fileSuffix = url.substring(url.lastIndexOf(".") + 1);

        List<String> files = new ArrayList<>();

        try {
            AssetManager am = context.getResources().getAssets();
            // Example: file:/css/main.css gives filePath file:/css, fileName main and asset
            // directory css, which is what AssetManager.list expects.
            String cssPath = filePath.replace("file://", "").replace("file:/", "");

            // The asset listing is costly, hence the timing log. Each directory is listed and
            // sorted once, and later calls reuse the cached list.
            if (TinyContext.csslist.get(cssPath) == null) {
                long startTime = System.currentTimeMillis();
                String[] fileList = am.list(cssPath);
                Arrays.sort(fileList, new LengthComparator());
                Collections.addAll(files, fileList);
                TinyLog.i(TAG, "TIME getAssets.list:" + (System.currentTimeMillis() - startTime));
                TinyContext.csslist.put(cssPath, files);
            } else {
                files = TinyContext.csslist.get(cssPath);
            }

            // Files come longest name first and each is checked against every suffix, so the
            // longest matching name wins. For main.css on the device above, main_ad_hdpi.css beats
            // main_ad.css.
            if (files.size() > 0) {
                for (int j = 0; j < files.size(); j++) {
                    String f = files.get(j);
                    // Variants tagged _ios_ or _pc_ are skipped whatever suffix they carry.
                    if (f.contains("_ios_") || f.contains("_pc_")) continue;
                    for (String suffix : cssSuffix
                    ) {
                        if (f.equals(fileName + suffix + ".css")) {
                            return filePath + "/" + f;
                        }
                    }
                }
            }
        } catch (IOException e) {

        }

        // Reached when no variant matches or the asset listing throws an IOException. The original
        // URL is then loaded.
        return url;
    }

    /**
     * A lock dialog is prepared only outside TINY_FRAME mode, only when the config is lockable,
     * and only once. lockProgress and unlockProgress do nothing locally if it stays null.
     */
    private void initDialog() {
        if (tinyConfig.disableDialog) return;

        if (!TinyConfig.USE_TINY_FRAME) {
            if (tinyConfig != null && tinyConfig.lockable && lockDialog == null) {
                lockDialog = TinyDialog.getInstance(context, true);
            }
        }

    }

    /**
     * On API 17 and above a navigation bar is assumed whenever the real display height differs
     * from the usable height. Below that, a device with neither a permanent menu key nor a
     * hardware back key is assumed to show one.
     */
    private boolean isNavigationBarShow(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !menu && !back;
        }
    }

    /**
     * Returns 0 when no bar is detected. Otherwise it returns the platform dimension
     * navigation_bar_height in pixels, which open subtracts when it crops a screenshot.
     */
    public int getNavigationBarHeight(Activity activity) {
        if (!isNavigationBarShow(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private String replaceInclude(String str) {
        String r = "";
        try {
            IncludeReplacer includeReplacer;
            if (this.baseURL.toString().contains("http")) {
                includeReplacer = new IncludeReplacer(str, this.context, this.baseURL.getProtocol() + "://" + this.baseURL.getAuthority().toString());
            } else {
                String tmlPath = this.baseURL.getFile();
                tmlPath = tmlPath.substring(0, tmlPath.lastIndexOf("/"));
                includeReplacer = new IncludeReplacer(str, this.context, tmlPath);
            }
            r = includeReplacer.replace();
        } catch (Exception e) {
            // Any failure, such as a base path without a slash or a replacer exception, returns
            // the markup unexpanded rather than failing the page.
            e.printStackTrace();
            return str;
        }
        return r;
    }

    /**
     * With a null host the URL is returned as given, so it is only usable if it is already
     * absolute.
     */
    private URI resolveURI(URI host, URI url) {
        if (host != null)
            return host.resolve(url);
        else
            return url;
    }

    private void turbo() {
    }

    /**
     * Loads a page only to build a cache of its parsed style sheets; nothing is attached to the
     * view. It reports 0 to stateListener when the cache file is written and 1 when the request
     * fails.
     */
    public void turboCreateNavigate(final Element sender, final URL url, final String frame) {

        baseURL = url;

        Request request = new Request(url.toString(), this.netClient);
        request.method = 0;
        request.priority = 1000;
        request.addListener(new RequestListener() {
            long startTime = System.currentTimeMillis();

            public void onData(byte[] data, Header[] headers) {
                TinyLog.i(TAG, "TIME load data:" + (System.currentTimeMillis() - startTime) + " " + url);
                try {
                    // The previous document is destroyed right here on the response thread.
                    // navigate instead posts that work to the Handler.
                    if (curDocument != null) {
                        curDocument.destory();
                        curDocument = null;
                    }

                    startTime = System.currentTimeMillis();
                    Tokenizer tokenizer = new Tokenizer(new String(data));
                    tokenizer.tokenize();

                    startTime = System.currentTimeMillis();
                    TmlDocumentBuilder documentBuilder = new TmlDocumentBuilder(TinyContext.this);
                    TmlParser documentParser = new TmlParser(tokenizer.getTokens(), documentBuilder);
                    documentParser.parse();
                    TmlDocument doc = (TmlDocument) documentBuilder.getDocument();

                    doc.setBaseURI(url.toURI());
                    curDocument = doc;

                    startTime = System.currentTimeMillis();
                    Iterator<Element> iter = doc.getStyleElement().iterator();

                    // count is shared by all style elements, so the whole page gets at most about
                    // 2000 one-millisecond sleeps. After that, styles still loading are skipped
                    // and applyStyleSheet runs with whatever sheets have arrived.
                    int count = 0;
                    while (iter.hasNext()) {
                        TmlStyle style = (TmlStyle) iter.next();
                        while (!style.hasStyleIndex()) {
                            try {
                                Thread.sleep(1);
                                if (++count > 2000) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    startTime = System.currentTimeMillis();
                    doc.applyStyleSheet();

                    // The sheets are copied into a plain list so the whole set can be written as
                    // one object. Every StyleSheet must therefore be Serializable, or writeObject
                    // throws.
                    List olist = new ArrayList();
                    for (StyleSheet sheet : doc.getStyleSheets()) {
                        olist.add(sheet);
                    }

                    File cacheDir = context.getCacheDir();
                    // url.getFile() starts with a slash, so /app/index.tml becomes
                    // <cacheDir>//app/index.tml. If the app directory does not exist under the
                    // cache, the stream throws, the catch logs it, and no state is reported.
                    FileOutputStream fileout = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + url.getFile());
                    TinyLog.i("TinyContext", "TIME magic:" + cacheDir.getAbsolutePath() + "/" + url.getFile());

                    ObjectOutputStream out = new ObjectOutputStream(fileout);
                    out.writeObject(olist);
                    out.close();

                    if (stateListener != null) {
                        stateListener.stateChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onData(Object object) {
            }

            public void onError(Object msg, Object... info) {
                if (stateListener != null) {
                    stateListener.stateChanged(1);
                }
            }

            public void onProgress(long total) {
            }

            public void onTransferred(long count, long current) {
            }

        });

        // An interceptor that returns true takes over the request, and it is never sent. The
        // listener above fires only if the interceptor itself sends it.
        if (requestInterceptor != null) {
            if (requestInterceptor.onNavigate(sender, request))
                return;
        }

        netClient.sendPacket(request);
    }

    /**
     * Resolves the target against the current page, preferring a local override found by
     * getResourceUrl. It either hands it to the system browser or replaces the current page with
     * it.
     */
    public void open(URI url) {
        try {
            final URI resolved = getResourceUrl(this.getBaseURL().toURI(), url);
            if (resolved.getScheme().toLowerCase().equals("browser")) {
                TinyLog.i(TAG, "url:" + resolved.getScheme() + " " + resolved.toString().substring(7));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(resolved.toString().substring("browser://".length())));

                tiny.startActivity(intent);
            } else {
                // Navigation is posted to the Handler instead of running inline, so a script that
                // calls open finishes its current call before the page is torn down.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            navigate(null, resolved.toURL(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url         url for tml
     * @param appearStyle Dialog 出来的方式
     * @param align       对齐方式
     * @param settings    弹窗设置
     */
    public void open(URI url, int appearStyle, int align, boolean canceledOnTouchOutside, boolean cancelable, Object... settings) {

        // Opens a TML page in a TinyPopWindow. An optional V8 settings object can ask for a
        // blurred, dimmed or tinted screenshot of the current screen behind the window.
        TinyLog.i(TAG, "open=================" + this);

        // Only one window at a time: nothing happens while popWindowStack holds a window. The
        // unchecked Activity cast below also requires context to be an Activity.
        if (popWindowStack.size() > 0) return;
        try {
            final URI uri = resolveURI(this.getBaseURL().toURI(), url);
            if (((Activity) context).isFinishing()) return;
            V8Object dialogOpen = null;
            // The script's settings object is twinned so the handle outlives the script call that
            // passed it in. Both code paths below release the twin, and the final isReleased check
            // prevents a second release.
            if (settings.length == 1 && (settings[0] instanceof V8Object)) {
                dialogOpen = ((V8Object) settings[0]).twin();
            }
            final V8Object finalDialogOpen = dialogOpen;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the Handler, because two open calls can both pass the early
                    // checks before either window is shown.
                    if (mPopWindowDialog!=null&&mPopWindowDialog.isShowing()){
                        return;
                    }
                    // changeAlpha is true only for the string true, compared ignoring case. A
                    // missing key or any other value leaves it false.
                    boolean changeAlpha = (finalDialogOpen != null && finalDialogOpen.contains("changeAlpha") && (finalDialogOpen.getString("changeAlpha").equalsIgnoreCase("true") ? true : false));
                    // 127 is the neutral lightness. Only a lightness value different from 127
                    // triggers DrawUtils.Lightness below, but the mere presence of the key still
                    // turns on the screenshot.
                    int lightnessNum = 255 - 128;
                    if (finalDialogOpen != null && finalDialogOpen.contains("lightness")) {
                        try {
                            lightnessNum = (int) Float.parseFloat(String.valueOf(finalDialogOpen.get("lightness")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int blur = 0;
                    // blur "true" means radius 30. Any other non-empty value is parsed as a float
                    // and truncated, so "12.7" gives 12, and an unparsable value gives 0.
                    if (finalDialogOpen != null && finalDialogOpen.contains("blur") && finalDialogOpen.getString("blur").equals("true")) {
                        blur = 30;
                    } else if (finalDialogOpen != null && finalDialogOpen.contains("blur") && !finalDialogOpen.getString("blur").equals("")) {
                        try {
                            blur = (int) Float.parseFloat(finalDialogOpen.get("blur").toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            blur = 0;
                        }
                    }
                    // A screenshot is taken only if the settings handle is still live and blur,
                    // changeAlpha or a lightness key asks for one. This flag is later passed to
                    // setOpenGlass.
                    boolean doBlur = (finalDialogOpen != null && !finalDialogOpen.isReleased() && !finalDialogOpen.isUndefined() && (blur != 0 || changeAlpha || finalDialogOpen.contains("lightness"))) ? true : false;

                    ImageView iv = null;
                    if (doBlur) {
                        // With a navigation bar present, the capture uses the first child of the
                        // content view. Otherwise it uses the whole decor view. In both cases the
                        // view must be a ViewGroup, because the finished image is added to it.
                        int statusHeight = getNavigationBarHeight((Activity) context);
                        View topmostView;
                        if (statusHeight > 0) {
                            topmostView = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0);
                        } else {
                            topmostView = ((Activity) context).getWindow().getDecorView();
                        }
                        // The drawing cache gives a bitmap of what is currently on screen. Low
                        // quality keeps the capture cheap before the blur.
                        topmostView.setDrawingCacheEnabled(true);
                        topmostView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                        topmostView.buildDrawingCache();
                        Bitmap bm = topmostView.getDrawingCache(true);
                        if (bm != null) {

                            // copy the bitmap
                            bm = Bitmap.createBitmap(bm);
                            // The cache is turned off only after Bitmap.createBitmap has copied
                            // its contents. Destroying it first would leave bm pointing at freed
                            // pixels.
                            topmostView.setDrawingCacheEnabled(false);
                            topmostView.destroyDrawingCache();

                            // showTabBar crops the bottom off the capture, 49 dip by default. On a
                            // 2340 px capture with ratio 3.0 and a 126 px bar, the height becomes
                            // 2340 - 147 - 126 = 2067, so the tab bar stays unblurred.
                            if (finalDialogOpen.contains("showTabBar")) {
                                float showTabBarHeight = 49;
                                try {
                                    showTabBarHeight = Float.parseFloat(String.valueOf(finalDialogOpen.get("showTabBar")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), (bm.getHeight() - (int) (showTabBarHeight * ratio)) - statusHeight);
                            }
                            // Blur runs before lightness, so the darkening or lightening applies
                            // to the already blurred image.
                            if (blur != 0) {
                                bm = DrawUtils.FastBlur(bm, blur);
                            }
                            if (lightnessNum != 255 - 128) {
                                bm = DrawUtils.Lightness(bm, lightnessNum);
                            }

                            // The processed screenshot is put on top of the captured view and
                            // passed to the window, which becomes responsible for it.
                            iv = new ImageView(context);
                            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            iv.setImageBitmap(bm);

                            ((ViewGroup) topmostView).addView(iv);
                        }
                    }


                    // When a live settings object exists, the window gets the twin, and the twin
                    // is released as soon as the window is built. Otherwise the raw settings
                    // varargs are passed through unchanged.
                    if (finalDialogOpen != null && !finalDialogOpen.isReleased() && !finalDialogOpen.isUndefined()) {
                        mPopWindowDialog = new TinyPopWindow(TinyContext.this, uri.toString(), appearStyle, align, canceledOnTouchOutside, cancelable, iv, finalDialogOpen);
                        finalDialogOpen.release();
                    } else {
                        mPopWindowDialog = new TinyPopWindow(TinyContext.this, uri.toString(), appearStyle, align, canceledOnTouchOutside, cancelable, iv, settings);
                    }
                    mPopWindowDialog.setOpenGlass(doBlur);
                    mPopWindowDialog.show();
                    if (finalDialogOpen != null && !finalDialogOpen.isReleased()) {
                        finalDialogOpen.release();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing is left to Tiny. This context keeps its document until onDestroy.
     */
    public void close() {
        tiny.close();
    }

    public void warn(String msg) {
    }

    /**
     * Shows the toast from the Handler so scripts can call this from any thread. It is skipped if
     * onDestroy has already cleared context.
     */
    public void info(String msg) {
        getHandler().post(new Runnable() {
            public void run() {
                if (context != null) {
                    UIUtils.showToast(context, msg);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable alert. A V8 object supplies title, msg and button, and the button
     * runs callbacks[0] in the current document. Any other value is shown as text with fixed
     * labels. The V8 form requires at least one callback, or callbacks[0] throws.
     */
    public void alert(Object obj,V8Function... callbacks) {

        // SINGLE_DIALOG is a static flag set after every show. A later alert clears it under the
        // class lock and dismisses the previous alertDialog, so a new alert replaces the old one
        // instead of stacking on top of it.
        if (TinyConfig.SINGLE_DIALOG) {
            synchronized (TinyContext.class) {
                if (TinyConfig.SINGLE_DIALOG) {
                    TinyConfig.SINGLE_DIALOG = false;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    alertDialog = null;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (obj instanceof V8Object) {
            final V8Object data = ((V8Object) obj).twin();
            // Twins keep the data and callback alive after the script call returns. The click
            // handler releases both once the callback has run.
            final V8Function callback = callbacks[0].twin();
            builder.setTitle(data.getString("title"));
            builder.setMessage(data.getString("msg"));
            builder.setPositiveButton(data.getString("button"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    // The callback runs through curDocument, the document current at click time,
                    // not the one that opened the alert.
                    curDocument.getScriptExecutor().call(callback, null);
                    data.release();
                    callback.release();

                }
            });
        } else {
            builder.setTitle("提示");
            builder.setMessage(obj.toString());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    alertDialog.dismiss();
                }
            });
        }

        // Not cancelable, so the only way out is the button. For the V8 form that guarantees the
        // twins are released.
        builder.setCancelable(false);
        alertDialog = builder.create();

        alertDialog.show();
        TinyConfig.SINGLE_DIALOG = true;
    }

    /**
     * Shows a two-button confirm dialog and calls the callback with "0" for the positive button or
     * "1" for the negative one. A V8 object supplies title, msg and a buttons array, with index 0
     * as the positive label and index 1 as the negative label. A plain value becomes the message
     * under fixed default labels.
     */
    public void confirm(Object obj, final V8Function callback) {
        final V8Function callbackTwin = callback.twin();
        String title = "提示";
        String msg = "确定";
        String positive = "确认";
        String negative = "取消";
        if (obj instanceof V8Object) {
            final V8Object data = ((V8Object) obj).twin();
            title = data.getString("title");
            msg = data.getString("msg");
            // buttons must have at least two entries. The labels are read with toString on each
            // entry.
            positive = data.getArray("buttons").get(0).toString();
            negative = data.getArray("buttons").get(1).toString();
            data.release();
        } else {
            msg = obj.toString();
        }

        // Follows the same replacement rule as alert, but against confirmDialog: a new confirm
        // dismisses the previous one.
        if (TinyConfig.SINGLE_DIALOG) {
            synchronized (TinyContext.class) {
                if (TinyConfig.SINGLE_DIALOG) {
                    TinyConfig.SINGLE_DIALOG = false;
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    confirmDialog = null;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Each button builds its argument array in the V8 runtime of the current document, calls
        // the twin, and then releases the twin and the array. Whichever button is pressed first
        // consumes the twin.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                V8 v8 = curDocument.getV8();
                V8Array params = new V8Array(v8);
                params.push("0");
                curDocument.getScriptExecutor().call(callbackTwin, params);
                confirmDialog.dismiss();
                callbackTwin.release();
                params.release();

            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                V8 v8 = curDocument.getV8();
                V8Array params = new V8Array(v8);
                params.push("1");
                curDocument.getScriptExecutor().call(callbackTwin, params);
                confirmDialog.dismiss();
                callbackTwin.release();
                params.release();

            }
        });
        confirmDialog = builder.create();

        confirmDialog.show();
        TinyConfig.SINGLE_DIALOG = true;
    }

    /**
     * Shows the blocking progress indicator. In TINY_FRAME mode this is the frame context on top
     * of Tiny.frameThreadLocal, reached by reflection. Otherwise it is the local lockDialog.
     */
    public void lockProgress() {

        if (TinyConfig.USE_TINY_FRAME) {
            try {
                // peek requires a non-empty frameThreadLocal. If it is empty, the exception is
                // caught and only logged, but locking is still set below.
                Object ctx = Tiny.frameThreadLocal.peek();
                Class aClass = Class.forName("cn.valbetor.tiny.frame.TinyFrameContext");
                Method meth = aClass.getDeclaredMethod("lockProgress", new Class[0]);
                meth.invoke(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (lockDialog != null)
                lockDialog.show();
        }

        // Records that a lock is held so onDestroy can release it when the page goes away.
        locking = true;
    }

    public Handler getHandler() {
        return tiny.getHandler();
    }

    /**
     * Undoes lockProgress by the same route. locking is cleared first, so a failing dismiss still
     * leaves the context marked unlocked.
     */
    public void unlockProgress() {

        locking = false;

        if (TinyConfig.USE_TINY_FRAME) {
            try {
                // Unlike lockProgress, an empty or missing frame stack is checked for here and
                // skipped.
                if (Tiny.frameThreadLocal != null && !Tiny.frameThreadLocal.isEmpty()) {
                    Object ctx = Tiny.frameThreadLocal.peek();
                    Class aClass = Class.forName("cn.valbetor.tiny.frame.TinyFrameContext");
                    Method meth = aClass.getDeclaredMethod("unlockProgress", new Class[0]);
                    meth.invoke(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Does nothing when no lock dialog was created, for example when lockable was off.
            if (lockDialog == null) return;

            try {
                lockDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Passes the check straight to AndPermission. It reports true only if every permission given
     * is granted.
     */
    public boolean hasPermission(String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * executor runs when all permissions are granted. On denial, permissions the user has refused
     * permanently lead to a settings dialog. Otherwise the callback gets the 401 failure object,
     * or, with no callback, a toast appears.
     */
    public void requestPermission(Action<List<String>> executor, V8Function callback, String... permissions) {
        final V8Function callbackFinal;
        // The callback is twinned so it survives the asynchronous permission flow. A null callback
        // stays null, which later means a toast instead of a script call.
        if (callback != null) {
            callbackFinal = callback.twin();
        } else {
            callbackFinal = null;
        }
        AndPermission.with(context).runtime().permission(permissions).rationale(new RuntimeRationale()).onGranted(executor).onDenied(new Action() {
            @Override
            public void onAction(@NonNull Object data) {
                List<String> permissions = (List<String>) data;
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    showSettingDialog(permissions, callbackFinal);
                } else {
                    failPermission(callbackFinal);
                }
            }
        }).start();
    }

    /**
     * Opens the system permission settings screen. On return it always reports the 401 failure and
     * does not check again whether permissions were granted.
     */
    public void setPermission(V8Function callback) {
        final V8Function callbackFinal;
        if (callback != null) {
            callbackFinal = callback.twin();
        } else {
            callbackFinal = null;
        }
        AndPermission.with(context).runtime().setting().onComeback(new Setting.Action() {
            @Override
            public void onAction() {
                failPermission(callbackFinal);
            }
        }).start();
    }

    /**
     * Calls the script callback with one argument, an object { status: "401", statusMsg }, in the
     * current document. Nothing is called if there is no document or its runtime is released.
     * Without a callback a toast is shown.
     */
    private void failPermission(V8Function callback) {
        if (callback != null) {
            if (tiny != null) {
                TmlDocument doc = getCurDocument();
                if (doc != null) {
                    V8 v8 = doc.getV8();
                    if (v8 != null && !v8.isReleased() && !v8.isUndefined()) {

                        V8Array params = new V8Array(v8);
                        V8Object param = new V8Object(v8);
                        param.add("status", "401");
                        param.add("statusMsg", "Please activate permissions");
                        params.push(param);

                        ScriptExecutor ctx = doc.getScriptExecutor();
                        if (ctx != null) {
                            ctx.call(callback, params);
                        }
                        params.release();
                    }
                }
            }
        } else {
            toast("Please activate permissions");
        }
    }

    /**
     * Explains which permissions are permanently denied. The settings button continues into
     * setPermission, and cancel reports the 401 failure immediately.
     */
    private void showSettingDialog(List<String> permissions, final V8Function callback) {
        final V8Function callbackFinal;
        // The callback is twinned a second time here, so the handle from requestPermission and
        // this one are separate handles.
        if (callback != null) {
            callbackFinal = callback.twin();
        } else {
            callbackFinal = null;
        }
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new android.app.AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog).setMessage(message).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPermission(callbackFinal);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                failPermission(callbackFinal);
            }
        }).show();
    }

    /**
     * Main page load. It fetches the TML at url and prepares a new document off the Handler:
     * decryption, includes, language placeholders, parsing, then waits for styles and scripts. It
     * then swaps the new page into rootView on the Handler. The frame argument is not used.
     */
    public void navigate(final Element sender, final URL url, String frame) {
        //auto set current url
        baseURL = url;

        final String path = url.toString();
        String resPath = null;
        try {
            // The request goes to a local override under the external Documents/assets folder when
            // getResourceUrl finds one. Otherwise it goes to the URL itself. The document's base
            // URI below is always the original url.
            URL resurl = getResourceUrl(null, url.toURI()).toURL();
            resPath = resurl.toString();
        } catch (Exception e) {
            e.printStackTrace();
            resPath = path;
        }
        TinyLog.w("VN LOG", String.format("TML>>>>> page start %s ", url));
        Request request = new Request(resPath, this.netClient);
        request.method = 0;
        request.priority = 1000;
        request.addListener(new RequestListener() {
            public void onData(Object obj) {

            }

            public void onData(byte[] data, Header[] headers) {
                try {
                    // The old document is detached at once, so later code sees only the new one.
                    // Destroying it is posted to the Handler, because it still owns views that may
                    // be on screen.
                    if (curDocument != null) {
                        final TmlDocument document = curDocument;
                        curDocument = null;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    document.destory();
                                    document.onDestroy();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    String s = new String(data);

                    // With encrypted resources, the raw bytes are 3DES-decrypted with the key from
                    // JNICall.get3DES. The string decoded above is then discarded.
                    if (TinyConfig.ResourceEncrypted) {
                        String key = JNICall.get3DES();
                        s = new String(ThreeDes.decryptMode(key.getBytes(), data));//解密
                    }

                    // Include expansion happens before language substitution, so placeholders
                    // inside included fragments are replaced as well.
                    s = replaceInclude(s);
                    TinyConfig config = tinyConfig;
                    if (TinyConfig.multiLanguage) {
                        // Finds placeholders of the form ${word}. For ${title}, the key is the
                        // text between "${" and "}", which is title.
                        Matcher matcher = Pattern.compile("\\$\\{\\w+\\}").matcher(s);
                        while (matcher.find()) {
                            String v = matcher.group();
                            String key = v.substring(2, v.length() - 1);
                            if (TinyLanguage.langs != null) {
                                try {
                                    // An empty language table means the languages have not been
                                    // read yet. This thread blocks until readLanguage reports
                                    // completion, with no timeout. If langs is null, substitution
                                    // is skipped entirely.
                                    if (TinyLanguage.langs.size() == 0) {
                                        final ConditionVariable conditionVariable = new ConditionVariable();
                                        TinyLanguageManger.getInstance().readLanguage(new TinyLanguageManger.InitLanguageListener() {
                                            @Override
                                            public void readEndCallBack() {
                                                conditionVariable.open();
                                            }
                                        });
                                        conditionVariable.block();
                                    }
                                    // The table is chosen by the sys_lang value in LocalStorage. A
                                    // missing key leaves the placeholder in the page, and a
                                    // missing language throws, which is logged and ends
                                    // substitution for that placeholder.
                                    String result = TinyLanguage.langs.get(LocalStorage.getInstance(context).loadString("sys_lang", true)).get(key);
                                    if (result != null) {
                                        // replaceAll swaps every occurrence of this placeholder at
                                        // once. quoteReplacement keeps a $ or \ in the translation
                                        // from being read as a group reference.
                                        s = s.replaceAll("\\$\\{" + key + "\\}", java.util.regex.Matcher.quoteReplacement(result));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TinyLog.i(TAG, "lang----tinyframeERR-----:" + e.getMessage());

                                }
                            }
                        }
                    }

                    Tokenizer tokenizer = new Tokenizer(s);
                    tokenizer.tokenize();
                    TmlDocumentBuilder documentBuilder = new TmlDocumentBuilder(TinyContext.this);
                    TmlParser parser = new TmlParser(tokenizer.getTokens(), documentBuilder);
                    parser.parse();
                    TmlDocument document = (TmlDocument) documentBuilder.getDocument();

                    // Only top-level nodes are checked. Markup that parses but has no html root is
                    // rejected here, before any style or script work, and ends in the error path
                    // below.
                    Iterator<Node> nodes = document.getChildNodes().iterator();
                    boolean b = false;
                    while (nodes.hasNext()) {
                        if (nodes.next() instanceof TmlHtml) {
                            b = true;
                        }
                    }
                    if (!b) {
                        throw new Exception("TML解析出错");
                    }

                    document.setBaseURI(url.toURI());
                    // The root element's id attribute is published on Tiny as tmlId.
                    tiny.tmlId = document.getDocumentElement().getAttribute("id");
                    curDocument = document;

                    // A precomputed set of sheets stored in Turbo.turboMap under the URL path is
                    // applied directly. This skips waiting for the page's own style loads.
                    if (Turbo.turboMap.containsKey(url.getFile())) {
                        try {
                            document.addStyleSheets((List) Turbo.turboMap.get(url.getFile()));
                            document.applyStyleSheet();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // count is shared by all style elements, so the page waits at most about
                        // 5000 one-millisecond sleeps in total. loadStyleSheet sets the style
                        // index to 0 on success or 1 on error, which ends the wait for that
                        // element.
                        int count = 0;
                        //因为css样式也是异步加载，所以要检测CSS样式是否加载完毕后，再进行样式应用
                        Iterator<Element> iter = document.getStyleElement().iterator();
                        while (iter.hasNext()) {
                            TmlStyle style = (TmlStyle) iter.next();
                            while (!style.hasStyleIndex()) {
                                try {
                                    Thread.sleep(1);
                                    if (++count > 5000) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    if (logger != null)
                                        logger.error(e);

                                }
                            }
                        }

                        document.applyStyleSheet();

                    }

                    // Layout preparation runs here, before the scripts are awaited, on the thread
                    // delivering the response.
                    Element root = document.getDocumentElement();
                    ((TmlHtml) root).getRenderable().preLayoutChildren();

                    // Each script waits with no cap until loadScript sets its index, 0 after the
                    // source arrives or 1 on error. A script whose request never completes
                    // therefore holds the page here.
                    Iterator<Element> iter = document.getScriptElements().iterator();
                    while (iter.hasNext()) {
                        TmlScript script = (TmlScript) iter.next();
                        while (!script.hasScriptIndex()) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                if (logger != null)
                                    logger.error(e);

                            }
                        }
                    }

                    // The panel is built off the Handler but attached on it. rootPanel points at
                    // the new panel from here on, even before it is shown.
                    final TmlPanel newPanel = new TmlPanel(context, (TmlElement) document.getDocumentElement());
                    rootPanel = newPanel;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // If curDocument was cleared before this runs, by onDestroy or a newer
                            // response, the prepared page is dropped without being attached.
                            if (curDocument == null) {
                                return;
                            }
                            // The panel gets rootView's current measured size, so rootView must
                            // already have been measured for the page to lay out at full size.
                            rootPanel.attachDocument(document, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                            try {
                                // Scripts run only after the document is attached, so they can
                                // reach rendered elements. A failure does not stop the page from
                                // being shown. On API 19 and above the error gets page details as
                                // a suppressed exception and is sent with
                                // MobclickAgent.reportError.
                                document.loadScripts();
                            } catch (Exception e) {
                                //自定义错误信息
                                if (Build.VERSION.SDK_INT >= 19 && crashHandler != null) {
                                    String customError = CrashHandler.getTinyInfo(context, url.toString());
                                    e.addSuppressed(new Exception("TinyContext.loadScripts: " + customError));
                                    MobclickAgent.reportError(context, e);
                                }
                                e.printStackTrace();
                                if (logger != null)
                                    logger.error(e);

                            }

                            // The listener is registered before the panel is added, so the layout
                            // caused by addView triggers it. It removes itself first, so onload
                            // and state 2 happen once per page.
                            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    ((TmlElement) getCurDocument().getDocumentElement()).onload();
                                    getHandler().post(new Runnable() {
                                        public void run() {
                                            if (stateListener != null) {
                                                stateListener.stateChanged(2);
                                            }
                                        }
                                    });
                                }
                            });
                            // Old views are removed only now, so the previous page stays visible
                            // until the new one is ready.
                            rootView.removeAllViews();
                            rootView.addView(rootPanel);

                            TinyLog.e("VN LOG", String.format("TML<<<<< page end:%s ", url));
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any failure while building the page is shown through
                    // ScriptExecutor.showError on the Handler, logged, and written out by
                    // CrashHandler when one exists. stateListener is not told.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ScriptExecutor.showError(e,context);
                        }
                    });
                    if (logger != null)
                        logger.error(e);
                    try {
                        if (crashHandler != null)
                            crashHandler.dumpExceptionToSDCard(e);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        if (logger != null)
                            logger.error(ex);
                    }
                }
            }

            // Handles a failed page fetch. With no error page configured, stateListener gets 1.
            // Otherwise the configured error page is loaded instead. An error message for the
            // missing URL is shown in every case.
            public void onError(Object msg, Object... info) {

                if (logger != null)
                    logger.debug("onError url:" + url + " msg:" + msg);

                if (TextUtils.isEmpty(tinyConfig.errorPage)) {
                    if (stateListener != null) {
                        stateListener.stateChanged(1);
                    }
                } else {
                    try {
                        // baseURL already points at the failed page, so a relative error page
                        // resolves beside it. With errorPage error.tml, a failure on
                        // .../app/index.tml leads to .../app/error.tml.
                        URL errorURL = baseURL.toURI().resolve(tinyConfig.errorPage).toURL();
                        // If the error page itself failed, it reports state 1 instead of
                        // navigating again. Without this check it would retry the same missing
                        // page forever.
                        if (errorURL.toString().equals(url.toString()) || url.toString().endsWith("/" + tinyConfig.errorPage)) {
                            if (stateListener != null) {
                                stateListener.stateChanged(1);
                            }
                        } else {
                            navigate(null, errorURL, "self");
                        }
                    } catch (MalformedURLException | URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                getHandler().post(new Runnable() {
                    public void run() {
                        ScriptExecutor.showError(new Exception("tml:" + url.toString() + ",not found"),context);
                    }
                });
            }

            public void onProgress(long total) {
            }

            public void onTransferred(long count, long current) {
            }

        });

        if (requestInterceptor != null) {
            if (requestInterceptor.onNavigate(sender, request))
                return;
        }

        netClient.sendPacket(request);
    }

    /**
     * Same load and style wait as turboCreateNavigate, with a different cache. This one writes a
     * map from each element's path to its computed CSS properties, so the cache is tied to this
     * exact document structure.
     */
    public void turboCreateNavigate2(final Element sender, final URL url, final String frame) {

        baseURL = url;
        Request request = new Request(url.toString(), this.netClient);
        request.method = 0;
        request.priority = 1000;
        request.addListener(new RequestListener() {
            long startTime = System.currentTimeMillis();

            public void onData(byte[] data, Header[] headers) {
                TinyLog.i(TAG, "TIME load data:" + (System.currentTimeMillis() - startTime) + " " + url);
                try {
                    if (curDocument != null) {
                        curDocument.destory();
                        curDocument = null;
                    }

                    startTime = System.currentTimeMillis();
                    Tokenizer tokenizer = new Tokenizer(new String(data));
                    tokenizer.tokenize();

                    startTime = System.currentTimeMillis();
                    TmlDocumentBuilder documentBuilder = new TmlDocumentBuilder(TinyContext.this);
                    TmlParser documentParser = new TmlParser(tokenizer.getTokens(), documentBuilder);
                    documentParser.parse();
                    TmlDocument doc = (TmlDocument) documentBuilder.getDocument();

                    doc.setBaseURI(url.toURI());
                    curDocument = doc;

                    startTime = System.currentTimeMillis();
                    Iterator<Element> iter = doc.getStyleElement().iterator();

                    int count = 0;
                    while (iter.hasNext()) {
                        TmlStyle style = (TmlStyle) iter.next();
                        while (!style.hasStyleIndex()) {
                            try {
                                Thread.sleep(1);
                                if (++count > 2000) {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    startTime = System.currentTimeMillis();
                    doc.applyStyleSheet();

                    // Only TmlElement nodes from the plain element list are stored. Two elements
                    // with the same path share one map key, and the later one replaces the
                    // earlier.
                    HashMap omap = new HashMap();
                    Iterator<Node> niter = doc.getPlainElementsList().iterator();
                    while (niter.hasNext()) {
                        Node node = niter.next();
                        if (!(node instanceof TmlElement)) {
                            continue;
                        }

                        TmlElement ele = (TmlElement) node;
                        omap.put(ele.getPath(), ele.getCSSProperties());

                    }


                    File cacheDir = context.getCacheDir();
                    FileOutputStream fileout = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + url.getFile());
                    TinyLog.i("TinyContext", "TIME magic:" + cacheDir.getAbsolutePath() + "/" + url.getFile());

                    ObjectOutputStream out = new ObjectOutputStream(fileout);
                    out.writeObject(omap);
                    out.close();

                    if (stateListener != null) {
                        stateListener.stateChanged(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onData(Object object) {
            }

            public void onError(Object msg, Object... info) {
                if (stateListener != null) {
                    stateListener.stateChanged(1);
                }
            }

            public void onProgress(long total) {
            }

            public void onTransferred(long count, long current) {
            }

        });

        if (requestInterceptor != null) {
            if (requestInterceptor.onNavigate(sender, request))
                return;
        }

        netClient.sendPacket(request);
    }

    /**
     * Maps a resource reference to a file under the external Documents/assets folder when a
     * matching file exists there, and otherwise to the reference resolved against baseURI. Images
     * are first looked for under their resStuff-marked name, and style sheets under the best
     * device variant in that folder.
     */
    public URI getResourceUrl(URI baseURI, URI URI) {

        //实际文件路径
        String resourcePath = context.getExternalFilesDir("Documents") + "/assets/";

        //加载资源文件
        String resolved = baseURI == null ? URI.toString() : baseURI.resolve(URI).toString();
        // The file scheme is stripped, so the rest of the method works on a plain relative or
        // absolute path string.
        resolved = resolved.replace("file:///", "");
        resolved = resolved.replace("file:/", "");

        // The dot can be anywhere in the path, so a dotted directory name also enters this branch.
        // The text after the last dot is taken as the extension.
        if (resolved.indexOf(".") > -1) { //.png .jpg 等后缀
            String filePath = resolved.substring(0, resolved.lastIndexOf("."));
            String fileSuffix = resolved.substring(resolved.lastIndexOf(".") + 1);

            String target = resolved;
            // Only png and jpg names get NetClientConfig.resStuff inserted before the extension:
            // img/logo.png is looked for as img/logo + resStuff + .png. If that file is absent,
            // the fallback returns the unmarked original.
            if (fileSuffix.equals("png") || fileSuffix.equals("jpg")) {
                target = filePath + NetClientConfig.resStuff + "." + fileSuffix;
            }

            int x = target.indexOf("/");
            if (x > -1) {
                if (target.contains("assets")) {
                    // For paths containing assets, only the part from the last assets/ onward is
                    // kept, and the doubled prefix is collapsed. Example: assets/css/main.css
                    // leads to folder .../Documents/assets/css and file main.css.
                    resourcePath = (resourcePath + target.substring(target.lastIndexOf("assets/"), target.lastIndexOf("/"))).replaceAll("assets/assets", "assets");
                } else {
                    // Other paths are appended as they are, so img/logo.png looks in
                    // .../Documents/assets/img.
                    resourcePath += target.substring(0, target.lastIndexOf("/"));
                }
                resolved = target.substring(target.lastIndexOf("/") + 1);
            }
        }

        // File.list returns null when the folder does not exist, which skips the variant search.
        String[] files = new File(resourcePath).list();
        // device variants (name_ad.css, name_hdpi.css ...) stand in for style sheets only
        if (files != null && resolved.endsWith(".css")) {
            Arrays.sort(files, new LengthComparator());
            // The variant search uses the same longest-name-first rule as getHackCSS. With
            // main.css and files main_ad.css and main_ad_hdpi.css present on an _hdpi device,
            // resolved becomes main_ad_hdpi.css.
            String filePath = resolved.substring(0, resolved.lastIndexOf("."));
            variants:
            for (int i = 0; i < files.length; i++) {
                String f = files[i];
                for (String suffix : cssSuffix
                ) {
                    if (f.equals(filePath + suffix + ".css")) {
                        resolved = f;
                        break variants;
                    }
                }
            }
        }
        File file = new File(resourcePath, resolved);
        if (file.exists()) {
            return file.toURI();
        } else {
            try {
                if (!URI.isAbsolute() && baseURI.toString().contains("Android/data")) {
                    String tmp = URI.toString();
                    URI = new URI("file:///" + tmp);
                }
                return baseURI == null ? URI : baseURI.resolve(URI);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Loads the image for an ImageElement, but only while the element still wants this exact
     * source. A load started for an old src is dropped at both entry and arrival.
     */
    public void loadImage(final URI source, final ImageElement imageElement) {

        if (imageElement == null) return;

        // The source is compared with the element's current URI. This stops an earlier, slower
        // request from overwriting a newer image.
        if (source == null || !source.equals(imageElement.getUri())) return;

        try {
            final URI imageUri = getResourceUrl(imageElement.getOwnerDocument().getBaseURI(), source);
            Request request = new Request(imageUri.toString(), this.netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {

                // Object-form data is handed over as it is, assumed to be a Bitmap, without the
                // source recheck or scaling done on the byte path.
                public void onData(Object obj) {
                    imageElement.setImage(source, (Bitmap) obj);
                }

                public void onData(byte[] data, Header[] headers) {

                    try {
                        // The same staleness check is repeated on arrival, because src may have
                        // changed while the request was in flight.
                        if (imageElement == null) return;
                        if (source == null || !source.equals(imageElement.getUri())) return;

                        if (data.length / 1024 > 100) {
                            TinyLog.i(TAG, "loadImage data.length:" + data.length / 1024 + "KB");

                        }
                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

                        // Only images loaded from file URLs are rescaled, to make up for packaged
                        // density differing from the device. Example: densityDpi 480 with
                        // resDensityDpi 320 gives scale 1.5, so a 100x40 image becomes 150x60.
                        boolean isAsset = request.getURI().toString().startsWith("file");
                        if (bm != null && isAsset && NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                            int width = bm.getWidth();
                            int height = bm.getHeight();
                            float scaleWidth = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                            float scaleHeight = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                            Matrix mtx = new Matrix();
                            mtx.postScale(scaleWidth, scaleHeight);
                            Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, mtx, true);
                            // The original bitmap is recycled only when createBitmap produced a
                            // different image. Recycling a bitmap that is still the result would
                            // leave the element with freed pixels.
                            if (newBitmap != null && !newBitmap.sameAs(bm)) {
                                bm.recycle();
                                bm = newBitmap;
                            }
                        }
                        final Bitmap bitmap = bm;
                        // setImage runs on the Handler, so the view is updated there and not on
                        // the response thread.
                        if (getHandler() != null)
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    imageElement.setImage(source, bitmap);
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failure clears the image for this source instead of leaving the previous one.
                public void onError(Object msg, Object... info) {
                    TinyLog.e(TAG, "imageLoad error:" + msg);
                    imageElement.setImage(source, null);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches an external script and stores its text in the TmlScript node. Setting the script
     * index is what ends navigate's wait for this script, so every outcome sets it: 0 after the
     * text arrives, 1 on request or setup failure.
     */
    public void loadScript(final URI source, final TmlScript TmlScript) {

        try {
            TinyLog.w("VN LOG", String.format("JS>>>>> start to add js:%s ", source));
            URI jsUri = getResourceUrl(TmlScript.getOwnerDocument().getBaseURI(), source);
            Request request = new Request(jsUri.toURL().toString(), this.netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {


                public void onData(Object obj) {

                }

                public void onData(byte[] data, Header[] headers) {
                    String s = new String(data);
                    // If decryption fails, the undecrypted text is stored and still marked as
                    // loaded.
                    if (TinyConfig.ResourceEncrypted) {
                        try {
                            String key = JNICall.get3DES();
                            s = new String(ThreeDes.decryptMode(key.getBytes(), data));//解密
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    TmlScript.setNodeValue(s);


                    TmlScript.setScriptIndex(0);
                    TinyLog.w("VN LOG", String.format("JS<<<<< end to add js:%s ", source));
                }

                public void onError(Object msg, Object... info) {

                    TmlScript.setScriptIndex(1);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
            TmlScript.setScriptIndex(1);
        }
    }

    /**
     * Fetches and parses a style sheet and adds it to the owning document. It sets the style
     * element's index to 0 when added or 1 on error, which navigate waits for.
     */
    public void loadStyleSheet(final URI source, final Element TmlStyle) {

        try {
            TinyLog.w("VN LOG", String.format("CSS>>>>> start to add css:%s ", source));
            URI cssUri = getResourceUrl(TmlStyle.getOwnerDocument().getBaseURI(), source);
            final long startTime = System.currentTimeMillis();
            String check = cssUri.toURL().toString();
            // Files on external storage are loaded as they are. Any other URL is checked for a
            // device-specific variant in the packaged assets first.
            if (!check.startsWith("file:/storage") && !check.contains("mnt/sdcard")) {
                check = getHackCSS(check);
            }
            TinyLog.i(TAG, "TIME judge hack style:" + (System.currentTimeMillis() - startTime) + " " + check);

            final Request request = new Request(check, this.netClient);
            request.method = 0;
            request.priority = 98;
            // Outside IDE debugging, the parsed StyleSheet is cached in serialized form. A later
            // load can then arrive through onData(Object) and skip lexing and parsing.
            if (!TinyConfig.DEBUG_WITH_IDE) {
                request.serialize = true;
            }
            request.addListener(new RequestListener() {
                long startTime = System.currentTimeMillis();

                // Receives a cached StyleSheet. It takes its order from the element's index in the
                // document, so sheets cascade in document order whatever order their requests
                // finish in.
                public void onData(Object obj) {
                    if (obj == null) return;

                    StyleSheet styleSheet;

                    styleSheet = (StyleSheet) obj;
                    styleSheet.setOrder(TmlStyle.getIndex());
                    ((TmlDocument) TmlStyle.getOwnerDocument()).addStyleSheet(styleSheet);
                    ((TmlStyle) TmlStyle).setStyleIndex(0);
                    TinyLog.w("VN LOG", String.format("CSS<<<<< end to add css:%s ", source));
                }

                public void onData(byte[] data, Header[] headers) {
                    try {
                        startTime = System.currentTimeMillis();

                        String s = new String(data);
                        if (TinyConfig.ResourceEncrypted) {
                            String key = JNICall.get3DES();
                            s = new String(ThreeDes.decryptMode(key.getBytes(), data));//解密
                        }
                        CssLexer lexer = new CssLexer(s);
                        lexer.tokenize();

                        startTime = System.currentTimeMillis();

                        // The sheet is tagged with the URL actually fetched, which may be a device
                        // variant and not the one written in the page.
                        DefaultParserHandler handler = new DefaultParserHandler(request.getURI().toString());
                        SelectorParser parser = new SelectorParser(lexer.getTokens(), handler);
                        parser.parse();
                        StyleSheet styleSheet = handler.getStyleSheet();

                        TmlDocument document = (TmlDocument) TmlStyle.getOwnerDocument();
                        styleSheet.setOrder(TmlStyle.getIndex());
                        document.addStyleSheet(styleSheet);

                        ((TmlStyle) TmlStyle).setStyleIndex(0);

                        // Only a freshly parsed sheet is saved to the serialize cache. If parsing
                        // throws, the catch below only logs it and the style index is never set,
                        // so navigate waits until its overall limit.
                        if (request.serialize) {
                            netClient.saveSerializeCache(request, styleSheet);
                        }
                        TinyLog.w("VN LOG", String.format("CSS<<<<< end to add css:%s ", source));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On error the index is set to 1, which ends navigate's wait without adding a
                // sheet.
                public void onError(Object msg, Object... info) {
                    ((TmlStyle) TmlStyle).setStyleIndex(1);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            // Setup failures such as an unresolvable URI are shown through
            // ScriptExecutor.showError on the Handler. The style index stays unset in that case.
            e.printStackTrace();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ScriptExecutor.showError(e,context);
                }
            });
        }
    }

    /**
     * Loads a single background image for an element. Images from file URLs are rescaled by the
     * same device-to-resource density ratio as in loadImage.
     */
    public void loadBackgroundImage(final URI img, final TmlElement sender) {
        try {
            final URI curl = getResourceUrl(sender.getOwnerDocument().getBaseURI(), img);
            final Request request = new Request(curl.toURL().toString(), this.netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {
                public void onData(Object obj) {

                }

                public void onData(byte[] data, Header[] headers) {
                    try {
                        TinyLog.i(TAG, "loadBakcgroundImage:" + curl.toURL().toString());

                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // Rescaling applies only to file URLs, since those come from packaged
                        // resources drawn at resDensityDpi.
                        boolean isAsset = request.getURI().toString().startsWith("file");
                        if (isAsset && NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                            int width = bm.getWidth();
                            int height = bm.getHeight();
                            float scaleWidth = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                            float scaleHeight = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                            Matrix mtx = new Matrix();
                            mtx.postScale(scaleWidth, scaleHeight);
                            Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, mtx, true);
                            if (newBitmap != null && !newBitmap.sameAs(bm)) {
                                bm.recycle();
                                bm = newBitmap;
                            }
                        }

                        if (sender != null) {
                            sender.setBackgroundImage(bm);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onError(Object msg, Object... info) {
                    TinyLog.e(TAG, "loadBakcgroundImage error:" + msg);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a zip of frames for an animated background and passes the decoded bitmaps to the
     * element in entry order.
     */
    public void loadAmBackground(final URI img, final TmlElement sender) {
        try {
            URI uri = sender.getOwnerDocument().getBaseURI();
            URI curl = null;
            if (uri.toString().contains("http://")) {
                String tml_url = uri.toString();
                int i = tml_url.lastIndexOf("/");
                String net_url = tml_url.substring(0, i);
                String image_url = img.toString().replace("file:///", "");
                image_url = image_url.replace("file:/", "");
                image_url = net_url + "/" + image_url;
                curl = new URI(image_url);
            } else {
                curl = getResourceUrl(uri, img);
            }
            Request request = new Request(curl.toURL().toString(), this.netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {
                public void onData(Object obj) {

                }

                public void onData(byte[] data, Header[] headers) {
                    try {
                        ArrayList<Bitmap> bitmapArrayList = new ArrayList();

                        // The whole archive is read from memory. Each entry is decoded as one
                        // frame, and entries that do not decode to a bitmap are left out of the
                        // list.
                        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data, 0, data.length));

                        while (zip.getNextEntry() != null) {
                            Bitmap b = BitmapFactory.decodeStream(zip);
                            if (b != null) {
                                if (NetClientConfig.densityDpi != NetClientConfig.resDensityDpi) {
                                    float scaleWidth = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                                    float scaleHeight = ((float) NetClientConfig.densityDpi) / NetClientConfig.resDensityDpi;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scaleWidth, scaleHeight);
                                }
                                bitmapArrayList.add(b);
                            }
                        }
                        if (sender != null) {
                            TinyLog.i(TAG, "zip:" + bitmapArrayList);
                            sender.setAmBackgroundImage(bitmapArrayList);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onError(Object msg, Object... info) {
                    TinyLog.e(TAG, "loadBakcgroundImage error:" + msg);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a nine-patch style background. The bitmap is decoded and passed on as it is, with none
     * of the density rescaling used for plain backgrounds.
     */
    public void loadBackground9Image(final URI img, final TmlElement sender) {
        try {
            final URI curl = getResourceUrl(sender.getOwnerDocument().getBaseURI(), img);
            final Request request = new Request(curl.toURL().toString(), this.netClient);
            request.method = 0;
            request.priority = 98;
            request.addListener(new RequestListener() {
                long startTime = System.currentTimeMillis();

                public void onData(Object obj) {

                }

                public void onData(byte[] data, Header[] headers) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        TinyLog.i(TAG, "TIME loadBG9:" + (System.currentTimeMillis() - startTime) + " " + curl.toURL().toString());

                        if (sender != null) {
                            sender.setBackground9Image(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onError(Object msg, Object... info) {
                    TinyLog.e(TAG, "loadBakcground9Image error:" + msg);
                }

                public void onProgress(long total) {
                }

                public void onTransferred(long count, long current) {
                }

            });

            netClient.sendPacket(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a markup fragment into a separate document and wraps its root element in an RcText
     * view. curDocument and baseURL are left untouched.
     */
    public RcText getRcTextElement(String html) throws Exception {

        Tokenizer tokenizer = new Tokenizer(html);
        tokenizer.tokenize();
        TmlDocumentBuilder builder = new TmlDocumentBuilder(TinyContext.this);
        TmlParser parser = new TmlParser(tokenizer.getTokens(), builder);
        parser.parse();
        TmlElement dom = (TmlElement) ((TmlDocument) builder.getDocument()).getDocumentElement();

        RcText view = new RcText(context, dom);

        return view;
    }


    /**
     * True between lockProgress and unlockProgress. onDestroy reads it to release a lock the page
     * left open.
     */
    private boolean locking = false;

    public TmlDocument getCurDocument() {
        return curDocument;
    }


    public NetClient getNetClient() {
        return netClient;
    }


    public URL getBaseURL() {
        return baseURL;
    }

    public TmlPanel getRootPanel() {
        return rootPanel;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    public Tiny getTiny() {
        return tiny;
    }

    public TinyConfig getTinyConfig() {
        return tinyConfig;
    }

    protected void toast(String msg) {
        UIUtils.showToast(context, msg);
    }


    public void setRequestInterceptor(RequestInterceptor interceptor) {
        this.requestInterceptor = interceptor;
    }


    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Releases only the current document and keeps the reference. onDestroy is the full teardown.
     */
    public void destory() {
        if (curDocument != null) {
            curDocument.destory();
        }
    }

    /**
     * Full teardown. Open dialogs are dismissed and a held lock is released only when a document
     * is still current. The embed manager, listeners and context are cleared in every case, after
     * which posted callbacks that check context return early.
     */
    public void onDestroy() {
        if (curDocument != null) {
            curDocument.onDestroy();
            curDocument = null;
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            // Sets a count of 1 on the shared TinyDialog before unlocking, so the lock left by
            // this page is closed.
            if (locking) {
                TinyDialog.getInstance(context, false).setScnt(1);
                unlockProgress();
            }
        }
        if (embedManager != null) {
            embedManager.onDestroy();
            embedManager = null;
        }
        stateListener = null;
        crashHandler = null;
        requestInterceptor = null;
        context = null;
        if (rootView != null) {
            rootView.removeAllViews();
        }
        if (rootPanel != null) {
            rootPanel.removeAllViews();
            rootPanel.release();
            rootPanel.onDestroy();
            rootPanel = null;
        }
    }

    /**
     * Sends an HTTP request on behalf of script code and reports back on the Handler. success gets
     * the body and a headers object, error gets a message and an optional type, and progress gets
     * whole percentages.
     */
    public void asynchRequest(final TmlDocument document, String method, URI url, HashMap headers, String bodyStr, V8Array fileNames, int timeout,final V8Function successFunction,final V8Function errorFunction,final V8Function progressFunction,V8Object config, boolean merge, String ssl) {
        try {

            // Relative URLs resolve against the calling document's base, not baseURL, so a request
            // from a pop-up's document resolves beside that document.
            URI uri = document.getBaseURI().resolve(url);

            Request request = new Request(uri.toString(), this.netClient);

            // get, post, put and delete map to 0, 1, 2 and 3. Names are matched in lower case
            // only, and any other value leaves the Request default.
            if (method != null) {
                if (method.equals("get")) {
                    request.method = 0;
                } else if (method.equals("post")) {
                    request.method = 1;
                } else if (method.equals("put")) {
                    request.method = 2;
                } else if (method.equals("delete")) {
                    request.method = 3;
                }
            }

            if (bodyStr != null && !bodyStr.equals("")) {
                request.setParams(bodyStr);
            }

            if (headers != null) {
                request.headers.putAll(headers);
            }

            if (ssl != null) {
                request.ssl = ssl;
            }

            request.timeout = timeout;
            // merge decides whether response cookies replace the stored ones, through
            // replaceCookies.
            request.replaceCookies = merge;
            request.priority = 100;
            // content-type zip marks a resource update and takes precedence. Otherwise download
            // true turns on file download, with savePath as the optional target.
            if (config != null) {
                if (config.contains("content-type") && "zip".equals(config.getString("content-type"))) {
                    request.isUpdateResource = true;
                } else if (config.contains("download") && "true".equals(config.get("download").toString())) {
                    request.isDownload = true;
                    if (config.contains("savePath")) {
                        request.downloadPath = config.getString("savePath");
                    }
                }
            }

            // Each file name must be a valid URI string, or new URI throws and the request is
            // never sent.
            if (fileNames != null) {
                request.file = new ArrayList<>();

                for (int i = 0; i < fileNames.length(); i++) {
                    request.file.add(new URI(fileNames.get(i).toString()));
                }
            }
            TinyLog.w("VN NET LOG", String.format("@@@@@@ net start:%s", url));
            request.addListener(new RequestListener() {
                long startTime = System.currentTimeMillis();

                public void onData(Object obj) {
                }

                public void onData(final byte[] data, final Header[] headers) {

                    // Checked both before posting and inside the runnable, because onDestroy can
                    // clear context in between.
                    if(context==null) return;
                    getHandler().post(new Runnable() {
                        public void run() {
                            if(context==null) return;
                            TinyLog.w("VN NET LOG", String.format("@@@@@@ net end:%s", url));


                            try {
                                // The body is decoded as GBK only when LocalStorage holds gbk or
                                // GBK under file_encoding. Every other value, including none,
                                // means UTF-8.
                                String charset = LocalStorage.getInstance(context.getApplicationContext()).loadString("file_encoding", true);
                                String body = null;
                                if ("gbk".equals(charset) || "GBK".equals(charset)) {
                                    body = new String(data, "GBK");
                                } else {
                                    body = new String(data, "utf-8");
                                }

                                V8Object hs = null;
                                // The V8 runtime is taken from the current document, but the
                                // callback runs through the calling document's executor.
                                V8 v8 = getCurDocument().getV8();
                                if (!v8.isReleased() && !v8.isUndefined()) {
                                    // Repeated header names are grouped into one array, so two
                                    // Set-Cookie headers become { "Set-Cookie": [first, second] }.
                                    // With no headers the second argument is null.
                                    if (headers != null) {
                                        hs = new V8Object(v8);
                                        for (int i = 0; i < headers.length; i++) {
                                            Header header = headers[i];
                                            if (hs.contains(header.getName())) {
                                                V8Array arr = (V8Array) hs.get(header.getName());
                                                arr.push(header.getValue());
                                            } else {
                                                V8Array array = new V8Array(v8);
                                                array.push(header.getValue());
                                                hs.add(header.getName(), array);
                                            }
                                        }
                                    }
                                    V8Array v8Array = new V8Array(v8);
                                    v8Array.push(body);
                                    v8Array.push(hs);

                                    document.getScriptExecutor().call(successFunction, v8Array);

                                    // Every handle created for the call is released afterwards:
                                    // the per-name arrays, the headers object and the argument
                                    // array.
                                    if (hs != null) {
                                        if (headers != null) {
                                            for (int i = 0; i < headers.length; i++) {
                                                Header header = headers[i];
                                                if (hs.contains(header.getName())) {
                                                    V8Array header_arr = (V8Array) hs.get(header.getName());
                                                    header_arr.release();
                                                }
                                            }
                                        }
                                        hs.release();
                                    }
                                    v8Array.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                public void onError(final Object msg, final Object... info) {
                    getHandler().post(new Runnable() {
                        public void run() {
                            // TinyConfig.requestErrorMsg, when set, replaces every error message.
                            // The original text is then only visible in logs.
                            String message = msg.toString();

                            if (TinyConfig.requestErrorMsg != null) {
                                message = TinyConfig.requestErrorMsg;
                            }

                            TmlDocument doc = getCurDocument();
                            if (doc != null) {
                                try {
                                    V8Array v8Array = new V8Array(doc.getV8());
                                    v8Array.push(message);
                                    // The first info value, when present, is passed as a second
                                    // string argument, such as an error type.
                                    if (info != null && info.length > 0) {
                                        TinyLog.i("TinyContext", "type:" + info[0]);
                                        v8Array.push(info[0].toString());
                                    }
                                    document.getScriptExecutor().call(errorFunction, v8Array);
                                    v8Array.release();
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // The progress threshold is reset so the next request's progress starts
                    // reporting from 0 again.
                    beforePercent = 0;

                }

                public void onProgress(long total) {
                }

                public void onTransferred(final long count, final long current) {
                    getHandler().post(new Runnable() {
                        public void run() {
                            try {
                                if (progressFunction != null) {
                                    // Example: 512 of 2048 bytes gives floor(25.0) = 25. With
                                    // count 0 the division gives Infinity, which truncates to
                                    // Integer.MAX_VALUE and is then clamped to 100, or NaN when
                                    // current is also 0, which gives 0 and is never reported.
                                    int percent = (int) Math.floor((current * 1.0 / count) * 100);
                                    // A percentage is sent only when it goes up, so repeated or
                                    // smaller values cause no callback.
                                    if (percent > beforePercent) {
                                        beforePercent = percent;
                                        V8Array v8Array = new V8Array(curDocument.getV8());
                                        // Reaching 100 reports exactly 100 and resets the
                                        // threshold, ready for the next transfer.
                                        if (percent >= 100) {
                                            beforePercent = 0;
                                            percent = 100;
                                        }
                                        v8Array.push((int) percent);
                                        document.getScriptExecutor().call(progressFunction, v8Array);
                                        v8Array.release();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            TinyContext.this.netClient.sendPacket(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the window reference that open checks, so a window that has closed can clear it and
     * a new one can open.
     */
    public void setPopWindowDialog(TinyPopWindow popWindowDialog) {
        this.mPopWindowDialog = popWindowDialog;
    }

    public EmbedManager getEmbedManager() {
        return embedManager;
    }
}
