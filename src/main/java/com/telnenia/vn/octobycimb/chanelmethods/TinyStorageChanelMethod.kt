/*
 * Serves a Flutter method channel whose handler dispatches on the method name and replies at once:
 * "loadDeviceToken" returns the token stored by LocalStorage, and "loadTinyDeviceId" returns a
 * UUID built from the Android ID and the telephony device ID, both read through the inherited
 * context.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

import cn.valbetor.tiny.LocalStorage

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

import java.util.UUID

class TinyStorageChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String =
        "CIMB.octo.tiny.storage"

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler {
        return object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
                // The two checks are independent ifs, so each call name is answered only by its
                // own loader's value, and the token may be null.
                if (methodCall.method == "loadDeviceToken") {
                    result.success(loadDeviceToken())
                }
                if (methodCall.method == "loadTinyDeviceId") {
                    result.success(loadTinyDeviceId())
                }
            }

        }
    }

    fun loadDeviceToken(): String? {
        val storage = LocalStorage.getInstance(context)
        val deviceToken = storage.loadString("device_token", true)
        return deviceToken
    }

    @SuppressLint("HardwareIds")
    fun loadTinyDeviceId(): String {
        var deviceId = ""
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A null from getDeviceId fails Kotlin's non-null check on this assignment and, like a
        // thrown SecurityException, lands in the catch, so deviceId stays empty.
        try {
            deviceId = telephonyManager.getDeviceId()
        } catch (e: Exception) {
            // device id unavailable; keep the empty fallback
        }

        val androidId = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)
        // Each UUID half is a 32-bit hashCode widened to Long with sign extension, so a hash of -1
        // gives all 64 bits set; the same two inputs always give the same UUID.
        val deviceUuid = UUID(androidId.hashCode().toLong(),
                deviceId.hashCode().toLong())
        var smallerDeviceId = deviceUuid.toString()
        return smallerDeviceId
    }
}
