/*
 * Signs the user out of Google and suspends until the sign-out task settles, turning its outcome
 * into a Boolean.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class GoogleUnAuthHandler(private val googleSignInClient: GoogleSignInClient?) :
    LoginUnAuthHandler {

    constructor(activity: Activity) : this(GoogleSignInClientBuilder(activity).build())

    override suspend fun unAuthorize(): Boolean = suspendCancellableCoroutine { cont ->
        if (googleSignInClient != null) {
            // Only one of these listeners fires for the task, so the continuation resumes once:
            // true on success, false on cancel or failure.
            googleSignInClient.signOut().addOnSuccessListener {
                Logger.i("Google account signed out")
                cont.resume(true)
            }.addOnCanceledListener {
                cont.resume(false)
            }.addOnFailureListener {
                cont.resume(false)
            }
        } else {
            // With no client there is nothing to sign out, so this counts as success.
            cont.resume(true)
        }
    }
}
