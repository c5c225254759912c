package app.thumbnail

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size

/**
 * Loads a thumbnail of the content at uri, scaled toward size when given; null when it cannot.
 */
interface ThumbnailProvider {
    suspend fun fetch(uri: Uri, size: Size?): Bitmap?
}
