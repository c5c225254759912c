package announcementerror

import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementJsError
import msdk.MsdkError

/** The announcement page's errors as msdk errors: the values of AnnouncementJsError. */
object AnnouncementErrors {
    fun dataNotFound(): MsdkError = MsdkError(AnnouncementJsError.INVALID_ID.code, AnnouncementJsError.INVALID_ID.detail)
}
