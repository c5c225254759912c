package sharehandler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.callback.ResultCallback
import app.share.MediaItem
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.ShareContent
import component.ShareComponent
import handler.BaseShareHandler
import java.util.ServiceLoader

/**
 * Finds the share component (registered as a service) that serves the platform type and builds
 * its handler for the content, wired to report to the host. Content of the com.ixtefen share
 * components (LINE, Twitter, VK) goes to their handler through [ContentHandlerAdapter].
 */
object ShareHandlerFactory {
    private val components: List<ShareComponent> by lazy {
        ServiceLoader.load(ShareComponent::class.java, ShareComponent::class.java.classLoader).toList()
    }

    fun <H> create(
        host: H,
        activityResultCaller: ActivityResultCaller,
        platformType: Int,
        content: MediaItem,
    ): BaseShareHandler? where H : Activity, H : ShareHost {
        return (components
            .filter { it.isSupported(platformType) }
            .firstNotNullOfOrNull { it.createShareHandler(platformType, content, host, activityResultCaller) }
            ?: (content as? ShareContent)
                ?.let { ShareHandlersFactory.getShareContentHandler(host, activityResultCaller, platformType, it) }
                ?.let { ContentHandlerAdapter(host, it) })
            ?.also { handler -> handler.callback = ResultCallback { host.onResult(it) } }
    }
}
