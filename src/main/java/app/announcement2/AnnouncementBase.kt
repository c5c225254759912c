/*
 * Base for announcement kinds that wrap shared list data and decide whether to skip or show it.
 */
package app.announcement2

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData

abstract class AnnouncementBase(
    protected val data: AnnouncementListData
) {
    abstract fun isSkipped(): Boolean

    open fun isVisible() = true

    companion object
}
