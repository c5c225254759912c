/*
 * Decides whether a redeem may run by keeping one last-redeem timestamp in shared preferences;
 * markRedeemed stamps the current time, and clearRedeemTime stores -1 so the next check passes.
 */
package payment.cache

import android.content.SharedPreferences
import androidx.core.content.edit
import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences

class RedeemCache {
    companion object {
        private const val KEY_LAST_REDEEM_TIME = "KEY_LAST_REDEEM_TIME"
        private const val REDEEM_INTERVAL_MS = 28_800_000L

        private fun buildCacheName() =
            SdkCore.getSdkPackage("com.ixtefen.android.msdk") + ".redeem.cache"
    }

    private val prefs: SharedPreferences = SdkCore.application.getSharedPreferences(buildCacheName())

    private fun saveRedeemTime(time: Long) {
        prefs.edit { putLong(KEY_LAST_REDEEM_TIME, time) }
    }

    fun clearRedeemTime() {
        saveRedeemTime(-1)
    }

    /**
     * True if the stored time is at or before the latest daily reset or in the future, was never
     * set (0), or is older than 28,800,000 ms (eight hours); a stored -1 lies before any reset, so
     * it always returns true.
     */
    fun shouldRedeem(): Boolean {
        val lastRedeemTime = prefs.getLong(KEY_LAST_REDEEM_TIME, 0L)
        return TimeUtils.isOutsideWindow(lastRedeemTime) ||
               lastRedeemTime == 0L ||
               TimeUtils.nowMillis() - lastRedeemTime > REDEEM_INTERVAL_MS
    }

    fun markRedeemed() {
        saveRedeemTime(System.currentTimeMillis())
    }
}
