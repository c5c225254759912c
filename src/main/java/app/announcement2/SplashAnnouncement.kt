/*
 * Presents announcement data as one navigation bar with id 0. isSkipped keeps only announcements
 * that are active for that bar and not marked as skipped today, then writes the kept list back
 * into the data. Because of that write, isVisible can answer differently before and after
 * isSkipped runs.
 */
package app.announcement2

import app.announcement.AnnouncementSkipCache
import com.ixtefen.sdk.android.announcement.model.AnnouncementEntity
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.announcement.model.AnnouncementNavigationBar
import v1.Logger2

class SplashAnnouncement(data: AnnouncementListData) : AnnouncementBase(data) {

    init {
        data.navigationBars = listOf(AnnouncementNavigationBar(0).apply {
            navigationBarId = 0L
            title = "Splash Announcement"
        })
    }

    private fun isEntityValid(entity: AnnouncementEntity): Boolean {
        val result = entity.isActiveForNavigationBar(0L).apply {
            Logger2.log("announcement(id:${entity.id}) filter result :$this")
        }
        return result
    }

    /**
     * Returns true when the skip cache does not report this id as skipped today, so the filter
     * keeps the entity.
     */
    private fun shouldSkipEntity(id: Long): Boolean {
        val entityId = id.toString()
        val headFront = AnnouncementSkipCache.isSkippedToday(entityId).apply {
            Logger2.log("Should skip this announcement(id:$id) : $this")
        }
        return !headFront
    }

    override fun isVisible(): Boolean {
        return data.announcements.firstOrNull()?.extraData?.isDisableClose !=true
    }

    override fun isSkipped(): Boolean {
        Logger2.log(
            "Checking whether to skip this announcement (version: ${data.version}), announcements length: ${
                data.announcements.size
            }"
        )

        // remove useless entities
        val filtered = data.announcements.filter {
            isEntityValid(it) && shouldSkipEntity(it.id)
        }

        Logger2.log("Filtered announcements length: ${filtered.size}")

        // For example, three announcements where one is inactive and one was skipped today leave
        // one entry, and the method returns false.
        data.announcements = filtered
        return filtered.isEmpty()
    }
}
