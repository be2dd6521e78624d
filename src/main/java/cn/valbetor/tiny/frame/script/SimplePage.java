/*
 * Java object behind the script Page constructor: init accepts the new object and its arguments
 * without acting on them, and setStyle only writes a debug log.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

/**
 * 页面类
 */
public class SimplePage {

    private TinyFrameContext tinyFrameContext;

    /**
     * The argument is cast, so anything that is not a TinyFrameContext throws ClassCastException
     * here.
     */
    public SimplePage(Object o){
        this.tinyFrameContext = (TinyFrameContext) o;
    }

    private static final String TAG = "TinyFrameSimplePage";

    public void init(V8Object object,String... args){

    }

    public void setStyle(String key,String value) {
        TinyLog.d(TAG, "setStyle...");
    }

}
