package sharing

import android.app.Activity
import app.callback.ResultCallback
import app.share.MediaItem
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity

/**
 * Shares one item to one channel through the share proxy activity; the outcome reaches callback.
 */
class ShareExecutor(private val activity: Activity) {
    fun share(platformType: Int, item: MediaItem, callback: ResultCallback) {
        ShareProxyActivity.start(activity, platformType, item, callback)
    }
}
