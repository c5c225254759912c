/*
 * Gson model of media processing status: a state string, a progress percent, an optional wait
 * before the next check, and an optional ApiError. Each field keeps its default when absent.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.google.gson.annotations.SerializedName
import com.twitter.sdk.android.core.models.ApiError

internal class TweetProcessingInfo {

    @SerializedName("check_after_secs")
    var checkAfterSecs: Long? = null

    @SerializedName("error")
    var error: ApiError? = null

    @SerializedName("progress_percent")
    var progressPercent: Int = 0

    @SerializedName("state")
    var state: String = ""
}
