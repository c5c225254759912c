/*
 * Builds a Google sign-in client for the activity, but only after ConfigValidator accepts the
 * configuration. A validation failure is logged and its error returned as a Failure. Otherwise a
 * Success wraps a client whose options carry BuildInfo's Google client id.
 */
package app.login

import android.app.Activity
import app.callback.Result2
import app.config.ConfigValidator
import app.device.BuildInfo
import v1.Logger2
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class GoogleSignInHelper(private val activity: Activity) {
    fun getSignInClient(): Result2<GoogleSignInClient> {
        // Validation runs on every call, and each call creates a new client; nothing is cached.
        val result = ConfigValidator.validate()
        if (result is Result2.Failure) {
            Logger2.error(result.error.localizedMessage)
            return Result2.Failure(result.error)
        }

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.l)
            .d(BuildInfo.getGoogleClientId())
            .b()
            .build()
        val client = GoogleSignIn.getClient(activity, gso)
        return Result2.Success(client)
    }
}
