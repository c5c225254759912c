@file:JvmName("PostFormatter")

package app.share

import app.intents.HashtagFactory

// Joins content, link and formatted hashtags line by line, skipping empty parts.
fun PostContent.toShareText(): String {
    // Example: content "Hi" with an empty link gives "Hi" and then the formatted tags, with no
    // blank line between.
    return listOf(
        content,
        link,
        *hashtags.map(HashtagFactory::format).toTypedArray()
    ).filter { it.isNotEmpty() }.joinToString("\n")
}
