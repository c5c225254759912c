package app.share

/**
 * An image to share (file, uri, bytes or resource).
 */
interface Attachment : MediaItem {
    fun isEmpty(): Boolean

    fun isInvalid(): Boolean = isEmpty()
}
