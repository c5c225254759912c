/*
 * Turns Play Games sign-in and recall-access Tasks into suspend functions and chains them with
 * LoginSession and TokenApi calls into Result2 pipelines. In loadRecallTokens and saveRecallToken
 * each let step passes a Failure through unchanged, so the first failing step decides the result.
 * Both pipelines first require a current session token, and both reach fetchSessionId, which signs
 * in before asking for recall access. Every Task listener resumes its continuation at most once,
 * guarded by isActive.
 */
package app.login.gms

import android.app.Activity
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.net.helpers.withCause
import app.net.helpers.withMessage
import auth.session.LoginSession
import auth.token.TokenApi
import recall.RecallToken as RecallTokenInfo
import com.ixtefen.sdk.android.login.pgs.model.SaveTokenResponse
import com.google.android.gms.games.PlayGames
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PlayGamesTokenRepository(private val activity: Activity) {

    suspend fun loadRecallTokens(): Result2<*> {
        // Only the Success or Failure of currentToken matters here; its value is not passed on,
        // and the recall session id is fetched separately.
        val result = when (val sessionId = LoginSession.currentToken()) {
            is Result2.Success -> fetchSessionId()
            is Result2.Failure -> sessionId
        }.let {
            when (it) {
                is Result2.Success -> TokenApi.fetchTokens(it.data)
                is Result2.Failure -> it
            }
        }.let {
            // Example: if fetchTokens returns three tokens and one passes isUsable, the result is
            // a Success holding one RecallTokenInfo.
            when (it) {
                is Result2.Success -> Result2.Success(
                    it.data.asSequence()
                        .filter { token -> token.isUsable() }
                        .map { token -> RecallTokenInfo(token) }
                        .toList()
                )
                is Result2.Failure -> it
            }
        }.let {
            when (it) {
                is Result2.Success -> if (it.data.isEmpty()) {
                    // An empty list after filtering becomes NO_TOKEN_FOUND, so callers never get a
                    // Success with no tokens.
                    Result2.Failure(
                        withMessage(
                            AuthErrorCodes.NO_TOKEN_FOUND,
                            "no token found"
                        )
                    )
                } else {
                    it
                }
                is Result2.Failure -> it
            }
        }
        return result
    }

    /**
     * Only asks whether the player is already authenticated and never opens sign-in; a
     * not-signed-in result becomes UNKNOWN_ERROR with the task exception, possibly null, as cause.
     */
    suspend fun signIn(): Result2<*> {
        return suspendCancellableCoroutine { continuation ->
            val signInClient = PlayGames.getGamesSignInClient(activity)
            signInClient.isAuthenticated().addOnCompleteListener { task ->
                if (task.isSuccessful && task.result.isAuthenticated) {
                    // isActive is false once the waiting coroutine is cancelled, so a late Task
                    // result is dropped; the catch swallows a resume that races with another one.
                    if (continuation.isActive) {
                        try {
                            continuation.resume(Result2.success())
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                } else {
                    if (continuation.isActive) {
                        try {
                            continuation.resume(Result2.Failure(withCause(msdk.ErrorCodes.UNKNOWN_ERROR, task.exception)))
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs both a current session and a stored auth token before anything is sent; the access
     * token is then stored against a newly fetched recall session id.
     */
    suspend fun saveRecallToken(): Result2<*> {
        val result = when (val token = LoginSession.currentToken()) {
            is Result2.Success -> LoginSession.getAuthToken()
            is Result2.Failure -> token
        }.let {
            when (it) {
                is Result2.Success -> exchangeToken(it.data.accessToken)
                is Result2.Failure -> it
            }
        }.let {
            when (it) {
                is Result2.Success -> if (it.data.resultCode == 0 && it.data.error.isEmpty()) {
                    Result2.success()
                } else {
                    Result2.Failure(
                        withMessage(
                            msdk.ErrorCodes.SERVER_ERROR,
                            "${it.data.resultCode} ,${it.data.error}"
                        )
                    )
                }
                is Result2.Failure -> it
            }
        }
        return result
    }

    private suspend fun silentSignIn(): Result2<*> {
        return suspendCancellableCoroutine { continuation ->
            val signInClient = PlayGames.getGamesSignInClient(activity)
            // Calls signIn rather than isAuthenticated and ignores the task exception, so every
            // failure here carries the same LOGIN_FAILED message.
            signInClient.signIn().addOnCompleteListener { task ->
                if (task.isSuccessful && task.result.isAuthenticated) {
                    if (continuation.isActive) {
                        try {
                            continuation.resume(Result2.success())
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                } else {
                    if (continuation.isActive) {
                        try {
                            continuation.resume(
                                Result2.Failure(
                                    withMessage(
                                        AuthErrorCodes.LOGIN_FAILED,
                                        "PGS SignIn Failed"
                                    )
                                )
                            )
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }
        }
    }

    private suspend fun fetchSessionId(): Result2<String> {
        // Recall access is requested only after this sign-in succeeds; a sign-in Failure is
        // returned as is.
        val silentSignIn = silentSignIn()
        if (silentSignIn is Result2.Failure) {
            return silentSignIn
        }
        return suspendCancellableCoroutine { continuation ->
            val recallClient = PlayGames.getRecallClient(activity)
            recallClient.requestRecallAccess().addOnCompleteListener { task ->
                // get recallId
                if (task.isSuccessful && task.result.sessionId.isNotEmpty()) {
                    if (continuation.isActive) {
                        try {
                            continuation.resume(Result2.Success(task.result.sessionId))
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                    // Returning here keeps the success branch from falling through to the failure
                    // resume below.
                    return@addOnCompleteListener
                }
                if (continuation.isActive) {
                    try {
                        continuation.resume(
                            Result2.Failure(
                                withMessage(
                                    AuthErrorCodes.RECALL_ID_FAILED,
                                    task.exception?.localizedMessage ?: "get RecallId failed",
                                )
                            )
                        )
                    } catch (e: IllegalStateException) {
                        // already resumed
                    }
                }
            }
        }
    }

    private suspend fun exchangeToken(token: String): Result2<SaveTokenResponse> {
        // Each call fetches a new recall session id, which runs silentSignIn and
        // requestRecallAccess again; if either fails, storeToken is never called.
        val sessionIdResult = fetchSessionId()
        return when (sessionIdResult) {
            is Result2.Success -> {
                TokenApi.storeToken(token, sessionIdResult.data)
            }
            is Result2.Failure -> sessionIdResult
        }
    }
}
