/*
 * Script-facing page control that starts a new TinyActivity for a URL resolved against the
 * context's base URL, and closes the current page through its navigator and TinyFrame. The context
 * arrives as Object and is cast to TinyFrameContext at construction.
 */
package cn.valbetor.tiny.frame.script;

import android.app.Activity;
import android.content.Intent;

import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.frame.TinyActivity;
import cn.valbetor.tiny.frame.TinyFrameContext;
import cn.valbetor.tiny.log.TinyLog;

import com.eclipsesource.v8.V8Object;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class Frame {
    /**
     * Package-private so FrameFinisher can reach the activity context.
     */
    TinyFrameContext tinyFrameContext;
    private static final String TAG = "TinyFrameFrame";

    public Frame(Object tinyFrame) {
        tinyFrameContext = (TinyFrameContext) tinyFrame;

    }

    /**
     * 约定的初始化函数，此处无需处理
     */
    public void init(final V8Object thisObj, String... args) {
    }

    public void present(V8Object option) {
        try {
            String urlPath = option.get("url").toString();
            // Resolved relative to the base URL, so a bare file name points beside the current
            // page.
            URI path = tinyFrameContext.getBaseURL().toURI().resolve(urlPath);
            TinyLog.i(TAG, "present:" + path.toURL().toString());
            Intent intent = new Intent(tinyFrameContext.context, TinyActivity.class);
            String animation = option.get("animate").toString();
            intent.putExtra("url", path.toURL().toString());
            intent.putExtra("animation", animation);
            tinyFrameContext.getTiny().startActivity(intent);

            ((Activity) (tinyFrameContext.context)).overridePendingTransition(0, 0);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    public void dismiss(V8Object option) {
        TinyLog.i(TAG, "dismiss");
        String animation = option.get("animate").toString();
        // The navigator is destroyed before going back; the frame stack is popped only while it
        // holds more than one entry, so its bottom entry stays.
        tinyFrameContext.getNavigator().destory();
        tinyFrameContext.getTiny().back(animation);
        if (Tiny.frameThreadLocal.size() > 1) {
            // 回退当前js执行栈
            Tiny.frameThreadLocal.pop();
        }
    }



}
