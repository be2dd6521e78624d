/*
 * Passes session and account data from Flutter into LocalStorage for the Tiny side and can open a
 * Tiny page. Every call, whatever its method name, first stores the connection and session values.
 * If a non-empty signInResponse arrives, it then rebuilds account records from that JSON and
 * stores them. Only a "push" call also saves magicFlow and opens the page named by tinyPath. A
 * call that completes without an exception is answered with success and null, so the Flutter side
 * never gets notImplemented.
 */
package com.telnenia.vn.octobycimb.chanelmethods

import cn.valbetor.tiny.LocalStorage

import com.example.hellotiny.TinyMainActivity

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

import org.json.JSONObject

class TinyNavigatorChanelMethod(flutterView: FlutterView) : BaseChanelMethod(flutterView) {
    override fun getChannelId(): String {
        return "CIMB.octo.tiny.navigator"
    }

    override fun buildMethodCalHandler() =
        object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                // These two run before the method check, so any method on this channel also
                // refreshes the stored values.
                pushSessionIdToTiny(call)
                pushAllDataFromFlutterToTiny(call)
                if (call.method == "push") {
                    val tinyPath = call.argument<String>("tinyPath")
                    val magicFlow = call.argument<String>("magicFlow")
                    // magicFlow is stored before the page is pushed.
                    LocalStorage.getInstance(context).saveString("magicFlow", magicFlow, false)
                    push(tinyPath)
                }
                result.success(null)
            }
        }

    private fun push(tinyXmlName: String?) {
        TinyMainActivity.pushPage(context, tinyXmlName)
    }

     private fun pushAllDataFromFlutterToTiny(methodCall: MethodCall) {
        val signInResponse = methodCall.argument<String>("signInResponse")
        val customerSetting = methodCall.argument<String>("customerSetting")
        // A null or empty signInResponse skips all account storage, leaving earlier stored values
        // in place.
        if (signInResponse?.isNotEmpty() == true) {
            val signInResponseJSON = JSONObject(signInResponse)
            // customerSetting is parsed only when signInResponse is present, and it is
            // re-serialized from the parsed object before being saved.
            val customerSettingJSON = JSONObject(customerSetting)
            val my_referral_code = methodCall.argument<String>("my_referral_code")
            val changeinfo = methodCall.argument<String>("changeinfo")
            val birthday = methodCall.argument<String>("birthday")
            val gender = methodCall.argument<Int>("gender")
            val certify_type = methodCall.argument<Int>("certify_type")
            val passcodeStatus = methodCall.argument<String>("passcodeStatus")

            val accInfo = JSONObject()
            // JSONObject.get throws JSONException for a missing key, so signInResponse must carry
            // every key read here; otherwise the call stops at the failing read and no account
            // values are stored.
            accInfo.put("mobile", signInResponseJSON.get("mobile").toString())
            accInfo.put("userPic", signInResponseJSON.get("userPic").toString())
            accInfo.put("fullName", signInResponseJSON.get("fullname").toString())
            accInfo.put("shortName", signInResponseJSON.get("shortName").toString())
            accInfo.put("accountType", signInResponseJSON.get("acct_type").toString())
            accInfo.put("acctStatus", signInResponseJSON.get("acct_status").toString())
            accInfo.put("maskFlag", signInResponseJSON.get("maskFlag").toString())
            accInfo.put("passcodeStatus", passcodeStatus)
            accInfo.put("passcodeTime", signInResponseJSON.get("passcode_time"))
            accInfo.put("isTouchIdOpen", signInResponseJSON.get("touchId_open"))
            // Compares the raw JSON value with the Int 0: a numeric 0 gives false, and any other
            // value, including the string "0", gives true.
            accInfo.put("Active", signInResponseJSON.get("acct_status") != (0))
            accInfo.put("cardList", signInResponseJSON.get("cardList"))
            accInfo.put("my_referral_code", my_referral_code)
            accInfo.put("email", signInResponseJSON.get("email"))

            // Mixes profile fields from separate arguments with values taken from signInResponse.
            val SpendAccount = JSONObject()
            SpendAccount.put("mobile", signInResponseJSON.get("mobile").toString())
            SpendAccount.put("email", signInResponseJSON.get("email"))
            SpendAccount.put("real_name", signInResponseJSON.get("fullname"))
            SpendAccount.put("shortName", signInResponseJSON.get("shortName"))
            SpendAccount.put("certify_type", certify_type)
            SpendAccount.put("birthday", birthday)
            SpendAccount.put("gender", gender)
            // sa_open_progress is also stored under its own key in pushSessionIdToTiny.
            SpendAccount.put("sa_open_progress", methodCall.argument<String>("sa_open_progress"))

            // Uses the same equality rule as Active: a numeric 0 account type skips these three
            // fields, so accInfo lacks them.
            if(signInResponseJSON.get("acct_type") != (0)){
                accInfo.put("hasUnActiveCard", signInResponseJSON.get("hasUnActiveCard"))
                accInfo.put("resident_status", signInResponseJSON.get("resident_status"))
                accInfo.put("certify_nationality", signInResponseJSON.get("certify_nationality"))
            }

            val onBoardingError = methodCall.argument<String>("on_boarding_error")
            val appointmentDate = methodCall.argument<String>("appointment_date")

            LocalStorage.getInstance(context).saveString("token", signInResponseJSON.get("token").toString(), false)
            LocalStorage.getInstance(context).saveString("Img_Tag", signInResponseJSON.get("userPic").toString(), false)
            // Unlike the other keys in this method, mobile is saved with the last flag set to
            // true.
            LocalStorage.getInstance(context).saveString("mobile", signInResponseJSON.get("mobile").toString(), true)
            LocalStorage.getInstance(context).saveString("accInfo", accInfo.toString(), false)
            LocalStorage.getInstance(context).saveString("SpendAccount", SpendAccount.toString(), false)
            LocalStorage.getInstance(context).saveString("customerSetting", customerSettingJSON.toString(), false)
            LocalStorage.getInstance(context).saveString("onBoardingError", onBoardingError, false)
            LocalStorage.getInstance(context).saveString("certifyType", signInResponseJSON.get("certify_type").toString(), false)
            LocalStorage.getInstance(context).saveString("appointmentDate", appointmentDate, false)

            // When changeinfo is absent, whatever value was stored earlier under this key is kept.
            if (changeinfo != null) {
                LocalStorage.getInstance(context).saveString("changeinfo", changeinfo, false)
            }
        }
    }

    private fun pushSessionIdToTiny(methodCall: MethodCall) {
        // The "relose" argument is stored under the key mobile_jesessionId.
        val relose = methodCall.argument<String>("relose")
        val cookie = methodCall.argument<String>("cookie")
        val language = methodCall.argument<String>("language")
        val sys_lang = methodCall.argument<String>("sys_lang")
        val BaseURL = methodCall.argument<String>("baseURL")
        val sa_open_progress = methodCall.argument<String>("sa_open_progress")
        val ImURL = methodCall.argument<String>("imURL")
        val ImAppURL = methodCall.argument<String>("imAppURL")
        val ImAppPort = methodCall.argument<String>("imAppPort")

        // These run on every call with no check for missing arguments, so saveString is called
        // even with null values.
        LocalStorage.getInstance(context).saveString("baseURL", BaseURL, false)
        LocalStorage.getInstance(context).saveString("imURL", ImURL, false)
        LocalStorage.getInstance(context).saveString("imAppURL", ImAppURL, false)
        LocalStorage.getInstance(context).saveString("imAppPort", ImAppPort, false)

        LocalStorage.getInstance(context).saveString("mobile_jesessionId", relose, false)
        LocalStorage.getInstance(context).saveString("cookie", cookie, false)
        // language and sys_lang are saved with the flag set to true, unlike the other keys in this
        // method.
        LocalStorage.getInstance(context).saveString("language", language, true)
        LocalStorage.getInstance(context).saveString("sys_lang", sys_lang, true)
        LocalStorage.getInstance(context).saveString("sa_open_progress", sa_open_progress, false)
    }
}
