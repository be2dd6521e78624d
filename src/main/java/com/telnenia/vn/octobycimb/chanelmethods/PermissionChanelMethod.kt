/*
 * Bridges runtime permission checks to Flutter, translating short names such as "Camera" into
 * Android permission strings and reporting each as 1, 0 or -1. Status queries are answered at
 * once. A permission request is answered later: the handler stores its result and starts the
 * system request with code 0, and onRequestPermissionsResult replies on that stored result when
 * the outcome arrives. The channel can also open this app's system settings page.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class PermissionChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String {
        return "CIMB.octo.permission"
    }

    /**
     * Holds the reply of the pending requestPermissions call; it must be set before
     * onRequestPermissionsResult runs with code 0, and a second request before then replaces the
     * first one's result.
     */
    lateinit var result: MethodChannel.Result

    /**
     * Evaluated at construction, so context must be an Activity or construction fails with a
     * ClassCastException.
     */
    val activity: Activity = context as Activity

    override fun buildMethodCalHandler(): MethodChannel.MethodCallHandler =
        object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "getPermissionStatus" -> {
                        val permissions = call.argument<List<String>>("permissions")
                        // The reply is a list in the same order as the requested names.
                        result.success(this@PermissionChanelMethod.get(permissions!!))
                    }
                    "openSettings" -> {
                        this@PermissionChanelMethod.openSettings()
                        result.success(true)
                    }
                    "requestPermissions" -> {
                        val permissions = call.argument<List<String>>("permissions")
                        // Stored before the request starts, because the answer is sent from
                        // onRequestPermissionsResult rather than here.
                        this@PermissionChanelMethod.result = result
                        this@PermissionChanelMethod.requests(permissions!!)
                    }
                    else -> result.notImplemented()
                }
            }
        }

    // Status codes: 1 granted, 0 denied, -1 permanently denied
    private fun get(permissions: List<String>) = mutableListOf<Int>().also { list ->
        val activity = activity
        permissions.forEach {
            val manifestPermission = getManifestPermission(it)
            if (ContextCompat.checkSelfPermission(activity, manifestPermission) ==
                PackageManager.PERMISSION_DENIED) {
                // A denied permission with no rationale to show yields -1; this also happens for
                // one never requested, since the rationale flag stays false until a first denial.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission)) {
                    list.add(0)
                } else {
                    list.add(-1)
                }
            } else {
                list.add(1)
            }
        }
    }

    private fun requests(permissionList: List<String>) {
        ActivityCompat.requestPermissions(
            activity,
            permissionList.map { getManifestPermission(it) }.toTypedArray(),
            0
        )
    }

    private fun openSettings() {
        val activity = activity
        // The package URI points the details screen at this app.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${activity.packageName}")
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK lets the settings screen start as its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    private fun getManifestPermission(permission: String): String =
        when (permission) {
            "ReadPhoneState" -> Manifest.permission.READ_PHONE_STATE
            "Microphone" -> Manifest.permission.RECORD_AUDIO
            "Sensors" -> Manifest.permission.BODY_SENSORS
            "Contacts" -> Manifest.permission.READ_CONTACTS
            "Storage" -> Manifest.permission.READ_EXTERNAL_STORAGE
            "Calendar" -> Manifest.permission.READ_CALENDAR
            "Phone" -> Manifest.permission.CALL_PHONE
            "Location" -> Manifest.permission.ACCESS_FINE_LOCATION
            "Camera" -> Manifest.permission.CAMERA
            else -> "ERROR"
        }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // Other request codes send no reply but still return true.
        if (requestCode == 0) {
            val resultList = mutableListOf<Int>()
            (0 until grantResults.size).forEach {
                // -1 is PackageManager.PERMISSION_DENIED; the same rationale check as in get then
                // splits it into 0 or -1.
                if (grantResults[it] == -1) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[it])) {
                        resultList.add(0)
                    } else {
                        resultList.add(-1)
                    }
                } else {
                    resultList.add(1)
                }
            }
            // With an empty grant array, as when the request is cancelled, the stored result is
            // answered with an empty list.
            result.success(resultList)
        }
        return true
    }
}
