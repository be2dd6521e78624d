// Stands in for Flutter's v1 FlutterActivity (io.flutter, not served): an activity that shows a
// FlutterView (the stand-in engine's messenger) and is the registry of the app's plugins.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;
    private final Map<String, Registrar> plugins = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public boolean hasPlugin(String key) {
        return plugins.containsKey(key);
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (plugins.containsKey(pluginKey))
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        // This registrar gives only the activity and the messenger; Flutter's also offers the
        // context, the view, textures and activity-result and permission listeners.
        Registrar registrar = new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterView;
            }
        };
        plugins.put(pluginKey, registrar);
        return registrar;
    }
}
