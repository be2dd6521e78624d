/*
 * Base for Flutter method channels: subclasses supply a channel ID and a call handler, and init()
 * must be called after construction to register that handler.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

abstract class BaseChanelMethod(val flutterView: FlutterView) {
    val context: Context = flutterView.context;
    abstract fun getChannelId(): String
    abstract fun buildMethodCalHandler(): MethodChannel.MethodCallHandler
    fun init() {
        MethodChannel(flutterView, getChannelId()).setMethodCallHandler(buildMethodCalHandler())
    }
}
