package app.intents

import android.content.Intent
import android.net.Uri

/**
 * ACTION_SEND intents for a text, an image or a video.
 */
object HashtagFactory {
    fun createTextIntent(text: String): Intent =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    fun createImageIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)

    fun createVideoIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri)
}
