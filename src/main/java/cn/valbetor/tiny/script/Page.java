/*
 * Exposes a page object to scripts whose init does nothing and whose setStyle only logs that
 * styling is unsupported.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

public class Page {

    public void init(V8Object init,String... params){

    }

    private String url;
    private String name;
    private boolean hidesStatusBar;
    private boolean hidesTabBar;
    private boolean disableGestureBack;
    private final static String TAG = "TinyPage";

    public void setStyle(String prop, String value) {
        TinyLog.i(TAG,"setStyle not support");
    }

}
