/*
 * Script-facing navigator that forwards load, pop, push, popToPage and popToTop to the
 * TinyFrameContext's navigator. Each call reads navigatorIndex from the option object and passes a
 * twin of the callback object, not the option, as the navigator's argument, releasing that twin
 * afterwards. load, pop and push post their work to the context's handler and return at once;
 * popToPage and popToTop act on the calling thread before returning.
 */
package cn.valbetor.tiny.frame.script;

import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

/**
 * Navigator类，供脚本调用的导航入口
 * 
 */
public class Navigator {
    private static final String TAG = "NavigatorScriptableObject";
    private TinyFrameContext context;

    public Navigator(Object context) {
        // Cast from Object here, so a value of any other type throws ClassCastException at
        // construction.
        this.context = (TinyFrameContext) context;
    }

    /**
     * 约定的初始化函数，此处无需处理
     */
    public void init(final V8Object thisObj, String... args) {
    }

    public void load(final V8Object option, final V8Object callback) {
        final V8Object optObject = callback.twin();
        // Read before posting, so the task uses the index as it was at call time.
        final int navigatorIndex = option.getInteger("navigatorIndex");
        TinyLog.i(TAG, "tiny navigator load..." + context + ",navigatorIndex:" + navigatorIndex);
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs; with no navigator nothing is loaded, but the
                // twin is still released.
                if (context != null && context.getNavigator() != null) {
                    context.getNavigator().load(optObject, navigatorIndex);
                }

                if (optObject != null && !optObject.isReleased()) {
                    optObject.release();
                }
            }
        });
    }

    public void popToPage(final V8Object option, final V8Object callback) {
        final V8Object optObject = callback.twin();
        final int navigatorIndex = option.getInteger("navigatorIndex");
        TinyLog.i(TAG, "tiny navigator popToPage..." + context + ",navigatorIndex:" + navigatorIndex);
        // Runs synchronously, so the twin can be released as soon as the navigator returns.
        if (context != null && context.getNavigator() != null) {
            context.getNavigator().popToPage(optObject, navigatorIndex);
        }

        if (optObject != null && !optObject.isReleased()) {
            optObject.release();
        }
    }

    public void popToTop(final V8Object option, final V8Object callback) {
        final V8Object optObject = callback.twin();
        final int navigatorIndex = option.getInteger("navigatorIndex");
        TinyLog.i(TAG, "tiny navigator popToTop..." + context + ",navigatorIndex:" + navigatorIndex);
        if (context != null && context.getNavigator() != null) {
            // navigatorIndex is only logged here; popToTop receives just the callback twin.
            context.getNavigator().popToTop(optObject);
        }

        if (optObject != null && !optObject.isReleased()) {
            optObject.release();
        }
    }

    public void pop(final V8Object option, final V8Object callback) {
        final V8Object optObject = callback.twin();
        final int navigatorIndex = option.getInteger("navigatorIndex");
        TinyLog.i(TAG, "tiny navigator pop..." + context + ",navigatorIndex:" + navigatorIndex);
        // Posted like load, so the pop happens after this method has returned to script.
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (context != null && context.getNavigator() != null) {
                    context.getNavigator().pop(optObject, navigatorIndex);
                }

                if (optObject != null && !optObject.isReleased()) {
                    optObject.release();
                }
            }
        });
    }

    public void push(final V8Object option, final V8Object callback) {
        final V8Object optObject = callback.twin();
        final int navigatorIndex = option.getInteger("navigatorIndex");
        TinyLog.i(TAG, "tiny navigator push..." + context + ",navigatorIndex:" + navigatorIndex);
        // The task releases the twin whether or not a navigator was found.
        context.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (context != null && context.getNavigator() != null) {
                    context.getNavigator().push(optObject, navigatorIndex);
                }

                if (optObject != null && !optObject.isReleased()) {
                    optObject.release();
                }
            }
        });

    }
}
