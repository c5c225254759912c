package handler

import android.app.Activity
import app.callback.ResultCallback
import app.share.MediaItem

/**
 * Shares one content; the outcome goes to callback once.
 */
abstract class BaseShareHandler(activity: Activity) {
    var callback: ResultCallback? = null

    fun onContent(content: MediaItem) {
        shareContent(content)
    }

    abstract fun shareContent(content: MediaItem)
}
