/*
 * Throttles pending-payment commit requests per key. It stores, in the preferences returned by
 * getCryptoSharedPreferences, the time each key was last marked. needCommitPending(key) is true
 * once the configured interval has passed since that time. updatePendingCommitTime(key) restarts
 * the wait. The interval is stored in the same file and defaults to one day, but it is fixed at 50
 * seconds in the DEV environment.
 */
package com.ixtefen.sdk.android.payment.storage

import android.text.format.DateUtils
import androidx.core.content.edit
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix

/**
 * Cache Storage
 */
class PendingPaymentCacheStorage {

    companion object {
        private const val KEY_PENDING_COMMIT_REQUEST_INTERVAL =
            "KEY_PENDING_COMMIT_REQUEST_INTERVAL"
        private const val DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL =
            DateUtils.DAY_IN_MILLIS // 24 hours (1 day)

        private val fileName: String
            get() = "${MSDK.getStorageNamePrefix("com.ixtefen.android.msdk")}.PendingPayCachePreference"
    }

    /**
     * The preferences are opened when the instance is constructed, using the name built from the
     * SDK storage prefix.
     */
    private val pref = MSDK.application.getCryptoSharedPreferences(fileName)

    /**
     * In DEV the getter ignores the stored value, although the setter still writes it, and that
     * value takes effect in other environments.
     */
    var pendingCommitRequestCacheDurationMs: Long
        get() {
            return if (MSDK.configs.environment == MSDK.Environment.DEV) {
                50 * 1000L
            } else {
                pref.getLong(
                    KEY_PENDING_COMMIT_REQUEST_INTERVAL,
                    DEFAULT_PENDING_COMMIT_REQUEST_INTERVAL
                )
            }
        }
        set(interval) {
            pref.edit { putLong(KEY_PENDING_COMMIT_REQUEST_INTERVAL, interval) }
        }

    /**
     * A key that was never recorded reads as 0, so needCommitPending is true for it.
     */
    private fun getPendingCommitTime(key: String): Long {
        return pref.getLong(key, 0)
    }

    fun updatePendingCommitTime(key: String) {
        pref.edit { putLong(key, System.currentTimeMillis()) }
    }

    /**
     * The comparison is strict. For a key recorded at T with the default interval, the result
     * turns true only after T + 86,400,000 ms. A recorded time later than now gives a negative
     * difference and so false.
     */
    fun needCommitPending(key: String): Boolean {
        return System.currentTimeMillis() - getPendingCommitTime(key) > pendingCommitRequestCacheDurationMs
    }
}
