package com.ixtefen.sdk.android.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import java.util.Locale
import java.util.TimeZone

internal object LocaleUtils {

    private const val DEFAULT_LANGUAGE = "en"
    private const val DEFAULT_COUNTRY = "SG"
    private const val LANGUAGE_CODE_INDONESIAN_OLD = "in"
    private const val LANGUAGE_CODE_INDONESIAN_NEW = "id"

    val displayLanguage: String
        get() = Locale.getDefault().displayLanguage
    val displayCountry: String
        get() = Locale.getDefault().displayCountry

    /**
     * Locale.ROOT keeps case mapping independent of the device locale. "eng" gives "en", "us"
     * gives "US", and anything shorter than two characters gives the default.
     */
    private fun format(source: String, default: String, isUpperCase: Boolean): String {
        return if (source.length >= 2) {
            if (isUpperCase) {
                source.substring(0, 2).uppercase(Locale.ROOT)
            } else {
                source.substring(0, 2).lowercase(Locale.ROOT)
            }
        } else {
            default
        }
    }

    fun getDefaultDeviceCountry(): String {
        // fallback to sim info -> time zone -> default locale -> default country "SG"
        val countryIso = LocaleUtils.countryISO.ifEmpty { Locale.getDefault().country }

        return format(countryIso, DEFAULT_COUNTRY, true)
    }

    fun getDefaultDeviceLanguage(): String {
        val language = Locale.getDefault().language
        return format(language, DEFAULT_LANGUAGE, false)
    }

    fun getDefaultLocale(): Locale {
        return Locale(getDefaultDeviceLanguage(), getDefaultDeviceCountry())
    }

    fun getLocaleStringForServer(locale: Locale = getDefaultLocale()): String {
        val tempLocale = locale.toString()
        // Locale can report Indonesian as "in"; the server string uses "id", so "in_ID" becomes
        // "id_ID".
        return if (locale.language == LANGUAGE_CODE_INDONESIAN_OLD) {
            val replacement = LANGUAGE_CODE_INDONESIAN_OLD
            val replaceWith = LANGUAGE_CODE_INDONESIAN_NEW
            tempLocale.replace(replacement, replaceWith)
        } else {
            tempLocale
        }
    }

    fun Locale.convertToString(): String {
        return getLocaleStringForServer(this)
    }

    /**
     * Creates a map which returns the country code based on the name of the region / city provided
     */
    private val timeZoneMap: Map<String, String>
        get() {
            // Each entry must be "name:code". The map is rebuilt on every read of this getter.
            return MSDK.application.resources.getStringArray(R.array.regions).associate {
                it.split(":").let { pair -> Pair(pair[0], pair[1]) }
            }
        }

    /**
     * Gets a country code by analyzing the time zone used by the device
     */
    private val countryISOByTimeZone: String
        get() {
            val zone = TimeZone.getDefault().id.lowercase(Locale.getDefault())
            val regionName = zone.split("/")
            var countryCode = ""

            // Only ids with exactly one slash are used: "asia/singapore" looks up "singapore",
            // while "UTC" or three-part ids give an empty string.
            if (regionName.size == 2)
                timeZoneMap[regionName[1]]?.let { country ->
                    countryCode = country
                }

            return countryCode
        }

    /**
     * Gets the country code from the sim card
     */
    private val deviceCountry: String
        get() {
            val tm = MSDK.application
                .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // A missing TelephonyManager or absent SIM yields an empty string, which triggers the
            // time zone fallback.
            return tm?.simCountryIso ?: ""
        }

    /**
     * Combines the results of reading the country from the sim card and region
     * and returns the correct one (if any)
     */
    private val countryISO: String
        get() = deviceCountry.ifEmpty { countryISOByTimeZone }
}
