/*
 * Script-facing app entry: open and execute hand script text to TinyFrame.executeScriptToTop, and
 * log writes through TinyLog.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.TinyFrame;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

/**
 * App类，供脚本调用的入口
 * 
 */
public class AppPlus {
    private static final String TAG = "AppPlus";

    /**
     * 约定的初始化函数，此处无需处理
     */
    public void init(final V8Object thisObj, String... args) {
    }

    public void open(String path, String Query, String windowName, String windowFeatures) {
        // Each argument is put inside single quotes, e.g. open("a.tml","q","main","") runs
        // window.open('a.tml','q','main','').
        TinyFrame.executeScriptToTop(
                "window.open('" + path + "','" + Query + "','" + windowName + "','" + windowFeatures + "')");
    }

    public Object execute(String jsfun) {
        return TinyFrame.executeScriptToTop(jsfun);
    }

    public void log(Object value) {
        // String.valueOf turns a null value into the text null rather than failing.
        TinyLog.i(TAG, String.valueOf(value));
    }
}
