/*
 * Builds every channel on the FlutterView in onCreate and calls each one's init(), then registers
 * the plugins. Permission results go to the permission channel first. Results of the Tiny request
 * are turned into one event name sent to Dart over the event channel.
 */
package com.telnenia.vn.octobycimb

import android.content.Intent
import android.os.Bundle
import com.example.hellotiny.plus.flutter.FlutterUtils
import com.telnenia.vn.octobycimb.chanelevents.NativeEventChannel
import com.telnenia.vn.octobycimb.chanelmethods.*
import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant

/**
 * Hosts Flutter: sets up the event channel and the method channels on the FlutterView, registers
 * the plugins and hands the results of the Tiny pages (TinyMainActivity.pushPage) on to Dart.
 */
class OctoFlutterMainActivity : FlutterActivity() {

    @JvmField
    var nativeEventChannel: NativeEventChannel? = null

    /**
     * Kept in a field so onRequestPermissionsResult can reach it; onCreate sets it before any
     * result can arrive.
     */
    private lateinit var permissionChanelMethod: PermissionChanelMethod

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nativeEventChannel = NativeEventChannel(flutterView)
        permissionChanelMethod = PermissionChanelMethod(flutterView)
        // Each channel's init() runs once, in list order.
        listOf(AppsFlyerChanelMethod(flutterView), EncryptionChanelMethod(flutterView),
                ImagesToPdfChanelMethod(flutterView), OctoImageChanelMethod(flutterView),
                permissionChanelMethod, TinyNavigatorChanelMethod(flutterView),
                TinySessionChannelMethod(flutterView), TinyStorageChanelMethod(flutterView),
                TripleDesChanelMethod(flutterView)).forEach { it.init() }
        GeneratedPluginRegistrant.registerWith(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A false result means the request was not its own, so it goes to the default handling.
        if (!permissionChanelMethod.onRequestPermissionsResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results of the Tiny request that carry data are handled.
        if (requestCode != FlutterUtils.REQUEST_TINY_CODE || data == null) return
        // The force-sign-in flag wins over the one without user name; for either flag the key
        // itself is the event, otherwise the EVENT_KEY string is.
        val event = when {
            data.getBooleanExtra(FlutterUtils.FORCE_SIGN_IN_KEY, false) -> FlutterUtils.FORCE_SIGN_IN_KEY
            data.getBooleanExtra(FlutterUtils.FORCE_SIGN_IN_WITHOUT_USER_NAME_KEY, false) -> FlutterUtils.FORCE_SIGN_IN_WITHOUT_USER_NAME_KEY
            else -> data.getStringExtra(FlutterUtils.EVENT_KEY)
        }
        // With no flag and no string there is nothing to send.
        if (event != null) nativeEventChannel?.emitEvent(event)
    }
}
