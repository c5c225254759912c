/*
 * Keeps two device identifiers: a server-issued one, generated or refreshed through DeviceIdApi
 * and cached as JSON in SharedPreferences, and a local numeric one hashed from hardware
 * identifiers. fetchDeviceId and refreshDeviceId share one mutex around each read, network call
 * and write of the cached response. A refresh does nothing until a fetch has stored an id.
 * getDeviceId uses a separate preference file and key and never touches the cached response.
 */
package deviceid

import android.content.SharedPreferences
import app.callback.Result2
import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences
import app.net.helpers.toJsonOr
import com.ixtefen.sdk.android.deviceId.api.DeviceIdResponse
import privacy.PrivacyPolicy as SdkConfig
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import com.ixtefen.sdk.android.gson.GsonFactory as GsonHolder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import deviceid2.DeviceIdApi
import java.util.UUID
import java.util.concurrent.TimeUnit

object DeviceIdManager {
    /**
     * Without it, two concurrent first fetches could each generate and store a different id.
     */
    private val mutex = Mutex()

    private val prefs: SharedPreferences
        get() = SdkCore.application.getSharedPreferences(
            SdkCore.getSdkPackage() + ".SERVICE_PREF",
        )

    /**
     * Separate keys keep production and sandbox ids apart, so switching environment never reuses
     * the other backend's id.
     */
    private val prefKey: String
        get() =
            when (SdkCore.configs.environment) {
                SdkCore.Environment.PRODUCTION -> "deviceId"
                else -> "deviceId.sandbox"
            }

    suspend fun refreshDeviceId() {
        mutex.withLock {
            val response = loadCachedResponse()
            val nextRefreshTimeInSeconds = response.nextRefreshTimeInSeconds
            val currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

            // refresh when nextRefreshTimeInSeconds == currentTimeInSeconds
            if (nextRefreshTimeInSeconds > currentTimeInSeconds) {
                return
            }

            val currentDeviceId = response.deviceId
            if (currentDeviceId.isEmpty()) {
                // can not refresh without an exist deviceId
                return
            }
            val result =
                withContext(IoDispatchers.IO) {
                    DeviceIdApi.DeviceIdClient.refreshDeviceId(currentDeviceId)
                }
            // On failure the cache is left untouched, so the next call retries with the same id.
            when (result) {
                is Result2.Failure ->
                    return

                is Result2.Success -> {
                    saveResponse(result.data)
                }
            }
        }
    }

    // launched in mutex
    suspend fun fetchDeviceId(): String {
        return mutex.withLock {
            val response = loadCachedResponse()
            val currentDeviceId = response.deviceId
            // withLock is inline, so this returns from fetchDeviceId itself while the lock is
            // still released.
            if (currentDeviceId.length > 0) {
                return currentDeviceId
            }
            val result =
                withContext(IoDispatchers.IO) {
                    DeviceIdApi.DeviceIdClient.generateDeviceId()
                }
            // A failed generation returns an empty string and stores nothing, so the next call
            // asks the server again.
            when (result) {
                is Result2.Failure -> ""
                is Result2.Success -> {
                    val data = result.data
                    saveResponse(data)
                    data.deviceId
                }
            }
        }
    }

    /**
     * Returns 0 and stores nothing when data collection is off. Otherwise the derived value is
     * stored under DEVICE_ID, and later calls return it directly while it is positive.
     */
    fun getDeviceId(): Long {
        if (!SdkConfig.isDataCollectionEnabled()) {
            return 0L
        }
        val appContext = SdkCore.application
        val prefs = appContext.getSharedPreferences("SERVICE_PREF")
        var deviceId = prefs.getLong("DEVICE_ID", -1L)

        if (deviceId > 0) {
            return deviceId
        }

        val ssaid = DeviceInfo.getAndroidId(appContext)
        val hash1 = hashOrRandom(ssaid)

        val phoneImei = DeviceInfo.getImei(appContext)
        val hash2 = hashOrRandom(phoneImei)

        // An empty Android ID or IMEI makes its hash random, so a regenerated value differs from
        // one that was lost.
        val result = Math.abs(hash2 + hash1 * 31)

        deviceId = result
        prefs.edit().putLong("DEVICE_ID", deviceId).apply()
        return deviceId
    }

    // 64-bit polynomial hash of the string's characters
    private fun stringHash(value: String): Long {
        var hash = 1125899906842573L
        for (i in 0 until value.length) {
            hash = value[i].code + 31 * hash
        }
        return hash
    }

    // an empty value gets a random hash
    private fun hashOrRandom(value: String): Long {
        return if (value.isEmpty()) UUID.randomUUID().hashCode().toLong() else stringHash(value)
    }

    private fun saveResponse(response: DeviceIdResponse) {
        with(prefs.edit()) {
            putString(
                prefKey,
                GsonHolder.gson.toJsonOr(response, ""),
            )
            apply()
        }
    }

    /**
     * An absent, empty or unparsable entry yields a default DeviceIdResponse instead of throwing.
     */
    private fun loadCachedResponse(): DeviceIdResponse {
        val cachedJson: String = prefs.getString(prefKey, "") ?: ""
        return GsonHolder.gson.let {
            if (cachedJson.isEmpty()) {
                DeviceIdResponse()
            } else {
                try {
                    it.fromJson(cachedJson, DeviceIdResponse::class.java)
                } catch (_: Exception) {
                    DeviceIdResponse()
                }
            }
        }
    }
}
