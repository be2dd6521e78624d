/*
 * Clears stored account data for the Tiny side when Flutter calls "clearAccInfo"; any other method
 * name is simply answered with null.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import cn.valbetor.tiny.LocalStorage

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class TinySessionChannelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String {
        return "CIMB.octo.tiny.session"
    }

    override fun buildMethodCalHandler() = object : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            if (call.method == "clearAccInfo") {
                clearAccInfo()
            }
            result.success(null)
        }
    }

    private fun clearAccInfo() {
        LocalStorage.getInstance(context).removeString("accInfo", false)
        LocalStorage.getInstance(context).removeString("guestFlag", false)
        LocalStorage.getInstance(context).removeString("Img_Tag", false)
        // Keys listed in the comma-separated "allKeys" entry are removed except prefill_data, so
        // for "a,prefill_data,b" only a and b go. Without that entry, only the three fixed keys
        // above are removed.
        val allKeyString = LocalStorage.getInstance(context).loadString("allKeys", false) ?: return
        val allKey = allKeyString.split(",")
        allKey.forEach {
            if (it != "prefill_data") {
                LocalStorage.getInstance(context).removeString(it, false)
            }
        }
    }
}
