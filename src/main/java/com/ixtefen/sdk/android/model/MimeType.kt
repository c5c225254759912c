/*
 * MIME strings for each file type; image and video use wildcard subtypes.
 */
package com.ixtefen.sdk.android.model

object MimeType {
    const val PLAIN_TEXT = "text/plain"
    const val IMAGE = "image/*"
    const val VIDEO = "video/*"
}
