/*
 * Serves the last signed-in Google account's ID token as the login access token, or an empty
 * string if absent or expired.
 */
package com.ixtefen.sdk.android.login.google

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.google.android.gms.auth.api.signin.GoogleSignIn

internal class GoogleTokenOwner : LoginTokenOwner {
    override val accessToken: String get() = GoogleSignIn.getLastSignedInAccount(MSDK.application)
        .takeIf { it?.isExpired == false }
        ?.idToken ?: ""
}
