/*
 * Bridges script to MenuPopup: show keeps the script's click function in a field, opens the popup
 * and passes each tapped index back. close and setSelectIndex act on MenuPopup's static state.
 * Because the listener reads the click field only when a tap happens, a later show replaces the
 * callback for any menu still open.
 */
package cn.valbetor.tiny.script;

import android.content.DialogInterface;

import cn.valbetor.tiny.MenuPopup;
import cn.valbetor.tiny.TinyContext;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

/**
 * Shows a drop-down menu (MenuPopup) under an element and reports the tapped item index to the
 * script's click callback. The menu reads "data" and "options" from the script's instance.
 */
public class MutiMenu {

    private TinyContext tinyContext;
    private V8 v8;

    public MutiMenu(TinyContext tinyContext, V8 v8) {
        this.tinyContext = tinyContext;
        this.v8 = v8;
    }

    public void init(V8Object opts, String... excliude) {

    }

    private V8Function click;

    public void show(V8Object options) {

        MenuPopup.ClickListener clickListener = new MenuPopup.ClickListener() {
            @Override
            public void onClick(int index) {
                // The engine or callback may have been released while the menu was open; then
                // the tap is dropped.
                if (v8 == null || v8.isReleased() || v8.isUndefined() || click == null || click.isReleased() || click.isUndefined()) {
                    return;
                }
                // The index is the only argument, and the array is released whether or not the
                // call throws.
                V8Array n = new V8Array(v8).push(index);
                try {
                    click.call(v8, n);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                n.release();
            }
        };
        // Cancelling the menu without a tap calls nothing in script.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        // getObject yields a handle of its own, so releasing options below leaves click usable for
        // later taps.
        click = (V8Function) options.getObject("click");

        new MenuPopup(tinyContext).showMenu(tinyContext.context, clickListener, cancelListener, options);
        options.release();
    }

    public void close(V8Object options) {
        // Dismisses through MenuPopup's static state; options is not used.
        MenuPopup.dismiss();
    }

    /**
     * A null or undefined index clears the selection.
     */
    public void setSelectIndex(V8Object options, Integer index) {
        // selectedIndex is a static field of MenuPopup, so the value applies to whichever menu
        // reads it next.
        MenuPopup.selectedIndex = index == null ? -1 : index;
    }
}
