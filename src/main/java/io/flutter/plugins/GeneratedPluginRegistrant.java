/*
 * Registers DeviceIdPlugin with the registry under its class name, returning early when the
 * registry already holds it, so it is registered only once.
 */
package io.flutter.plugins;

import com.fenrivan.deviceid.DeviceIdPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's Flutter plugins with the host's registry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        if (registry.hasPlugin("com.fenrivan.deviceid.DeviceIdPlugin")) return;
        DeviceIdPlugin.registerWith(registry.registrarFor("com.fenrivan.deviceid.DeviceIdPlugin"));
    }
}
