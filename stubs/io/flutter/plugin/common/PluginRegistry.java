// Stands in for Flutter's PluginRegistry (io.flutter, not served): plugins register under a key and
// get a Registrar that hands them the host activity and the messenger.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {

    boolean hasPlugin(String key);

    Registrar registrarFor(String pluginKey);

    /**
     * Flutter's Registrar also has context(), view() and listener-registration methods.
     */
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
