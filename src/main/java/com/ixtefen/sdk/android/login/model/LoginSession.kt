/*
 * Holds the token and status in volatile fields; the status starts as TOKEN_AVAILABLE with a
 * token, else CREATED, and invalid() clears the token and closes with error.
 */
package com.ixtefen.sdk.android.login.model

internal class LoginSession(token: AuthToken?) {
    @Volatile
    var token: AuthToken? = token

    @Volatile
    var status: LoginSessionStatus = if (token != null) LoginSessionStatus.TOKEN_AVAILABLE else LoginSessionStatus.CREATED

    fun matchToken(platformType: Int): Boolean {
        // read the volatile field once
        val token = this.token
        return token != null && token.getEffectiveLoginPlatform() == platformType
    }

    fun invalid() {
        token = null
        status = LoginSessionStatus.CLOSED_WITH_ERROR
    }
}
