/*
 * Signs the Google account out as a suspending LogoutHandler by bridging the sign-in client's task
 * listeners into a coroutine. Success resumes true, while failure or cancellation resumes false.
 * With no client it resumes true at once. Every resume is guarded by isActive plus an
 * IllegalStateException catch, so a listener firing after the coroutine was cancelled or resumed
 * has no effect.
 */
package app.login

import android.app.Activity
import app.callback.Result2
import v1.Logger2
import app.logout.LogoutHandler
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** @suppress */
class GoogleSignOutHandler(private val signInClient: GoogleSignInClient?) : LogoutHandler {
    /**
     * Any non-Success result from getSignInClient becomes null here. The handler is still created,
     * and signOut then reports true without contacting Google.
     */
    constructor(activity: Activity) : this(
        (GoogleSignInHelper(activity).getSignInClient() as? Result2.Success<GoogleSignInClient>)?.data
    )

    override suspend fun signOut(): Boolean {
        // Suspends until exactly one of the listeners, or the null branch, resumes; cancelling the
        // caller makes later listener calls no-ops.
        return suspendCancellableCoroutine { cont ->
            val client = signInClient
            if (client != null) {
                client.w()
                    .addOnSuccessListener(SignOutCompletion(cont))
                    .addOnCanceledListener(CancelListener(cont))
                    .addOnFailureListener(FailureListener(cont))
            } else {
                if (cont.isActive) {
                    try {
                        cont.resume(true)
                    } catch (e: IllegalStateException) {
                        // the continuation was resumed already
                    }
                }
            }
        }
    }

    /**
     * The exception is discarded; callers only see false.
     */
    private class FailureListener(
        private val continuation: CancellableContinuation<Boolean>
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            if (continuation.isActive) {
                try {
                    continuation.resume(false)
                } catch (e: IllegalStateException) {
                    // the continuation was resumed already
                }
            }
        }
    }

    private class SignOutCompletion(
        private val continuation: CancellableContinuation<Boolean>
    ) : OnSuccessListener<Void?> {
        override fun onSuccess(v: Void?) {
            // Logging happens before the isActive check, so the message appears even if the caller
            // has already been cancelled.
            Logger2.info("Google account signed out")
            if (continuation.isActive) {
                try {
                    continuation.resume(true)
                } catch (e: IllegalStateException) {
                    // the continuation was resumed already
                }
            }
        }
    }

    /**
     * A cancelled task counts as a failed sign-out, the same as onFailure.
     */
    private class CancelListener(
        private val continuation: CancellableContinuation<Boolean>
    ) : OnCanceledListener {
        override fun onCanceled() {
            if (continuation.isActive) {
                try {
                    continuation.resume(false)
                } catch (e: IllegalStateException) {
                    // the continuation was resumed already
                }
            }
        }
    }
}
