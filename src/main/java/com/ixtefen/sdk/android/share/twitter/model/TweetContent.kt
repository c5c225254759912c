/*
 * Gson request body for a tweet: the text, plus an optional media object built from one media id.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.google.gson.annotations.SerializedName

internal class TweetContent(
    @SerializedName("text")
    val text: String,
    mediaId: String?
) {

    @SerializedName("media")
    val media: AttachedMedia? =
        mediaId?.takeIf {
            it.isNotEmpty()
        }?.let {
            AttachedMedia(mediaIds = listOf(it), taggedUserIds = null)
        }

    class AttachedMedia(
        @SerializedName("media_ids")
        val mediaIds: List<String>,
        @SerializedName("tagged_user_ids")
        val taggedUserIds: List<String>?
    )
}
