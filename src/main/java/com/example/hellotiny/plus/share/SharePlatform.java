/*
 * Lets scripts share through the share SDK's ShareAction. share copies the title, text, URL, image
 * and platform name from the script object into fields, forwards activity results to the SDK and
 * calls switchPlatform. switchPlatform maps the name to a SHARE_MEDIA value, checks that the
 * matching app is installed, and builds either an image share or a web-link share with a bundled
 * thumbnail. umShareListener posts the outcome to the script handler as a fixed message string:
 * success goes to success, while cancel and failure both go to error.
 */
package com.example.hellotiny.plus.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import vn.cimbbank.octo.R;

public class SharePlatform extends ScriptEmbedObject {
    /**
     * Obtained in init from the script context and used for install checks and activity results.
     */
    private UMShareAPI mShareAPI;
    private V8Function success;
    private V8Function error;

    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    /**
     * Cleared on each share call that omits it, so an image never carries over to a later share.
     */
    private String shareimage;
    private String platformName;


    /**
     * The name scripts see differs from the Java class name.
     */
    @Override
    public String getClassName() {
        return "TPSharePlatform";
    }


    @Override
    public String init(V8Object config, String... jsBridgeId) {
        // Only obtains the SDK instance and returns null without calling super.init.
        mShareAPI = UMShareAPI.get(tiny.getContext());
        return null;
    }

