// Stands in for Umeng share's UMShareAPI (com.umeng.socialize, not served). It tells whether a
// platform's app is installed, starts shares (ShareAction) and sign-ins (the platform's app, started
// for a result) and reports their outcome, which comes back through onActivityResult, to the
// listener: RESULT_OK is success (a sign-in's data are the result's extras), anything else a cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public final class UMShareAPI {
    static final int REQUEST_SHARE = 0x5a1;
    static final int REQUEST_AUTH = 0x5a2;
    private static final int ACTION_AUTH = 0;

    private static UMShareAPI instance;

    private SHARE_MEDIA sharePlatform;
    private UMShareListener shareListener;
    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform == null) return false;
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void startShare(Activity activity, Intent send, SHARE_MEDIA platform, UMShareListener listener) {
        sharePlatform = platform;
        shareListener = listener;
        activity.startActivityForResult(send, REQUEST_SHARE);
    }

    /** Signs in with the platform's app; listener hears of the outcome. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        // The platform's launcher activity is started, so no sign-in token comes back as with
        // Umeng's doOauthVerify; the data are only whatever extras that activity's result carries.
        Intent app = isInstall(activity, platform)
                ? activity.getPackageManager().getLaunchIntentForPackage(platform.getAppPackage()) : null;
        if (app == null) {
            listener.onError(platform, ACTION_AUTH, new IllegalStateException(platform + " app is not installed"));
            return;
        }
        authPlatform = platform;
        authListener = listener;
        activity.startActivityForResult(app, REQUEST_AUTH);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && shareListener != null) {
            UMShareListener listener = shareListener;
            SHARE_MEDIA platform = sharePlatform;
            shareListener = null;
            sharePlatform = null;
            if (resultCode == Activity.RESULT_OK) listener.onResult(platform);
            else listener.onCancel(platform);
        } else if (requestCode == REQUEST_AUTH && authListener != null) {
            UMAuthListener listener = authListener;
            SHARE_MEDIA platform = authPlatform;
            authListener = null;
            authPlatform = null;
            if (resultCode == Activity.RESULT_OK) {
                Map<String, String> result = new HashMap<>();
                Bundle extras = data != null ? data.getExtras() : null;
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value != null) result.put(key, String.valueOf(value));
                    }
                }
                listener.onComplete(platform, ACTION_AUTH, result);
            } else {
                listener.onCancel(platform, ACTION_AUTH);
            }
        }
    }

    /** Forgets the shares and sign-ins still waiting for an answer. */
    public void release() {
        shareListener = null;
        sharePlatform = null;
        authListener = null;
        authPlatform = null;
    }
}
