/*
 * Exposes a fixed event channel to Flutter and sends string events to its listener through the
 * base class's sink.
 */
package com.telnenia.vn.octobycimb.chanelevents

import io.flutter.view.FlutterView

class NativeEventChannel(flutterView: FlutterView) : BaseChanelEvent(flutterView) {
    override fun getChannelId(): String {
        return "com.telnenia.octo.eventchannel/tiny"
    }

    fun emitEvent(event: String) {
        this.emit(event)
    }
}
