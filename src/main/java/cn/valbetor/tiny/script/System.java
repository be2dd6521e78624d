/*
 * Answers device and app queries from scripts. These cover a device-information object, root and
 * emulator checks, the stored resource version, the UI language, the app version string, skin
 * storage and a clipboard copy. Values come from Android's Context through TinyContext, and info
 * builds its result in the V8 runtime given to the constructor. Root detection combines a cached
 * scan for an su binary with an attempt to run su. The resource version lives in a properties file
 * under the external Documents directory, with a bundled asset as fallback.
 */
package cn.valbetor.tiny.script;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.Action;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class System {
    private static final String TAG = "System";

    /**
     * Key under which setSkin saves the skin string in local storage.
     */
    public static final String TINY_SKIN_KEY = "TINY_SKIN_KEY@9527";


    /**
     * Runtime in which info creates its result object.
     */
    private V8 v8;
    private TinyContext context;

    public System(TinyContext tinyContext, V8 v8) {
        this.v8 = v8;
        this.context = tinyContext;
    }



    public void copyToPasteboard(final String text)
    {
        context.getTiny().copyToPasteboard(text);
    }

    public float getRatio()
    {
        // Static value on TinyContext, so every instance returns the same ratio.
        return TinyContext.ratio;
    }

    public Object info()
    {
        // Without READ_PHONE_STATE the permission is requested and null is returned at once; the
        // action does nothing, so the script must call info again after granting.
        if(!context.hasPermission(Manifest.permission.READ_PHONE_STATE))
        {
            context.requestPermission(new Action<List<String>>(){

                @Override
                public void onAction(List<String> data) {

                }
            },null,Manifest.permission.READ_PHONE_STATE);


            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getTiny().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId();
        String androidId = Settings.Secure.getString(context.getTiny().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The UUID takes the ANDROID_ID hash as its high bits and the device id hash, or 0, as its
        // low bits; e.g. hashes 1 and 2 give "00000000-0000-0001-0000-000000000002".
        long tmDeviceId = tmDevice == null ? 0 : tmDevice.hashCode();
        String deviceId = new UUID(androidId.hashCode(), tmDeviceId).toString();

        V8Object result = new V8Object(v8);
        result.add("name", Build.USER);
        result.add("model", Build.MODEL);
        result.add("systemName", "Android");
        result.add("systemVersion", Build.VERSION.RELEASE);
        result.add("deviceId", deviceId);
        // The same derived value is exposed under both keys.
        result.add("uuid", deviceId);

        String density;
        int densityDpi = context.getTiny().getContext().getResources().getDisplayMetrics().densityDpi;

        // Buckets by upper bound: 240 or less gives "ldpi", up to 320 "mdpi", up to 480 "hdpi", up
        // to 640 "xhdpi", and anything higher an empty string.
        if (densityDpi <= 240)
        {
            density = "ldpi";
        }
        else if (densityDpi <= 320)
        {
            density = "mdpi";
        }
        else if (densityDpi <= 480)
        {
            density = "hdpi";
        }
        else if (densityDpi <= 640)
        {
            density = "xhdpi";
        }
        else density = "";

        int width=context.getTiny().getContext().getResources().getDisplayMetrics().widthPixels;
        int height=context.getTiny().getContext().getResources().getDisplayMetrics().heightPixels;
        result.add("dpi", density);
        // First non-loopback IPv4 address found, or null.
        String ip = getIpAddress();



        result.add("width",width);
        result.add("height",height);

        try {
            String packageName = context.getTiny().getContext().getPackageName();
            String packageLabel=null;

            PackageManager pm =context.getTiny().getContext().getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pInfo.applicationInfo;
            // If the package lookup throws, "package" and "appName" are left out but the rest of
            // the object is still returned.
            packageLabel =(String) pm.getApplicationLabel(appInfo);

            result.add("package", packageName);
            result.add("appName",packageLabel);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        result.add("ip", ip);
        return result;
    }

    //root 检测
    public Object checkRoot()
    {
        boolean result = false;

        boolean rootAuth = getRootAuth();
        boolean rootSystem = isRootSystem();
        // True when either check finds root; getRootAuth runs first and waits for the su process
        // to end.
        if(rootAuth || rootSystem)
        {
            result = true;
        }

        return result;
    }

    //模拟器
    public Object checkEmulator()
    {
        // CheckEmulatorBuild compares Build strings by contents against generic emulator values.
        return CheckEmulatorBuild(context.context);
    }

    public Object resourceVersion()
    {
        Properties pro = new Properties();

        // A file written by setResourceVersion takes priority over the bundled asset.
        File filesDir = context.context.getExternalFilesDir("Documents");

        File f1 = new File(filesDir,"resourceVersion.properties");

        if (f1.exists()) {
            try {
                FileInputStream in = new FileInputStream(f1);
                pro.load(in);
                String resourceVersion = pro.getProperty("resourceVersion");
                // Returns null when the file lacks the resourceVersion key; only a read error
                // falls back to "1.0.0".
                return resourceVersion;

            } catch (Exception e) {
                e.printStackTrace();
                return "1.0.0";
            }

        } else {
            try {
                // The bundled default is used until setResourceVersion has created the external
                // file.
                InputStream in = context.context.getAssets().open("resourceVersion.properties");

                pro.load(in);
                String resourceVersion = pro.getProperty("resourceVersion");
                in.close();
                return resourceVersion;
            } catch (IOException e) {
                return "1.0.0";
            }
        }
    }

    public Object setResourceVersion(Object version)
    {
        // Whatever the script passes is stored as its toString form.
        String strVer = version.toString();
        Properties pro = new Properties();

        File filesDir = context.context.getExternalFilesDir("Documents");
        File f1 = new File(filesDir,"resourceVersion.properties");

        boolean suc = true;
        if(!f1.exists())
        {
            try {
                // createNewFile returning false leads to "failure" below.
                suc = f1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return "failure";
            }
        }

        if(suc)
        {
            try {
                FileInputStream in = new FileInputStream(f1);
                // Existing properties are loaded first so other keys in the file survive the
                // rewrite.
                pro.load(in);
                in.close();

                pro.setProperty("resourceVersion", strVer);
                FileOutputStream oFile = new FileOutputStream(f1);
                // store writes a "#Comment" line and a timestamp line before the keys.
                pro.store(oFile, "Comment");
                oFile.close();
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "failure";
            }
        }
        else return "failure";
    }

    public String lang()
    {
        TinyLog.i("devtag","获取语言");

        String strLang = "";

        // A non-empty saved "sys_lang" overrides the device locale.
        strLang = LocalStorage.getInstance(context.context).loadString("sys_lang",true);

        if (strLang != null && !strLang.equals("")) {
            TinyLog.i("devtag 返回语言版本", strLang);
            return strLang;
        }

        String language = Locale.getDefault().getLanguage();

        String country = Locale.getDefault().getCountry();

        // Only Chinese uses the country suffix: zh_CN gives "zh-Hans", zh_TW "zh-Hant", any Thai
        // locale "th-HK", and en_US just "en".
        if (country.equals("CN")) {
            country = "Hans";
        } else
            country = "Hant";

        if(language.equals("zh"))
        {
            strLang = language + "-" + country;
        }else if(language.equals("th")){
            strLang = language + "-" + "HK";
        }else {
            strLang = language;
        }

        TinyLog.i("devtag 返回语言版本", strLang);

        return strLang;
    }



    public Object version()
    {
        // Fallback when the package lookup fails, giving "android/1.0.0".
        String verName = "1.0.0";
        try {
            String packageName =  context.getTiny().getContext().getPackageName();
            PackageInfo packageInfo = context.getTiny().getContext().getPackageManager().
                    getPackageInfo(packageName, 0);
            verName = packageInfo.versionName;
            return "android/"+verName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "android/"+verName;
        }
    }

    public void setSkin(final String str)
    {
        try {
            // Storage errors are printed and ignored, so the script sees no failure.
            context.getTiny().getLocalStorage().saveString(TINY_SKIN_KEY, str, true);
        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    public static boolean isRootSystem() {
        // The first scan's answer is cached in the static state for the life of the process, and
        // later calls skip the file system.
        if (systemRootState == kSystemRootStateEnable) {
            return true;
        } else if (systemRootState == kSystemRootStateDisable) {
            return false;
        }
        File f = null;
        final String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
                "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                // Example: probes "/system/bin/su", then "/system/xbin/su" and so on, stopping at
                // the first that exists.
                f = new File(kSuSearchPaths[i] + "su");
                if (f != null && f.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // An exception while probing also ends here and caches "not rooted".
        systemRootState = kSystemRootStateDisable;
        return false;
    }

    public synchronized boolean getRootAuth() {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Starts an su shell and tells it to exit; exit code 0 means su granted a shell, and a
            // missing su makes exec throw, giving false.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            // Blocks until su ends; synchronized keeps concurrent callers from overlapping.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    // Ends the child process on every path, including after an exception.
                    process.destroy();
                }
            } catch (Exception e) {
            }
        }
    }

    public static Boolean CheckEmulatorBuild(Context context) {
        String BOARD = android.os.Build.BOARD;
        String BOOTLOADER = android.os.Build.BOOTLOADER;
        String BRAND = android.os.Build.BRAND;
        String DEVICE = android.os.Build.DEVICE;
        String HARDWARE = android.os.Build.HARDWARE;
        String MODEL = android.os.Build.MODEL;
        String PRODUCT = android.os.Build.PRODUCT;
        // A single match on any of these generic values is enough to report an emulator.
        return "unknown".equals(BOARD) || "unknown".equals(BOOTLOADER)
                || "generic".equals(BRAND) || "generic".equals(DEVICE)
                || "sdk".equals(MODEL) || "sdk".equals(PRODUCT)
                || "goldfish".equals(HARDWARE);
    }

    public static String getIpAddress()
    {
        try {
            // Interfaces are visited in the order the platform returns them, so with several IPv4
            // addresses the first found wins.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when no interface has a non-loopback IPv4 address or enumeration throws.
        return null;
    }


    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    /**
     * Static and shared by all instances; stays unknown until isRootSystem first runs.
     */
    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * This class hides java.lang.System in the package; its callers here read the clock through it.
     */
    public static long currentTimeMillis() {
        return java.lang.System.currentTimeMillis();
    }
}
