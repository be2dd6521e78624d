/*
 * Bridges native code to a Flutter event stream: constructing a subclass registers a handler on
 * its channel that stores the listener's sink, which emit then uses to send data to Dart.
 */
package com.telnenia.vn.octobycimb.chanelevents

import io.flutter.plugin.common.EventChannel
import io.flutter.view.FlutterView

abstract class BaseChanelEvent(val flutterView: FlutterView) {
    abstract fun getChannelId(): String
    var events: EventChannel.EventSink? = null


    init {
        EventChannel(flutterView, getChannelId()).setStreamHandler(
                object : EventChannel.StreamHandler {
                    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                        events = eventSink
                    }

                    override fun onCancel(arguments: Any?) {}
                }
        )
    }
    fun emit(data: Any) {
        // Until Dart listens, events is null and the data is dropped.
        events?.success(data)
    }
}
