// Stands in for Flutter's v1 FlutterView (io.flutter, not served). There is no engine to render Dart
// here: the view is blank and is the messenger of the platform side. Its other end, dartSide(), is
// where a host (a test) plays the Flutter app: a MethodChannel made on dartSide() calls the
// handlers registered on this view, and events sent on this view reach listeners on dartSide().
package io.flutter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Flutter's v1 FlutterView is a SurfaceView that also implements TextureRegistry. This stub is a
 * plain View and implements neither.
 */
public class FlutterView extends View implements BinaryMessenger {

    /** One end of the two-ended pipe. */
    private static final class End implements BinaryMessenger {
        final Map<String, MessageHandler> handlers = new HashMap<>();
        End other;

        @Override
        public void send(final String channel, final Object message, final Reply callback) {
            // When send is called on the main thread, this stub runs the handler, and possibly the
            // reply, before send returns. The engine delivers messages asynchronously.
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    MessageHandler handler;
                    synchronized (other.handlers) {
                        handler = other.handlers.get(channel);
                    }
                    if (handler == null) {
                        if (callback != null) callback.reply(null);
                        return;
                    }
                    handler.onMessage(message, callback);
                }
            };
            // messages are handled on the main thread, as the engine does
            if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
            else new Handler(Looper.getMainLooper()).post(deliver);
        }

        @Override
        public void setMessageHandler(String channel, MessageHandler handler) {
            synchronized (handlers) {
                if (handler == null) handlers.remove(channel);
                else handlers.put(channel, handler);
            }
        }
    }

    private final End platform = new End();
    private final End dart = new End();

    public FlutterView(Context context) {
        super(context);
        platform.other = dart;
        dart.other = platform;
    }

    @Override
    public void send(String channel, Object message, Reply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    /** The Dart end of this view's channels. */
    public BinaryMessenger dartSide() {
        return dart;
    }
}
