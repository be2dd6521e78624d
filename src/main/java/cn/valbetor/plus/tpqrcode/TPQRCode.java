/*
 * Exposes a QR code scanner to script code. startReading stores the success and error callbacks
 * and prepares an Intent for CaptureActivity with optional button and text extras. It then
 * registers a result listener on tiny and launches the activity once the camera and storage
 * permissions are granted. The listener turns the returned Intent into one call of either
 * callback.
 */
package cn.valbetor.plus.tpqrcode;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import cn.valbetor.plus.activity.CaptureActivity;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class TPQRCode extends ScriptEmbedObject {

    /**
     * Request code passed to startActivityForResult; the result listener does not compare it.
     */
    public static final int REQUEST_READ_QRCODE = 123;


    private V8Function successFunction;

    private V8Function errorFunction;


    @Override
    public String init(V8Object v8Object, String... strings) {
        return null;
    }

    public void startReading(V8Object param) {

        // Held without twin(), and replaced by each startReading call.
        successFunction = (V8Function) param.getObject("success");
        errorFunction = (V8Function) param.getObject("error");

        final Intent intentTack = new Intent(tiny.getContext(), CaptureActivity.class);
        // bottomTitle is passed on under the extra name customButton, while text and description
        // keep their names.
        if (param.contains("bottomTitle")){
            intentTack.putExtra("customButton",param.getString("bottomTitle"));
        }
        if (param.contains("text")){
            intentTack.putExtra("text",param.getString("text"));
        }
        if (param.contains("description")){
            intentTack.putExtra("description",param.getString("description"));
        }
        // Set before the permission request, so it is in place before the scan activity can
        // finish.
        tiny.setResultListener(new ResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Object data) {
                Intent intent = (Intent) data;
                if(intent!=null){
                    String content = intent.getStringExtra("result");
                    String code=intent.getStringExtra("code");
                    // No code means success with the result text. Example: result abc with no code
                    // calls success(abc); code 1 with result 0 calls error(0); code 1 with result
                    // abc calls error(1).
                    if(TextUtils.isEmpty(code)){
                        V8Array param = new V8Array(v8).push(content);
                        successFunction.call(v8, param);
                    }else if("0".equals(content)){
                        V8Array param = new V8Array(v8).push(content);
                        errorFunction.call(v8, param);
                    }else{
                        V8Array param = new V8Array(v8).push(code);
                        errorFunction.call(v8, param);
                    }
                }else{
                    // A null Intent is reported as 识别出错 through the error callback.
                    V8Array param = new V8Array(v8).push("识别出错");
                    errorFunction.call(v8, param);
                }

            }
        });

        // The activity starts only from this action. The second argument is null, so this code
        // supplies no handler of its own for a refused request.
        tiny.getTinyContext().requestPermission(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                tiny.startActivityForResult(intentTack, REQUEST_READ_QRCODE);

            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    @Override
    public String getClassName() {
        return "TPQRCode";
    }
}
