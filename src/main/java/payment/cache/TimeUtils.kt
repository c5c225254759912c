/*
 * Clock helpers for the redeem window, whose reset falls 19 hours after the start of the UTC day,
 * found by rounding epoch seconds down to a multiple of 86,400.
 */
package payment.cache

import java.util.Calendar
import java.util.concurrent.TimeUnit

object TimeUtils {
    fun nowMillis(): Long = System.currentTimeMillis()
    fun nowSeconds(): Long = TimeUnit.MILLISECONDS.toSeconds(nowMillis())
    fun currentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    /**
     * For example, at now = 100,000 s today's reset is 86,400,000 + 68,400,000 = 154,800,000 ms
     * and yesterday's is 68,400,000 ms; the local hour picks which one applies.
     */
    fun isOutsideWindow(lastRedeemTime: Long): Boolean =
        lastRedeemTime <= (if (currentHour() >= 19) todayResetMillis() else yesterdayResetMillis()) ||
        lastRedeemTime >= nowMillis()
    fun yesterdayResetMillis(): Long {
        val now = nowSeconds()
        return TimeUnit.HOURS.toMillis(19) +
               1000 * (now - now % TimeUnit.HOURS.toSeconds(24) - TimeUnit.HOURS.toSeconds(24))
    }
    fun todayResetMillis(): Long {
        val now = nowSeconds()
        return TimeUnit.HOURS.toMillis(19) +
               1000 * (now - now % TimeUnit.HOURS.toSeconds(24))
    }
}
