package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson model for the user profile. uid is read through ULongJsonAdapter and kept as a String, and
 * error goes through TokenErrorTypeAdapter. Keys missing from the JSON keep the defaults below.
 */
class UserInfo {

    /**
     * User platform
     */
    @SerializedName("platform")
    var platform: Int = 0

    /**
     * Universal unique identifier for garena
     */
    @JsonAdapter(ULongJsonAdapter::class)
    @SerializedName("uid")
    var uid: String = ""

    /**
     * User id of third-party platform
     */
    @SerializedName("open_id")
    var openId: String = ""

    /**
     * User nickname
     */
    @SerializedName("nickname")
    var nickName: String = ""

    /**
     * User icon url
     */
    @SerializedName("icon")
    var icon: String = ""

    /**
     * User email
     */
    @SerializedName("email")
    var email: String = ""

    /**
     * User gender, [UserGender.UNKNOWN] by default
     */
    @UserGender
    @SerializedName("gender")
    var gender: Int = UserGender.UNKNOWN

    /**
     * In case of an error holds the error definition
     */
    @JsonAdapter(TokenErrorTypeAdapter::class)
    @SerializedName("error")
    var error: String? = null
}
