/*
 * Keeps a per-announcement "skip for today" flag in shared preferences, keyed by announcement id
 * and the current login's openId. markSkippedToday stores the current time. isSkippedToday returns
 * true only while that time falls on the same day as now, and it deletes stale records when it
 * reads them.
 */
package app.announcement

import androidx.core.content.edit
import app.callback.SdkCore
import v1.Logger2
import app.net.helpers.DateUtils
import app.net.helpers.getSdkPackage
import app.net.helpers.getSharedPreferences
import auth.session.LoginSession

object AnnouncementSkipCache {
    private val prefs = SdkCore.application.getSharedPreferences(
        "${SdkCore.getSdkPackage("com.ixtefen.android.msdk")}.AnnouncementSkipCache"
    )

    /**
     * Without a login token the suffix is empty. For example, id "a1" with openId "u9" gives
     * KEY_ANNOUNCEMENT_a1u9, and with no login it gives KEY_ANNOUNCEMENT_a1.
     */
    private fun buildSkipKey(announcementId: String): String {
        val currentLoginToken = LoginSession.getLoginToken()
        val suffix = if (currentLoginToken != null) currentLoginToken.openId else null

        return "KEY_ANNOUNCEMENT_${announcementId}${suffix ?: ""}"
    }

    fun isSkippedToday(announcementId: String): Boolean {
        val skipKey = buildSkipKey(announcementId)
        // -1 marks a missing record.
        val storedTime = prefs.getLong(skipKey, -1L)

        Logger2.log("Checking doNotShow for announcementId=$announcementId, storedTime=$storedTime")

        if (storedTime == -1L) {
            Logger2.log("No skip record found for announcementId=$announcementId")
            return false
        }

        val currentTime = System.currentTimeMillis()
        val isSameDay = DateUtils.isSameDay(storedTime, currentTime)
        Logger2.log("Is same day for announcementId=$announcementId: $isSameDay")

        // A skip record only holds for the day it was stored.
        return if (!isSameDay) {
            Logger2.log("Skip record expired, removing key for announcement $announcementId")
            prefs.edit { remove(skipKey) }
            false
        } else {
            true
        }
    }

    /**
     * A later call overwrites the stored time, which restarts the skip for the current day.
     */
    fun markSkippedToday(announcementId: String) {
        prefs.edit {
            putLong(buildSkipKey(announcementId), System.currentTimeMillis())
        }
    }
}
