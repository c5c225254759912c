/*
 * Sends a share request to the resolved target app's system share activity and reads back its
 * result. share finds the target package, and launchShare validates the request and starts the
 * activity for result with request code 0. parseResponse decodes the returned intent only when its
 * type is the share response type.
 */
package app.share4

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import app.share.media.MediaContent
import resolver.TargetAppResolver

internal class SystemShareLauncher(private val activity: Activity) {

    private fun actionFor(mediaContent: MediaContent): String {
        // Two or more media paths use the multiple-item send action; one path or none uses the
        // single-item action.
        return if (mediaContent.mediaPaths.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND
    }

    private fun mimeTypeFor(mediaContent: MediaContent): String {
        return if (mediaContent.mediaType == MediaType.IMAGE) "image/*" else "video/*"
    }

    /**
     * Returns false without building an intent when the request is invalid, and also returns false
     * when starting the activity throws.
     */
    private fun launchShare(request: ShareRequest, packageName: String) = request.isValid() && Intent().run {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        setComponent(ComponentName(packageName, "com.ss.android.ugc.aweme.share.SystemShareActivity"))
        putExtras(request.toBundle())
        setType(mimeTypeFor(request.mediaContent))
        setAction(actionFor(request.mediaContent))

        try {
            activity.startActivityForResult(this, 0)
            true
        } catch (err: Exception) {
            false
        }
    }

    fun parseResponse(intent: Intent?): ShareResponse? {
        if (intent == null) {
            return null
        }
        val extras = intent.extras ?: return null
        val resultType = extras.getInt("_aweme_open_sdk_params_type").takeIf { type ->
            return@takeIf type == 4 // 4 is the share response type
        }
        return resultType?.let { extras.fromBundle() }
    }

    fun share(request: ShareRequest): Boolean {
        val targetApp = TargetAppResolver.instance.find(activity) ?: return false
        return launchShare(request, targetApp.packageName)
    }

}
