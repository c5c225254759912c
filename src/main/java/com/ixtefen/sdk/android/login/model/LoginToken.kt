package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Gson JSON names differ from the Kotlin property names, so renaming a property does not change
 * the stored format.
 */
open class LoginToken(
    @SerializedName("authToken")
    val accessToken: String,
    @SerializedName("mainPlatform")
    val originalPlatform: Int, // the platform passed in when the token was generated, shouldn't change, use primaryPlatform & loginPlatform instead
) : Serializable {

    @SerializedName("openId")
    var openId: String? = null

    @SerializedName("expiryTimestamp")
    var expiryTimeInSeconds: Long = 0

    /**
     * An expiry of 0 makes the token invalid. This differs from the refresh check, where 0 never
     * expires.
     */
    val isValid get() = accessToken.isNotEmpty() && !openId.isNullOrEmpty() && expiryTimeInSeconds > 0 &&
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) < expiryTimeInSeconds

    @SerializedName("mainActivePlatform")
    var primaryPlatform: Int = 0

    @SerializedName("loginPlatform")
    var loginPlatform: Int = 0 // the actual login platform used

    /**
     * Returns [loginPlatform], or [originalPlatform] if it's not set
     */
    fun getEffectiveLoginPlatform() = loginPlatform.takeIf { it != 0 } ?: originalPlatform

    companion object
}
