package component

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.share.MediaItem
import handler.BaseShareHandler

/**
 * A share channel: the platform types it serves and the handler it builds for a content.
 * Implementations are registered as services (META-INF/services/component.ShareComponent).
 */
abstract class ShareComponent {
    abstract val shareTypes: IntArray

    abstract fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler?

    open fun isSupported(type: Int): Boolean = type in shareTypes
}
