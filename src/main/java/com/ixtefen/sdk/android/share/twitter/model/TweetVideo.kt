/*
 * Gson model holding only the video_type string, which stays empty when absent.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.google.gson.annotations.SerializedName

internal class TweetVideo {
    @SerializedName("video_type")
    var videoType: String = ""
}
