/*
 * Reads the active Twitter session's auth token on every access, returning an empty string when
 * there is no session or token.
 */
package com.ixtefen.sdk.android.login.twitter

import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession

internal class TwitterTokenOwner: LoginTokenOwner {

    override val accessToken: String get() {
        val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession?
        return session?.authToken?.token ?: ""
    }
}
