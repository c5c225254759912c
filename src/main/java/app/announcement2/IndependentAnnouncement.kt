/*
 * Presents announcement data as one navigation bar with id 0, and skips it when no announcement is
 * active for that bar.
 */
package app.announcement2

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.announcement.model.AnnouncementNavigationBar

class IndependentAnnouncement(data: AnnouncementListData) : AnnouncementBase(data) {
    init {
        data.navigationBars =
            listOf(AnnouncementNavigationBar(0).apply {
                navigationBarId = 0L
                title = "Independent Announcement"
            })
    }

    override fun isVisible(): Boolean {
        // Visible unless the first announcement sets isDisableClose; an empty list or missing
        // extra data counts as visible.
        return data.announcements.firstOrNull()?.extraData?.isDisableClose != true
    }

    override fun isSkipped(): Boolean {
        return -1 == data.announcements.indexOfFirst { it.isActiveForNavigationBar(0L) }
    }
}
