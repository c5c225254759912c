/*
 * Token response that adds uid, parsed by ULongJsonAdapter, and loginPlatform to
 * BaseTokenResponse.
 */
package com.ixtefen.sdk.android.login.pgs.api.response

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.ixtefen.sdk.android.login.model.BaseTokenResponse
import logging.Logger

class RecallTokenResponse: BaseTokenResponse() {

    // user id of this session
    @SerializedName("uid")
    @JsonAdapter(ULongJsonAdapter::class)
    val uid: String = ""

    @SerializedName("login_platform")
    val loginPlatform: Int = 0

    /**
     * Logs the fields with the access token masked. Returns true only when platform,
     * primaryPlatform and loginPlatform are all nonzero and the access token is nonempty.
     */
    fun isUsable() = platform.also { Logger.log("checking recall token response, RecallTokenResponse(platform=$platform, accessToken='${if (accessToken.isEmpty()) "" else "***"}', primaryPlatform=$primaryPlatform, loginPlatform=$loginPlatform)") } != 0 && primaryPlatform != 0 && loginPlatform != 0 && accessToken.isNotEmpty()
}
