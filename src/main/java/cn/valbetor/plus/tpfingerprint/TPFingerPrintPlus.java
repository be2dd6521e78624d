/*
 * Exposes fingerprint authentication to script code under the name TouchID. init publishes the
 * prompt-text keys and a hardware flag on the script object. touch reads the prompt texts and
 * callbacks back from that object and starts a scan through FingerprintUtil. The scan's listener
 * shows a prompt dialog that cannot be dismissed from outside, and reports each outcome to the
 * success, error or passwordOpen callback as a message plus a four-digit code. Each touch call
 * overwrites the texts and callbacks, and closeTouch cancels the scan.
 */
package cn.valbetor.plus.tpfingerprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

public class TPFingerPrintPlus extends  ScriptEmbedObject{
    /**
     * The callbacks are twinned handles taken in touch. Each is null when the script object lacks
     * its key, and is still passed to tiny.callFunction as it is.
     */
    private V8Function success;// 回调成功
    private V8Function error;// 回调错误
    private V8Function passwordOpen; //打开密码框
    /**
     * Static, so every instance shares it. It is reset to 4 on error or success and drops by one
     * after each failed match, and the dialog is rebuilt with a password button only while it
     * equals 4. Example: two failures leave it at 3, then 2, and the second failure builds no new
     * dialog.
     */
    private static int theNum = 4;
    /**
     * The prompt, cancel-button and fallback-button texts, copied from the script object by touch;
     * an empty or null testInfo falls back to R.string.finger.
     */
    String testInfo="";
    String cancel="";
    String password="";

    @Override
    public String init(V8Object v8Object, String... strings) {
        v8Object.add("localizedReason","");
        v8Object.add("localizedCancelTitle","");
        v8Object.add("localizedFallbackTitle","");
        v8Object.add("isSupport",isSupport());

        return null;
    }

    /**
     * Checks only that sensor hardware is present; whether any fingerprint is enrolled is not
     * checked here.
     */
    private boolean isSupport(){
        FingerprintManagerCompat fingerprintManagerCompat= FingerprintManagerCompat.from(tiny.getContext());;
        if (!fingerprintManagerCompat.isHardwareDetected()) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * twin() keeps a separate handle to each function, so it stays usable after this call's
     * argument object is released; the scan starts only after all six fields are set.
     */
    public void touch(V8Object v8Object){
        testInfo=(String)v8Object.get("localizedReason");
        password=(String)v8Object.get("localizedFallbackTitle");
        cancel=(String)v8Object.get("localizedCancelTitle");
        Log.e("touch: ",testInfo+password+cancel );
        success = v8Object.contains("success") ? (V8Function) v8Object.getObject("success").twin() : null;
        error = v8Object.contains("error") ? (V8Function) v8Object.getObject("error").twin() : null;
        passwordOpen=v8Object.contains("passwordOpen")? (V8Function) v8Object.getObject("passwordOpen").twin() : null;
        startFingerPrint();
    }

    /**
     * Works through the static FingerprintUtil.cancellationSignal rather than through the
     * argument.
     */
    public void closeTouch(V8Object v8Object){
        FingerprintUtil.cancellationSignal.cancel();
    }


    /**
     * 调用指纹
     */
    private void startFingerPrint() {
        // The listener owns the prompt dialog: onAuthenticationStart creates it, and the failure,
        // error and success callbacks dismiss or replace it. FingerprintUtil gets the application
        // context, while the dialogs use tiny.getContext().
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            AlertDialog dialog;
            @Override
            public void onSupportFailed() {
                tiny.callFunction(error,new Object[]{"不支持指纹","0001"});
            }

            @Override
            // 支持指纹，但是没有设置指纹
            public void onInsecurity() {
                tiny.callFunction(error,new Object[]{"系统支持指纹, 但是没有设置指纹","0006"});
            }

            @Override
            // 指纹录入失败
            public void onEnrollFailed() {
                // Sends the same message and code 0006 as onInsecurity, so the script cannot tell
                // the two cases apart.
                tiny.callFunction(error,new Object[]{"系统支持指纹, 但是没有设置指纹","0006"});
            }

            @Override
            // 指纹正在识别中
            public void onAuthenticationStart() {
                // A new dialog is built for each scan. Its negative button shows the script's
                // cancel text, and tapping it cancels the scan and reports code 0003.
                AlertDialog.Builder builder = new AlertDialog.Builder(tiny.getContext());
                View layout = LayoutInflater.from(tiny.getContext()).inflate(R.layout.layout_fingerprint, null);
                TextView tv = (TextView) layout.findViewById(R.id.tv);
                if (testInfo!=null && !testInfo.equals("")){
                    tv.setText(testInfo);
                }else {
                    tv.setText(R.string.finger);
                }

                builder.setView(layout);
                //点击外部不可做消
                builder.setCancelable(false);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FingerprintUtil.cancel();
                        tiny.callFunction(error,new Object[]{"取消","0003"});
                    }
                });
                // Stored in the listener's field so that later callbacks can dismiss it.
                dialog = builder.create();
                dialog.show();
            }

            @Override
            // 认证错误
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Resetting the shared counter means the next scan again gets the password dialog
                // on its first failure.
                theNum = 4;
                // The null check is needed because dialog is set only by onAuthenticationStart.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                //指纹操作错误 FINGERPRINT_ERROR_LOCKOUT = 7
                if (errMsgId==7){
                    tiny.callFunction(error,new Object[]{"多次错误","0007"});
                }
            }

            @Override
            // 授权失败
            public void onAuthenticationFailed() {
                //点击密码输入
                if ((password!=null && !password.equals("")) && theNum==4){
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(tiny.getContext());
                    View layout = LayoutInflater.from(tiny.getContext()).inflate(R.layout.layout_fingerprint, null);
                    TextView tv = (TextView) layout.findViewById(R.id.tv);
                    if (testInfo!=null && !testInfo.equals("")){
                        tv.setText(testInfo);
                    }else {
                        tv.setText(R.string.finger);
                    }
                    builder.setView(layout);
                    //点击外部不可做消
                    builder.setCancelable(false);
                    builder.setPositiveButton(password, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FingerprintUtil.cancel();
                            tiny.callFunction(passwordOpen,new Object[]{"用户选择输入密码","0004"});
                        }
                    });
                    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FingerprintUtil.cancel();
                            tiny.callFunction(error,new Object[]{"取消","0003"});
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
                // Runs on every failure, with or without the swap, so the script gets code 0002
                // each time.
                tiny.callFunction(error,new Object[]{"验证指纹失败","0002"});
                theNum--;

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Forwards the platform's help text with code 0008 through the error callback.
                tiny.callFunction(error,new Object[]{helpString.toString(),"0008"});

            }

            @Override
            // 指纹认证成功
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Success is reported to the script only while the dialog is showing; a match with
                // no dialog showing only resets the counter.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    tiny.callFunction(success,new Object[]{"验证成功","0000"});
                }
                theNum = 4;
            }
        },tiny.getContext().getApplicationContext());

    }


    public void showToast(String text) {
        Toast.makeText(tiny.getContext(), text, Toast.LENGTH_SHORT).show();

    }

    @Override
    public String getClassName() {
        return "TouchID";
    }
}
