/*
 * Sealed base for media collections that hands out a first entry only when the subclass reports
 * availability.
 */
package app.media

import app.share.MediaItem

sealed class MediaCollection(private val hasContent: Boolean) : MediaItem
{
    // Returns null when isAvailable() is false or no contents are passed; otherwise returns
    // contents[0].
    protected fun firstItem(vararg contents: Any?): Any?
        = if (isAvailable() && contents.isNotEmpty()) contents[0] else null

    abstract fun isAvailable(): Boolean
}
