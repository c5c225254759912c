package sharehandler

import app.callback.Result2
import app.share.MediaItem

/**
 * The activity that hosts a share handler: gives it the content and takes its one result.
 */
interface ShareHost {
    val shareContent: MediaItem?

    fun onResult(result: Result2<*>)
}
