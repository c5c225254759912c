/*
 * Reads build properties and device identifiers, passing each through valueIfEnabled so it falls
 * back to an empty string, zero or null while the privacy policy disallows data collection. The
 * Settings.Secure lookups also turn exceptions into an empty string, and getImei additionally
 * needs the phone-state permission. uuidSafe creates and persists a random UUID on first use.
 */
package deviceid

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import androidx.core.telephony.TelephonyManagerCompat
import app.callback.DebugHelper as Platform
import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences
import privacy.PrivacyPolicy as SdkConfig
import permission.request.PermissionHelper
import java.util.UUID

object DeviceInfo {
    /**
     * The policy is checked on every call, so a value read after collection is switched off gets
     * the default. Being inline, it allocates no lambda.
     */
    private inline fun <T> valueIfEnabled(
        defaultValue: T,
        block: () -> T,
    ): T {
        return if (SdkConfig.isDataCollectionEnabled()) {
            block()
        } else {
            defaultValue
        }
    }

    private fun getStringSafely(block: () -> String): String {
        return valueIfEnabled("") {
            block()
        }
    }

    val modelSafe: String
        get() = getStringSafely { Build.MODEL }
    val manufacturerSafe: String
        get() = getStringSafely { Build.MANUFACTURER }
    val productSafe: String
        get() = getStringSafely { Build.PRODUCT }
    val releaseSafe: String
        get() = getStringSafely { Build.VERSION.RELEASE }
    val sdkIntSafe: Int
        get() = valueIfEnabled(0) { Build.VERSION.SDK_INT }
    val buildTimeSafe: Long
        get() = valueIfEnabled(0L) { Build.TIME }
    val displaySafe: String
        get() = getStringSafely { Build.DISPLAY }
    val fingerprintSafe: String
        get() = getStringSafely { Build.FINGERPRINT }
    val buildIdSafe: String
        get() = getStringSafely { Build.ID }
    val supportedAbisSafe: String
        get() = getStringSafely { Build.SUPPORTED_ABIS.joinToString(",") }
    /**
     * Each access builds a new DrmIdProvider that may hold a MediaDrm session; the caller owns it
     * and must close it.
     */
    val drmProvider: DrmIdProvider?
        get() = valueIfEnabled(null) { DrmIdProvider() }
    val hardwareSafe: String
        get() = getStringSafely { Build.HARDWARE }
    /**
     * Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from Android 12, so older versions get
     * an empty string without reading them.
     */
    val socManufacturerSafe: String
        get() =
            if (Platform.AndroidVersion.isAndroid12OrLater) {
                getStringSafely { Build.SOC_MANUFACTURER }
            } else {
                ""
            }
    val socModelSafe: String
        get() =
            if (Platform.AndroidVersion.isAndroid12OrLater) {
                getStringSafely { Build.SOC_MODEL }
            } else {
                ""
            }

    /**
     * Both an exception from the resolver lookup and disabled collection give an empty string,
     * which DeviceIdManager hashes to a random value.
     */
    fun getAndroidId(context: Context): String {
        return try {
            getStringSafely {
                Settings.Secure.getString(context.contentResolver, "android_id")
            }
        } catch (_: Exception) {
            ""
        }
    }
    
    /**
     * Same fallbacks as getAndroidId, applied to another Settings.Secure key.
     */
    fun getAdAaid(context: Context): String {
        return try {
            getStringSafely {
                Settings.Secure.getString(context.contentResolver, "ad_aaid")
            }
        } catch (_: Exception) {
            ""
        }
    }

    fun getMqsUuid(context: Context): String {
        return try {
            getStringSafely {
                Settings.Secure.getString(context.contentResolver, "key_mqs_uuid")
            }
        } catch (_: Exception) {
            ""
        }
    }

    fun getGcboosterUuid(context: Context): String {
        return try {
            getStringSafely {
                Settings.Secure.getString(context.contentResolver, "gcbooster_uuid")
            }
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * The policy and the permission are checked before the system service is touched, so a missing
     * grant returns an empty string rather than throwing. A missing telephony service or a null
     * IMEI also gives an empty string.
     */
    @RequiresPermission("android.permission.READ_PHONE_STATE")
    fun getImei(context: Context): String {
        if (!SdkConfig.isDataCollectionEnabled() ||
            !PermissionHelper.hasPhoneState(context)
        ) {
            return ""
        }
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            telephonyManager?.let { TelephonyManagerCompat.getImei(it) } ?: ""
        } catch (_: SecurityException) {
            ""
        }
    }

    /**
     * Created once and kept in the preference file named by the SDK package, so the same value
     * comes back until app data is cleared. With collection off, nothing is read or written.
     */
    val uuidSafe: String
        get() = getStringSafely {
            val pref =
                SdkCore.application.getSharedPreferences(
                    SdkCore.getSdkPackage(),
                )
            val uuid = pref.getString("uuid", "")
            if (!uuid.isNullOrEmpty()) {
                // The labelled return leaves only the lambda, handing the stored value back
                // through getStringSafely.
                return@getStringSafely uuid
            }
            // generate new uuid
            val newUUID = UUID.randomUUID().toString()
            val editor = pref.edit()
            editor.putString("uuid", newUUID)
            editor.apply()
            newUUID
        }
}
