package app.share

/**
 * A video to share (file, uri or raw resource).
 */
interface Media : MediaItem {
    fun isEmpty(): Boolean

    fun isInvalid(): Boolean = isEmpty()
}
