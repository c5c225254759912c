/*
 * Gson model of a tweet response; id and text stay empty strings when absent from the JSON.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.google.gson.annotations.SerializedName

internal class PostTweetResponse {

    @SerializedName("id")
    val id: String = ""

    @SerializedName("text")
    val text: String = ""
}
