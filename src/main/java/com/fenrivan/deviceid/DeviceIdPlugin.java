/*
 * Exposes the device's Settings.Secure ANDROID_ID to Flutter over a method channel named
 * "device_id". registerWith creates the channel from the registrar and installs a handler that
 * keeps the registrar's activity. On each "getID" call the handler reads the ID through that
 * activity's content resolver and returns it. Any other method name is answered as not
 * implemented.
 */
package com.fenrivan.deviceid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class DeviceIdPlugin implements MethodChannel.MethodCallHandler {
  private final Activity activity;

      /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
      final MethodChannel channel = new MethodChannel(registrar.messenger(), "device_id");
      channel.setMethodCallHandler(new DeviceIdPlugin(registrar.activity()));
    }
    
    private DeviceIdPlugin(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    @SuppressLint("HardwareIds")
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      if (call.method.equals("getID")) {
        String android_id = Settings.Secure.getString(this.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        result.success(android_id);
      } else {
        result.notImplemented();
      }
    }
}
