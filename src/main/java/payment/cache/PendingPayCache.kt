/*
 * Throttles commits per key: each key's last-commit time in milliseconds is kept in shared
 * preferences, shouldCommit compares the elapsed time with getRequestInterval, and markCommitted
 * stamps the current time after a commit.
 */
package payment.cache

import android.content.SharedPreferences
import androidx.core.content.edit
import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences

class PendingPayCache {
    companion object {
        private const val PREFS_SUFFIX = ".PendingPayCachePreference"
        private const val PROD_INTERVAL_MS = 86_400_000L   // 24 hours
        private const val DEV_INTERVAL_MS = 50_000L         // 50 seconds in the DEV environment
    }

    private val prefs: SharedPreferences =
        SdkCore.application.getSharedPreferences(prefsName())

    private fun prefsName(): String =
        SdkCore.getSdkPackage("com.ixtefen.android.msdk") + PREFS_SUFFIX

    private fun readTimestamp(key: String): Long = prefs.getLong(key, 0L)

    /**
     * DEV always uses 50 seconds; elsewhere a stored override is used if present, else 24 hours,
     * and nothing in this class writes that key.
     */
    fun getRequestInterval(): Long =
        if (SdkCore.configs.environment == SdkCore.Environment.DEV) {
            DEV_INTERVAL_MS
        } else {
            prefs.getLong("KEY_PENDING_COMMIT_REQUEST_INTERVAL", PROD_INTERVAL_MS)
        }

    /**
     * A key never marked reads as 0, so its first check passes at once.
     */
    fun shouldCommit(key: String): Boolean =
        System.currentTimeMillis() - readTimestamp(key) > getRequestInterval()

    fun markCommitted(key: String) {
        prefs.edit {
            putLong(key, System.currentTimeMillis())
        }
    }
}
