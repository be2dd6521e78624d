/*
 * Opens the device messaging app with a prefilled recipient and body once the SEND_SMS permission
 * is granted. send reads "to" and "message" immediately. The permission action then builds an
 * ACTION_SENDTO intent with an smsto: URI and starts it, so the user sees the message rather than
 * this code sending it. No action is given for a denied permission.
 */
package cn.valbetor.tiny.script;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8Object;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class SMS {
    private TinyContext tinyContext;

    public SMS(TinyContext tinyContext) {
        this.tinyContext = tinyContext;
    }

    public void init(V8Object worker, String... args) {

    }

    public void send(final V8Object worker) {
        // The argument is released when send returns, before the permission answers.
        final String to = worker.getString("to");
        final String content = worker.getString("message");
        tinyContext.requestPermission(new Action<List<String>>(){

            @Override
            public void onAction(List<String> data) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:"+to));
                intent.putExtra("sms_body", content);
                tinyContext.context.startActivity(intent);
            }
        },null, Manifest.permission.SEND_SMS);



    }
}
