/*
 * Exposes the parental-control mobile-number operations as static calls: requesting and verifying
 * an OTP, binding or updating a number, unbinding it, and reading the bound number's info. Each
 * method passes its arguments unchanged to ParentalControlService. Results arrive only through the
 * supplied Callback, never as a return value.
 */
package com.ixtefen.sdk.android.user.parentalcontrol

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.user.parentalcontrol.model.GetMobileNumInfoResult
import kotlin.jvm.JvmStatic

object ParentalControlManager {

    @JvmStatic
    fun getOTP(activity: Activity, region: String = "", mobileNum: String, callback: Callback<String>) {
        ParentalControlService.getOTP(activity, region, mobileNum, callback)
    }

    @JvmStatic
    fun verifyOTP(activity: Activity, mobileNum: String, otpCode: String, callback: Callback<String>) {
        ParentalControlService.verifyOTP(activity, mobileNum, otpCode, callback)
    }

    @JvmStatic
    fun bindOrUpdateMobileNum(activity: Activity, mobileNum: String, otpCode: String, callback: Callback<String>) {
        ParentalControlService.bindOrUpdateMobileNum(activity, mobileNum, otpCode, callback)
    }

    @JvmStatic
    fun unBindMobileNum(activity: Activity, mobileNum: String, otpCode: String, callback: Callback<String>) {
        ParentalControlService.unBindMobileNum(activity, mobileNum, otpCode, callback)
    }

    @JvmStatic
    fun retrieveMobileNumInfo(activity: Activity, callback: Callback<GetMobileNumInfoResult>) {
        ParentalControlService.retrieveMobileNumInfo(activity, callback)
    }

    // Uses the default empty region
    @JvmStatic
    fun getOTP(activity: Activity, mobileNum: String, callback: Callback<String>) {
        // Kotlin default parameters are not visible to Java without @JvmOverloads, so this
        // explicit three-argument form gives Java callers the no-region call.
        getOTP(activity, "", mobileNum, callback)
    }
}
