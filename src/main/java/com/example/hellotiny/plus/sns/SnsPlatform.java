/*
 * Lets a script start third-party OAuth login through UMShareAPI and get the result back through
 * its own callbacks. init keeps the host Activity. login stores the script's success and error
 * functions and maps platformName to a SHARE_MEDIA value. It then routes activity results back
 * into UMShareAPI and starts authorization. The shared umAuthListener posts each outcome onto the
 * handler from tiny, so script functions run on that handler's thread rather than the SDK's.
 */
package com.example.hellotiny.plus.sns;

import android.app.Activity;
import android.content.Intent;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录
 */
public class SnsPlatform extends ScriptEmbedObject {

    private static final String TAG = "SnsPlatform";
    private Activity activity;
    private String platformName;
    /**
     * Set on every login call, so a later call replaces the callbacks that any pending login will
     * report to.
     */
    private V8Function success;
    private V8Function error;


    /**
     * One listener is shared by all logins. onComplete calls success, while onError and onCancel
     * both call error and differ only in the message string.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            TinyLog.i(TAG,"登录开始");

        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
            TinyLog.i(TAG,"登录成功");
            //在此得到授权的信息
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(tiny != null) {
                        // The map of authorized fields is copied into a V8 object and passed as
                        // the second argument after the message. It is released once callFunction
                        // returns.
                        V8Object result = V8ObjectUtils.toV8Object(v8,map);
                        tiny.callFunction(success,new Object[]{"登录成功",result});
                        result.release();
                    }
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            TinyLog.i(TAG,"登录失败");
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(tiny != null) {
                        tiny.callFunction(error,new Object[]{"登录失败"});
                    }
                }
            });
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            TinyLog.i(TAG,"登录取消");
            tiny.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(tiny != null) {
                        tiny.callFunction(error,new Object[]{"登录取消"});
                    }
                }
            });
        }
    };

    @Override
    public String init(V8Object options, String... params) {
        // Assumes the host context is an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) tiny.getContext();
        return null;
    }

    public void login(V8Object config){
        success = (V8Function) config.getObject("success");
        error = (V8Function) config.getObject("error");
        platformName = config.getString("platformName");
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        // Any platformName other than qq, wxsession or sina (compared case-insensitively) falls
        // back to SHARE_MEDIA.QQ, and so does a missing one. The literal is written first, so a
        // null name simply fails to match.
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        if("qq".equalsIgnoreCase(platformName)){
            platform = SHARE_MEDIA.QQ;
        }else if("wxsession".equalsIgnoreCase(platformName)){
            platform = SHARE_MEDIA.WEIXIN;
        }else if("sina".equalsIgnoreCase(platformName)){
            platform = SHARE_MEDIA.SINA;
        }
        //第三方授权登录后的回调，转交给UMShareAPI的onActivityResult
        tiny.setResultListener(new ResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Object data) {
                Intent dataIntent = (Intent)data;
                UMShareAPI.get(tiny.getContext()).onActivityResult(requestCode,resultCode,dataIntent);
            }
        });
        //调用第三方登录
        mShareAPI.doOauthVerify(activity, platform, umAuthListener);
    }

    //该方法需要返回一个类名
    @Override
    public String getClassName() {
        return TAG;
    }
}