    public void share(V8Object params) {
        success = (V8Function) params.getObject("success");
        // "error" keeps its previous function when a later call omits it; so does shareUrl.
        if (params.contains("error")) {
            error = (V8Function) params.getObject("error");
        }

        shareTitle = params.getString("shareTitle");
        shareContent = params.getString("shareContent");
        if (params.contains("shareUrl")) {
            shareUrl = params.getString("shareUrl");
        }
        // Unlike shareUrl, a missing image is reset to null, which selects the web-link branch in
        // switchPlatform.
        if (params.contains("shareimage")) {
            shareimage = params.getString("shareimage");
        } else {
            shareimage = null;
        }
        platformName = params.getString("platformName");
        // Each call replaces tiny's result listener. The listener casts the result data to Intent
        // and hands it to the SDK.
        tiny.setResultListener(new ResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Object data) {
                Intent i = (Intent) data;
                mShareAPI.onActivityResult(requestCode, resultCode, i);
            }
        });
        switchPlatform(platformName);
    }


    /**
     * Reads the fields set by the latest share call, so a direct call reuses that call's title,
     * URL, image and callbacks.
     */
    public void switchPlatform(String platform) {
        Activity context = (Activity) tiny.getContext();
        // Stays null for an unrecognised name. cont holds the app label used in the "not
        // installed" message.
        SHARE_MEDIA platformSHARE_MEDIA = null;
        String cont = "";
        if (platform != null && !platform.equals("")) {
            if (platform.equals("wxsession")) {
                platformSHARE_MEDIA = SHARE_MEDIA.WEIXIN;
                cont = "微信";

            } else if (platform.equals("wxtimeline")) {
                platformSHARE_MEDIA = SHARE_MEDIA.WEIXIN_CIRCLE;
                cont = "微信";
            } else if (platform.equals("qq")) {
                platformSHARE_MEDIA = SHARE_MEDIA.QQ;
                cont = "QQ";
            } else if (platform.equals("qzone")) {
                platformSHARE_MEDIA = SHARE_MEDIA.QZONE;
                cont = "QQ";
            } else if (platform.equals("sina")) {
                platformSHARE_MEDIA = SHARE_MEDIA.SINA;
                cont = "微博";
            } else if (platform.equals("facebook")) {
                platformSHARE_MEDIA = SHARE_MEDIA.FACEBOOK;
                cont = "facebook";

            }

            //判断有木有安装
            boolean isSharePlatform = false;
            // A QZONE share checks for the QQ app. Any other value, including null for an
            // unrecognised name, is passed to isInstall unchanged.
            if (platformSHARE_MEDIA == SHARE_MEDIA.QZONE) {
                isSharePlatform = mShareAPI.isInstall((Activity) tiny.getContext(), SHARE_MEDIA.QQ);
            } else if (platformSHARE_MEDIA == SHARE_MEDIA.FACEBOOK) {
                isSharePlatform = mShareAPI.isInstall((Activity) tiny.getContext(), SHARE_MEDIA.FACEBOOK);
            } else {
                isSharePlatform = mShareAPI.isInstall((Activity) tiny.getContext(), platformSHARE_MEDIA);
            }

            if (isSharePlatform) {
                ShareAction shareAction = new ShareAction(context);
                // An image string selects an image share; otherwise a web link with title, text
                // and a bundled thumbnail is built.
                if (!"".equals(shareimage) && shareimage!=null) {
                    if (shareimage.contains("file:///")) {
                        String replace = shareimage.replace("file:///", "/");
                        try {
                            FileInputStream fis = new FileInputStream(replace);
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            UMImage img = new UMImage(context, bitmap);
                            // The image is also used as its own thumbnail.
                            img.setThumb(img);
                            shareAction.withMedia(img);
                        } catch (FileNotFoundException e) {
                            Log.e("switchPlatform", "switchPlatform: " + e.getMessage());
                            TinyLog.i("shareLog", " 分享失败啦");
                            // After the error is posted, execution still reaches the share call
                            // below, with no media attached.
                            tiny.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tiny != null)
                                        tiny.callFunction(error, new Object[]{"路径读取图片出错"});
                                }
                            });
                        }
                    } else {
                        // Any other string is passed to UMImage unchanged.
                        UMImage img = new UMImage(context, shareimage);
                        img.setThumb(img);
                        shareAction.withMedia(img);
                    }
                } else {
                    UMImage img = new UMImage(context, R.drawable.umeng_socialize_wxcircle);
                    // shareUrl may still hold a value from an earlier share call. Title and text
                    // are set only in this branch, so image shares carry neither.
                    UMWeb web = new UMWeb(shareUrl);
                    web.setThumb(img);
                    web.setTitle(shareTitle);
                    shareAction.withMedia(web);
                    shareAction.withText(shareContent);
                }
                shareAction.setPlatform(platformSHARE_MEDIA).setCallback(umShareListener).share();
            } else {
                TinyLog.i("shareLog", " 分享失败啦");
                // Copied because cont is reassigned above and the anonymous Runnable needs an
                // effectively final value.
                String finalCont = cont;
                tiny.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tiny != null)
                            tiny.callFunction(error, new Object[]{"您的手机未安装" + finalCont});
                    }
                });
            }
        } else {
            // A null or empty platform name reports an error without attempting any share.
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tiny != null)
                        tiny.callFunction(error, new Object[]{" 请选择分享平台"});
                }
            });
        }
    }

    /**
     * Field initializer shared by every share call on this instance. onStart only logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            TinyLog.i("shareLog", " platform ==== " + share_media);

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            TinyLog.i("shareLog", " platform ==== " + share_media);
            // The favourite media gets its own success message; every other completed share gets
            // the generic one.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                TinyLog.i("shareLog", " 收藏成功啦");
                tiny.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tiny != null)
                            tiny.callFunction(success, new Object[]{" 收藏成功啦"});
                    }
                });
            } else {
                TinyLog.i("shareLog", " 分享成功啦");
                tiny.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tiny != null)
                            tiny.callFunction(success, new Object[]{" 分享成功啦"});
                    }
                });
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            TinyLog.i("shareLog", " 分享失败啦");
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tiny != null)
                        if (tiny != null) tiny.callFunction(error, new Object[]{" 分享失败啦"});
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            TinyLog.i("shareLog", " 分享取消了");
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tiny != null)
                        tiny.callFunction(error, new Object[]{" 分享取消了"});
                }
            });
        }
    };

}
