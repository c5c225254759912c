package app.share

/**
 * Base of the attachments that are exported to a file before sharing; filePath caches the export.
 */
open class BaseAttachment {
    var filePath: String? = null
}
