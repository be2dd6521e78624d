// Stands in for Flutter's FlutterMain (io.flutter, not served). There is no native engine or Dart
// bundle to load here, so starting the initialization only checks that it runs on the main thread.
package io.flutter.view;

import android.content.Context;
import android.os.Looper;

/**
 * Flutter's FlutterMain also has ensureInitializationComplete and other methods, which this stub
 * lacks.
 */
public final class FlutterMain {

    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("startInitialization must be called on the main thread");
    }
}
