package handler

import android.app.Activity
import app.callback.ResultCallback
import app.share.MediaItem

/**
 * Shares one content; the outcome goes to callback once. The handlers of every channel extend it
 * and take the content under the entry name they override; the callback is also read as onResult.
 */
abstract class BaseShareHandler(activity: Activity) {
    var callback: ResultCallback? = null

    val onResult: ResultCallback?
        get() = callback

    fun callback(): ResultCallback? = callback

    open fun onContent(content: MediaItem) {
        shareContent(content)
    }

    open fun shareContent(content: MediaItem) = handleLaunch(content)

    open fun handleLaunch(content: MediaItem) = share(content)

    open fun share(content: MediaItem) {}
}
