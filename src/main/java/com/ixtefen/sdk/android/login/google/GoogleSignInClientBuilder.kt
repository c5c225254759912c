/*
 * Builds a Google sign-in client only when the Play services check succeeds, requesting an ID
 * token for the configured client ID plus the user's email; otherwise it logs the reason and
 * returns null.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class GoogleSignInClientBuilder(private val activity: Activity) {
    fun build() : GoogleSignInClient? {
        // A Failure logs its message and falls through to return null; only the Success branch
        // returns a client.
        when (val serviceState = GooglePlayServiceChecker.getServiceState()) {
            is Result.Failure -> {
                Logger.d(serviceState.error.localizedMessage)
            }

            is Result.Success<String> -> {
                Logger.d(serviceState.data)
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(MetaDataProvider.getGoogleClientId())
                    .requestEmail()
                    .build()
                return GoogleSignIn.getClient(
                    activity,
                    gso
                )
            }
        }
        return null
    }
}
