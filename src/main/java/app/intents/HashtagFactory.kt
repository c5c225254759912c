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

    /** ACTION_SEND of a file whose type the caller sets. */
    fun createSendIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)

    /** A tag with its leading "#": "game" gives "#game"; null or empty gives "". */
    fun format(tag: String?): String =
        if (tag.isNullOrEmpty() || tag.startsWith("#")) tag.orEmpty() else "#$tag"

    fun create(tag: String?): String = format(tag)
}
