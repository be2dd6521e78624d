/*
 * Handles two AppsFlyer calls from Flutter on a fixed channel: recording a named event with
 * optional data, and returning the device's AppsFlyer ID.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import com.appsflyer.AppsFlyerLib
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class AppsFlyerChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String {
        return "CIMB.octo.appsflyer"
    }

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler {
        return MethodChannel.MethodCallHandler { call, result ->
            if (call.method == "trackActionName") {
                // A missing actionName returns without answering result, so the Dart call gets no
                // reply.
                val eventName: String = call.argument("actionName") ?: return@MethodCallHandler

                val dataTemp: HashMap<String, Any>? = call.argument("data")
                // Absent data is tracked as an empty map.
                val data = dataTemp ?: HashMap<String, Any>()
                AppsFlyerLib.getInstance().trackEvent(context, eventName, data)
                result.success(null)
            }
            if (call.method == "getAppsFlyerId") {
                result.success(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            }
        }
    }
}
