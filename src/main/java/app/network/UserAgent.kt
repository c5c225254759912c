/*
 * Assembles a User-Agent string from the SDK version, device model, phone type, Android release,
 * locale, host app version and configured extra tokens. Every value is read again on each access
 * to userAgent.
 */
package app.network

import android.content.Context
import android.telephony.TelephonyManager
import app.callback.DebugHelper
import app.callback.SdkCore
import app.device.LocaleUtils
import app.device.PackageUtils
import deviceid.DeviceInfo
import java.util.Locale

/**
 * Builds the User-Agent header for SDK requests.
 */
object UserAgent {

    /** A token may hold A-Za-z0-9 . _ - and spaces, but must not end with a space. */
    private val validTokenPattern = Regex("^(?:[A-Za-z0-9_.\\- ]*[A-Za-z0-9_.\\-])?$")

    private fun buildAppInfo(): String {
        val packageName = SdkCore.application.packageName
        val versionName = PackageUtils.getVersionName(packageName)
        val versionCode = PackageUtils.getVersionCode(packageName)
        return "app $versionName $versionCode"
    }

    private val deviceInfo: String
        get() {
            val telephonyManager = SdkCore.application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            // networkInfo is "unknown" only when a TelephonyManager exists and reports
            // PHONE_TYPE_NONE, and it is empty otherwise. trim then removes the trailing space,
            // leaving just the model name.
            val networkInfo = if (telephonyManager != null && telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_NONE)
                "unknown"
            else
                ""

            val deviceName = DeviceInfo.modelSafe
            return "$deviceName $networkInfo".trim()
        }

    /**
     * Extra entries that fail validTokenPattern are dropped, so "a/b" or "beta " are left out and
     * "beta" is kept.
     */
    private fun filterValidTokens(): Array<String> =
        SdkCore.configs.extraUserAgents.filter(validTokenPattern::matches).toTypedArray()

    val userAgent: String
        get() {
            val locale = LocaleUtils.getCurrentLocale()
            // For example, SDK version 2.1 gives "ExampleKit/2.1(Model;Android 14;en;us;app 1.0
            // 10)", with any valid extras appended after further semicolons. The country is
            // lowercased with Locale.ROOT so the result does not depend on the default locale.
            return String.format(
                LocaleUtils.getCurrentLocale(),
                "%s/%s(%s)",
                "ExampleKit",
                SdkCore.getVersionName(),
                arrayOf(
                    deviceInfo,
                    "Android ${DebugHelper.AndroidVersion.releaseVersion}".trim(),
                    locale.language,
                    locale.country.lowercase(Locale.ROOT),
                    buildAppInfo()
                ).plus(filterValidTokens()).joinToString(";")
            )
        }
}
