/*
 * Gson model of an uploaded media item: its id as a Long and a string, its size, its expiry, and
 * optional processing info and video details. Numeric fields default to 0 and the objects to null.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.google.gson.annotations.SerializedName

internal class TweetVideoMedia {

    @SerializedName("expires_after_secs")
    var expiresAfterSecs: Long = 0

    @SerializedName("media_id")
    var mediaId: Long = 0

    @SerializedName("processing_info")
    var processingInfo: TweetProcessingInfo? = null

    @SerializedName("size")
    var size: Long = 0

    @SerializedName("video")
    var video: TweetVideo? = null

    @SerializedName("media_id_string")
    var mediaIdString: String = ""
}
