/*
 * Tells whether a daily reset at SERVER_RESET_HOUR has occurred since a given redeem time in
 * milliseconds. Reset timestamps come from truncating epoch seconds to a multiple of 86,400, which
 * gives UTC day starts, and then adding 19 hours. hourOfDay uses the default time-zone Calendar to
 * choose between today's reset and the previous day's.
 */
package com.ixtefen.sdk.android.payment.storage

import java.util.Calendar
import java.util.concurrent.TimeUnit

object RedeemCacheUtil {


    const val SERVER_RESET_HOUR = 19

    val currentTimeInSeconds: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(currentTimeInMillis)

    val currentTimeInMillis: Long
        get() = System.currentTimeMillis()

    val hourOfDay: Int
        get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)


    /**
     * Example: now = 1,000,000 s. 1,000,000 % 86,400 = 49,600, which gives a day start of 950,400
     * s, or 950,400,000 ms. Adding 68,400,000 ms gives 1,018,800,000 ms.
     */
    fun todayServerResetTime(): Long {
        val currentTimeInSeconds = currentTimeInSeconds
        return TimeUnit.HOURS.toMillis(SERVER_RESET_HOUR.toLong()) + (currentTimeInSeconds - currentTimeInSeconds % TimeUnit.HOURS.toSeconds(
            24
        )) * 1000
    }

    /**
     * Equals todayServerResetTime() minus one day. With the same example it returns 932,400,000
     * ms.
     */
    fun previousDayServerResetTime(): Long {
        val currentTimeInSeconds = currentTimeInSeconds
        return (TimeUnit.HOURS.toMillis(SERVER_RESET_HOUR.toLong())
                + (currentTimeInSeconds - currentTimeInSeconds % TimeUnit.HOURS.toSeconds(
            24
        ) - TimeUnit.HOURS.toSeconds(
            24
        )) * 1000)
    }

    /**
     * Returns true when the redeem happened at or before the chosen reset. It also returns true
     * when the redeem time is at or after the current time, so a future timestamp counts as reset.
     */
    fun isPassThroughResetSinceLastRedeem(lastRedeemTime: Long): Boolean {
        val resetTime = if (hourOfDay >= RedeemCacheUtil.SERVER_RESET_HOUR) {
            todayServerResetTime()
        } else {
            previousDayServerResetTime()
        }
        return (lastRedeemTime <= resetTime
                || lastRedeemTime >= currentTimeInMillis)
    }
}
