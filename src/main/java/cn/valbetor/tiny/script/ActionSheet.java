/*
 * Shows a native action sheet for a script and reports the chosen button index to the script's
 * click function. The function is held in a field, so a later show replaces the one an earlier,
 * still-open sheet will call.
 */
package cn.valbetor.tiny.script;

import android.content.DialogInterface;
import android.os.Handler;

import cn.valbetor.tiny.TinyActionSheet;
import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

public class ActionSheet {

    private TinyContext tinyContext;
    private V8 v8;

    public ActionSheet(TinyContext tinyContext, V8 v8){
        this.tinyContext = tinyContext;
        this.v8 = v8;
    }

    public void init(V8Object opts, String... excliude) {

    }

    private V8Function click;

    public void show(V8Object options) {

        TinyActionSheet.ButtonClickListener buttonClickListener = new TinyActionSheet.ButtonClickListener() {
            @Override
            public void onClick(final int whichButton) {

                // The Handler binds to the looper of the thread running onClick, and the script
                // callback runs there 150 ms later.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // The runtime or the function may be released during the delay; then the
                        // click is dropped.
                        if (v8 == null || v8.isReleased() || v8.isUndefined() || click == null || click.isReleased() || click.isUndefined()) {
                            return;
                        }
                        V8Array n = new V8Array(v8).push(whichButton);
                        try {
                            click.call(v8, n);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Released even when the call throws, because the exception is caught
                        // above.
                        n.release();
                    }
                }, 150);
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        // Read before the sheet is shown, so it is set before any click can arrive.
        click = (V8Function) options.getObject("click");

        TinyActionSheet.showSheet(this.tinyContext.context, buttonClickListener, cancelListener, options.getObject("options"));
        // After this release only click and the object passed to showSheet are used.
        options.release();
    }
}
