/*
 * Login token that adds a refresh token, refresh expiry and last inspect time (epoch seconds) to
 * LoginToken, mapped by Gson to the given keys. The two private fields hold platform values under
 * other keys. migratePlatforms copies them into the inherited fields. It and clearLastInspectTime
 * return this, so calls can be chained.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class AuthToken(accessToken: String, originalPlatform: Int) : LoginToken(accessToken, originalPlatform) {

    @SerializedName("refreshToken")
    var refreshToken: String? = null

    @SerializedName("refresh_expiry_time")
    var refreshExpiryTimeInSeconds: Long = 0

    @SerializedName("lastInspectTime")
    var lastInspectTimeInSeconds: Long = 0

    /**
     * A zero expiry counts as never expired; otherwise the current epoch seconds are compared to
     * it.
     */
    fun isRefreshExpired() =
        refreshExpiryTimeInSeconds > 0 && TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) > refreshExpiryTimeInSeconds

    fun clearLastInspectTime(): AuthToken {
        lastInspectTimeInSeconds = 0L
        return this
    }

    @SerializedName("login_platform")
    private var loginPlatformV4: Int = 0

    @SerializedName("main_active_platform")
    private var primaryPlatformV4: Int = 0

    fun migratePlatforms(): AuthToken {
        // move values from the V4 fields into the current fields when those are unset
        if (primaryPlatformV4 != 0 && primaryPlatform == 0) {
            primaryPlatform = primaryPlatformV4
            primaryPlatformV4 = 0
        }
        // Checks the effective platform, so a nonzero originalPlatform also blocks the copy.
        if (loginPlatformV4 != 0 && getEffectiveLoginPlatform() == 0) {
            loginPlatform = loginPlatformV4
            loginPlatformV4 = 0
        }
        return this
    }

    companion object
}
