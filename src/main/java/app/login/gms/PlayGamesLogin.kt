/*
 * Runs a Play Games login for the inherited auth handler, moving from step to step through Task
 * completion listeners rather than blocking calls. Each listener hands the task to a companion
 * function that takes the login instance explicitly, and that function either starts the next
 * request or ends the flow. Every ending reports a Failure through callback; if callback is null,
 * the failure is silently dropped. The successful path ends by passing the token string to the
 * inherited exchangeToken.
 */
package app.login.gms

import android.app.Activity
import com.ixtefen.sdk.android.login.api.LoginError as AuthErrorCodes
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.Result as Result2
import app.device.BuildInfo
import com.ixtefen.sdk.android.log.Logger as Logger2
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import auth.token.TokenApi
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task

/**
 * Login flow: check the app id, then ask Play Games whether the user is already signed in. Only
 * after a Play Games sign-in succeeds is a server-side access token requested and exchanged.
 */
internal class PlayGamesLogin(activity: Activity) : ThirdPartyAuthHandler(activity) {

    /**
     * Built on the first getClient call and then reused, so isAuthenticated, signIn and
     * requestServerSideAccess in one login all use the same client, tied to the activity given to
     * the constructor.
     */
    private val gamesClient: GamesSignInClient by lazy { createGamesClient(activity) }

    override val platformType = 14

    private fun getClient(): GamesSignInClient {
        return gamesClient
    }

    override fun authorize(loginParams: LoginParams) {
        // Checked before any Play Games call, so an invalid app id fails at once and no listener
        // is registered.
        if (!BuildInfo.isGamesAppIdValid()) {
            Logger2.e("Google Play Games app id is invalid")
            callback?.onResult(
                Result2.Failure(
                    CommonError.INVALID_PARAMETERS withCauseMessage "Google Play Games app id is invalid"
                )
            )
            return
        }
        // authorize returns immediately; the outcome arrives later through handleAuthCheck on task
        // completion.
        getClient().isAuthenticated().addOnCompleteListener { task ->
            handleAuthCheck(this, task)
        }
    }

    /**
     * Reports success without calling Play Games, so the Play Games sign-in state is not changed
     * here.
     */
    override suspend fun unAuthorize(): Boolean {
        return true
    }

    private fun requestLogin() {
        Logger2.d("Request Play Games login")
        getClient().signIn().addOnCompleteListener { task ->
            onLoginComplete(this, task)
        }
    }

    private fun requestOAuthToken() {
        val clientId = BuildInfo.getGamesClientId()
        // This check runs only after sign-in has succeeded, so an empty client id fails late, with
        // INVALID_PARAMETERS, after the player has already signed in.
        if (clientId.isEmpty()) {
            Logger2.e("Google Play Games Client Id is invalid")
            callback?.onResult(
                Result2.Failure(
                    CommonError.INVALID_PARAMETERS withCauseMessage "Google Play Games Client Id is invalid"
                )
            )
            return
        }
        Logger2.d("Request Play Games OAuth token")
        getClient().requestServerSideAccess(clientId, false)
            .addOnCompleteListener { task ->
                onTokenReceived(this, task)
            }
    }

    private suspend fun exchangeToken(
        reason: String,
        retryAfterRefresh: Boolean,
        loginType: LoginScenario
    ): Result2<AuthTokenResponse> {
        // Passes the scenario's numeric value, not the enum, and returns TokenApi's result
        // unchanged.
        return TokenApi.exchangeToken(reason, retryAfterRefresh, loginType.value)
    }

    internal companion object {

        private fun createGamesClient(activity: Activity): GamesSignInClient {
            return PlayGames.getGamesSignInClient(activity)
        }

        private fun handleAuthCheck(login: PlayGamesLogin, task: Task<AuthenticationResult>) {
            // A failed check and a successful check reporting not signed in are treated alike;
            // both go on to the interactive signIn.
            if (task.isSuccessful && task.result.isAuthenticated) {
                login.requestOAuthToken()
            } else {
                login.requestLogin()
            }
        }

        private fun onLoginComplete(login: PlayGamesLogin, task: Task<AuthenticationResult>) {
            if (task.isSuccessful && task.result.isAuthenticated) {
                login.requestOAuthToken()
            } else {
                // The cause message is null when the task succeeded but the player is still not
                // authenticated, since there is no exception then.
                login.callback?.onResult(
                    Result2.Failure(
                        AuthErrorCodes.LOGIN_FAILED withCauseMessage task.exception?.localizedMessage
                    )
                )
            }
        }

        /**
         * Only the failure path reports to the callback here; on success, the token goes to
         * exchangeToken.
         */
        private fun onTokenReceived(login: PlayGamesLogin, task: Task<String>) {
            if (task.isSuccessful) {
                val token = task.result
                Logger2.d("Got google play games token")
                // login::exchangeToken resolves to the private suspend overload, so the inherited
                // method gets both the token and a function that forwards it to TokenApi with a
                // login scenario.
                login.exchangeToken(token, login::exchangeToken)
            } else {
                login.callback?.onResult(
                    Result2.Failure(
                        AuthErrorCodes.INVALID_TOKEN withCauseMessage task.exception?.localizedMessage
                    )
                )
            }
        }
    }
}
