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
    open val shareTypes: IntArray
        get() = supportedTypes

    /** The types and the handler again under the names some components override. */
    open val supportedTypes: IntArray
        get() = intArrayOf()

    open fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? = createHandler(type, content, activity, activityResultCaller)

    open fun createHandler(
        id: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? = null

    open fun isSupported(type: Int): Boolean = type in shareTypes
}
