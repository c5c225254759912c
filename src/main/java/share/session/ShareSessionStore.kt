package share.session

import android.app.Activity
import app.callback.ResultCallback
import app.net.helpers.DestroyWatcher

/**
 * The callback of the TikTok share under way, kept until the TikTok app answers through the
 * entry activity.
 */
object ShareSessionStore {
    private var pending: ResultCallback? = null

    fun start(callback: ResultCallback) {
        pending = callback
    }

    /** Ends the session with the activity that launched the share: it is dropped when that activity is destroyed. */
    fun finish(activity: Activity) {
        val callback = pending
        DestroyWatcher.watch(activity) { if (pending === callback) pending = null }
    }

    /** The pending callback, taken once. */
    fun take(): ResultCallback? = pending.also { pending = null }
}
