/*
 * Uploads a new profile photo for a script. updateImg reads the target URL, user name, flow value
 * and base64 image from the config, and a background thread posts them as a form. The response
 * body goes to the script's success function and any exception's message to its error function.
 * Both are posted onto the handler from tiny, so they run on that handler's thread. init gives the
 * four script-visible option keys empty defaults.
 */
package com.example.hellotiny.plus.updateImg;

import android.content.Context;
import android.util.Log;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改头像
 */
public class UpdateImg extends ScriptEmbedObject {

    private static final String TAG = "UpdateImg";
    private Context context;
    private String baseurl;
    private V8Function  success;
    private V8Function  error;
    private String mobile;
    private String base64;
    private String flow;


    @Override
    public String init(V8Object options, String... v8Params) {
        context = tiny.getContext();
        // Adds these keys as empty strings so the script sees mobile, base64, url and flow defined
        // before it fills them in.
        options.add("mobile","");
        options.add("base64","");
        options.add("url","");
        options.add("flow","");
        return null;
    }

    /**
     * The fields are overwritten on each call and read only later, on the worker thread started by
     * startUpdate.
     */
    public void updateImg(V8Object config){
        success = (V8Function) config.getObject("success");
        error = (V8Function) config.getObject("error");
        mobile = config.getString("mobile");
        base64 = config.getString("base64");
        baseurl = config.getString("url");
        flow = config.getString("flow");

        startUpdate();
    }


    private void startUpdate() {
        // Runs the request on a new thread because OkHttp's execute blocks until the response
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = baseurl;
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Sent as a url-encoded form with the fields username (taken from mobile),
                    // flow and photo (the base64 text).
                    FormBody formBody = new FormBody.Builder()
                            .add("username",mobile)
                            .add("flow",flow)
                            .add("photo", base64).build();
                    Request request = new Request.Builder().url(url).post(formBody).build();
                    Call call = builder.build().newCall(request);
                    // execute throws only on failures such as I/O errors. An HTTP error status
                    // still reaches success with whatever body the server returned.
                    Response resp=call.execute();
                    final String responseData = resp.body().string();

                    System.out.println(responseData);
                    tiny.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(tiny != null) {
                                tiny.callFunction(success,new Object[]{responseData});
                            }
                        }
                    });
                }
                catch (Exception e) {
                    Log.e(TAG, "run: "+e.getMessage() );
                    // Copied into a final local so the posted Runnable can use it; it is null for
                    // exceptions that carry no message.
                    final String errorInf = e.getMessage();
                    tiny.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(tiny != null) {
                                tiny.callFunction(error,new Object[]{errorInf});
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //该方法需要返回一个类名
    @Override
    public String getClassName() {
        // Scripts reach this object under "UpdateImIcon", not under the TAG value used in the
        // logs.
        return "UpdateImIcon";
    }


    private static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostName, SSLSession sslSession) {
            return true;
        }
    }
}
