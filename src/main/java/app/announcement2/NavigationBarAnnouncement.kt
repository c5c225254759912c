/*
 * Keeps only the navigation bars that have at least one active announcement, writing the result
 * into the shared data, and skips when none remain.
 */
package app.announcement2

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData

class NavigationBarAnnouncement(data: AnnouncementListData) : AnnouncementBase(data) {
    init {
        data.navigationBars = data.navigationBars.filter { navigationBar ->
            data.announcements.any { it.isActiveForNavigationBar(navigationBar.navigationBarId) }
        }
    }

    override fun isSkipped(): Boolean {
        return data.navigationBars.isEmpty()
    }
}
