package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner

/**
 * Provides the current facebook access token, or an empty string when it is missing or expired.
 */
internal class FacebookTokenOwner:LoginTokenOwner{
    override val accessToken: String
        get(){
            // An expired token yields an empty string, so callers treat it the same as having no
            // token.
            AccessToken.getCurrentAccessToken()?.let {
                return if (it.isExpired){
                    ""
                }else{
                    it.token
                }
            }
            return ""
        }
}
