/*
 * Helpers that test whether a text share is empty and join its parts for posting.
 */
package com.ixtefen.sdk.android.share.model

import com.ixtefen.sdk.android.share.utils.ShareUtils

fun ShareTextContent.isInvalid(): Boolean = content.isEmpty() && (link.isEmpty()) && hashtags.isEmpty()

fun ShareTextContent.fullContent(): String {
    // Body, link and formatted hashtags go one per line, skipping empty entries.
    return (listOf(content, link) +
            hashtags.map { hashtag ->
                ShareUtils.formatHashtag(hashtag)
            }).filter {
        it.isNotEmpty()
    }.joinToString(separator = "\n")
}
