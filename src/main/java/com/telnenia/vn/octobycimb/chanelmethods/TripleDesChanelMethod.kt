/*
 * Decrypts Base64 text for Dart with Triple DES: a "decrypt" call's key and message arguments go
 * to decrypt, and the resulting plaintext string goes back through result.success.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.util.Base64

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class TripleDesChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String =
        "CIMB.octo.3des"

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler {
        return object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
                if (methodCall.method == "decrypt") {
                    val key = methodCall.argument<String>("key")
                    val message = methodCall.argument<String>("message")
                    // If the key or message argument is missing, !! throws NullPointerException
                    // before decrypt runs.
                    result.success(decrypt(key!!, message!!))
                }
            }
        }
    }

    private fun decrypt(key: String, message: String): String {
        // The key string's UTF-8 bytes are used directly as the DESede key, so their byte count
        // must suit DESede or init throws; no key derivation happens here.
        val keyBytes = key.toByteArray()
        val keySpec = SecretKeySpec(keyBytes, "DESede")
        var cipher = Cipher.getInstance("DESede")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        var plainTextBytes = cipher.doFinal(Base64.decode(message, Base64.DEFAULT))
        return String(plainTextBytes)
    }
}
