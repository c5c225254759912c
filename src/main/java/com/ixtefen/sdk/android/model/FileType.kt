/*
 * Maps each file type to a MIME string, with DEFAULT falling back to plain text.
 */
package com.ixtefen.sdk.android.model

enum class FileType {
    DEFAULT, IMAGE, VIDEO;

    fun toMimeType(): String = when (this) {
        DEFAULT -> MimeType.PLAIN_TEXT
        IMAGE -> MimeType.IMAGE
        VIDEO -> MimeType.VIDEO
    }
}
