/*
 * Encrypts a password for Flutter by running a bundled JavaScript file in a fresh V8 runtime on
 * each call. The handler reads four string arguments, calls the script's getHsmEncrypt function
 * and returns its first two results as a list.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import com.telnenia.vn.octobycimb.R
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class EncryptionChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {

    override fun getChannelId(): String {
        return "CIMB.octo.encryption"
    }

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler {
        return MethodChannel.MethodCallHandler { call, result ->
            if (call.method == "encryptPassword") {
                // The casts throw if any argument is missing, so all four must be sent as strings.
                var password: String = call.argument<String>("password") as String
                var random: String = call.argument<String>("random") as String
                var modulus: String = call.argument<String>("modulus") as String
                var pe: String = call.argument<String>("pe") as String
                result.success(encryptPassword(password, random, modulus, pe))
            }

        }
    }

    // Runs the bundled encryption script in a V8 runtime and returns the two result values.
    fun encryptPassword(password: String, random: String, modulus: String, pe: String): List<String> {
        var script = loadEncyptScript();
        val v8 = V8.createV8Runtime()
        // Running the script first defines getHsmEncrypt in the runtime's global scope so it can
        // be called next.
        val hmsObject: V8Object = v8.executeScript(script) as V8Object
        val results: V8Array = v8.executeJSFunction("getHsmEncrypt", password, random, modulus, pe) as V8Array
        val list = ArrayList<String>()
        list.add(results.get(0) as String)
        list.add(results.get(1) as String)
        // Handles are released before the runtime, since J2V8 reports objects still unreleased
        // when the runtime is released.
        results.release()
        hmsObject.release()
        v8.release()
        return list;
    }

    private fun loadEncyptScript(): String {
        // Reads the whole raw resource as text and closes the reader.
        return context.resources.openRawResource(R.raw.encrypt).bufferedReader().use { it.readText() }

    }

}
