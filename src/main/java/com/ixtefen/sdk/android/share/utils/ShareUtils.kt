package com.ixtefen.sdk.android.share.utils

import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import app.intents.HashtagFactory
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.fallbackFileExtension
import com.ixtefen.sdk.android.exts.fileNameExtension

/**
 * Share helpers of the com.ixtefen handlers, over the intents and hashtag format of [HashtagFactory].
 */
object ShareUtils {
    fun formatHashtag(hashtag: String?): String = HashtagFactory.format(hashtag)

    fun obtainIntentForTextSharing(text: String): Intent = HashtagFactory.createTextIntent(text)

    fun obtainIntentForImageSharing(uri: Uri): Intent = HashtagFactory.createImageIntent(uri)

    fun obtainIntentForVideoSharing(uri: Uri): Intent = HashtagFactory.createVideoIntent(uri)

    /** The file name with an extension: its own, else the resource file's, else [default]. */
    fun fallbackFileExtension(fileName: String, resId: Int, default: String): String =
        fileName.fallbackFileExtension {
            val value = TypedValue()
            runCatching { MSDK.application.resources.getValue(resId, value, true) }
            value.string?.fileNameExtension?.takeIf { it.isNotEmpty() } ?: default
        }
}
