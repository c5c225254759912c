package announcement

import announcementtype.AnnouncementType
import app.callback.Result2

/**
 * Tells the caller of one announcement request (by its request id) each step: list requested,
 * result, dialog shown and closed, request cancelled; and asks whether a page address the dialog
 * opens is the caller's to handle.
 */
interface StatusCallback {
    fun onStartRequestAnnouncementList(requestId: Int, announcementType: AnnouncementType)

    fun onResult(requestId: Int, announcementType: AnnouncementType, announcementResult: Result2<*>)

    fun onDialogShown(requestId: Int, announcementType: AnnouncementType)

    fun onDialogClosed(requestId: Int, announcementType: AnnouncementType)

    fun onRequestCancelled(requestId: Int, announcementType: AnnouncementType)

    fun shouldOverrideUrlLoading(requestId: Int, announcementType: AnnouncementType, url: String): Boolean
}
