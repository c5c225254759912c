/*
 * Turns login attempts and stored sessions into results, using an injected login function and
 * per-type session storage. loginWithParams reduces the session status stream to a single callback
 * result, reading the stored token once TOKEN_AVAILABLE arrives. authenticateStoredToken checks
 * the current session, then fetches bound and available platforms on the IO dispatcher and reports
 * on Main. swapGuestAccount exchanges a pending guest-swap token plus the current token for a new
 * session and installs it. Coroutines launch in the constructor's scope, which the class delegates
 * to.
 */
package login2

import auth.session.LoginSession
import app.auth.AuthErrorCodes
import app.auth.LoginType
import bind.PlatformBindListener
import app.callback.Result2
import app.callback.ResultCallback
import com.ixtefen.sdk.android.login.LoginController
import com.ixtefen.sdk.android.login.LoginSessionHolder
import dispatch.IoDispatchers
import errors.withMessage
import app.auth.guest.GuestAuthApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.SessionStatusListener
import msdk.ErrorCodes
import msdk.MsdkError
import session.AuthSession
import session.AuthTokenConverter
import session.LoginParams
import session.SessionStatus
import storage.SessionStorage

internal class LoginSessionManager(
    private val coroutineScope: CoroutineScope,
    private val login: (LoginParams, SessionStatusListener) -> Unit,
) : CoroutineScope by coroutineScope {

    /**
     * Saving null drops any pending guest-swap token; swapGuestAccount calls this when that token
     * is invalid and after a successful swap.
     */
    fun clearGuestSwap() {
        SessionStorage.getStorage(LoginType.GUEST_SWAP).saveToken(null)
    }

    fun clearPlatformBind() {
        SessionStorage.getStorage(LoginType.APP_PLATFORM_BIND).saveToken(null)
    }

    fun loginWithParams(params: LoginParams, callback: ResultCallback) {
        // A platform of zero fails with INVALID_PARAMETER before login is invoked, so no listener
        // is registered.
        if (params.platform == 0) {
            return callback.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage(null)))
        }
        login(params, object : SessionStatusListener {
            override fun onSessionStatusChanged(status: SessionStatus, error: MsdkError?) {
                when (status) {
                    SessionStatus.TOKEN_AVAILABLE -> {
                        // The token is re-read from the storage chosen for these params rather
                        // than taken from the event, so a missing or invalid stored token turns
                        // TOKEN_AVAILABLE into an INVALID_SESSION failure.
                        val token = SessionStorage.getStorage(params).loadToken().takeIf { it?.isValid() == true }
                        if (token != null) {
                            callback.onResult(Result2.Success(token))
                        } else {
                            callback.onResult(Result2.Failure(AuthErrorCodes.INVALID_SESSION.withMessage(null)))
                        }
                    }
                    // Intermediate states are ignored so the callback waits for a later status.
                    SessionStatus.CREATED, SessionStatus.OPENING -> {
                        // do nothing
                    }
                    else -> {
                        // Any other status fails with the reported error, or SESSION_UNAVAILABLE
                        // when none was given.
                        callback.onResult(Result2.Failure((error ?: AuthErrorCodes.SESSION_UNAVAILABLE).withMessage(null)))
                    }
                }
            }
        })
    }

    fun authenticateStoredToken(listener: PlatformBindListener) {
        val status = LoginController.sessionStatus.current()
        // A current status of 0 or 4 fails with SESSION_UNAVAILABLE before any token lookup.
        if (status == 0 || status == 4) {
            listener.onFailure(AuthErrorCodes.SESSION_UNAVAILABLE)
            return
        }
        val session = LoginSession.currentToken()
        val accessToken = session?.accessToken
        if (accessToken.isNullOrEmpty()) {
            listener.onFailure(AuthErrorCodes.SESSION_UNAVAILABLE)
            return
        }

        // The request runs on the IO dispatcher and the result is switched to Main, so listener
        // methods run on the main thread.
        launch(context = IoDispatchers.io()) {
            val response = GuestAuthApi.AuthRequests.fetchPlatformInfo(accessToken)
            withContext(Dispatchers.Main) {
                when (response) {
                    is Result2.Failure -> listener.onFailure(response.error)
                    is Result2.Success -> {
                        val info = response.data
                        // A successful response can still carry a server error string; a non-empty
                        // one becomes SERVER_ERROR with that text.
                        if (info.error.isNullOrEmpty()) {
                            listener.onSuccess(info.boundedAccounts, info.availablePlatforms)
                        } else {
                            listener.onFailure(ErrorCodes.SERVER_ERROR.withMessage(info.error))
                        }
                    }
                }
            }
        }
    }

    suspend fun swapGuestAccount(): Result2<AuthSession> {
        val oldToken = SessionStorage.getStorage(LoginType.GUEST_SWAP).loadToken()
        // Both tokens must be valid before the request; an invalid one is cleared from its storage
        // so a later attempt does not reuse it.
        if (oldToken?.isValid() != true) {
            clearGuestSwap()
            return Result2.Failure(AuthErrorCodes.INVALID_SESSION.withMessage("invalid guest binding session"))
        }

        val sessionStorage = SessionStorage.getStorage()
        val tokenBeforeSwap = sessionStorage.loadToken()
        if (tokenBeforeSwap?.isValid() != true) {
            sessionStorage.saveToken(null)
            return Result2.Failure(AuthErrorCodes.INVALID_SESSION.withMessage("invalid guest session"))
        }

        // The current token is stored again with its last inspect time cleared before the request
        // is sent.
        sessionStorage.saveToken(tokenBeforeSwap.clearLastInspectTime())
        return withContext(IoDispatchers.io()) {
            // The response is converted using the guest-swap token's platform, with
            // AUTH_TOKEN_ERROR as the conversion failure code.
            GuestAuthApi.AuthRequests.swapGuestToken(oldToken, tokenBeforeSwap)
        }.let { response ->
            when (response) {
                is Result2.Failure -> response
                is Result2.Success -> AuthTokenConverter.convert(response.data, oldToken.platform, AuthErrorCodes.AUTH_TOKEN_ERROR)
            }
        }.let { response ->
            when (response) {
                is Result2.Failure -> response
                is Result2.Success -> {
                    val token = response.data
                    if (token.isValid()) {
                        Result2.Success(AuthSession(token))
                    } else {
                        Result2.Failure((AuthErrorCodes.INVALID_SESSION.withMessage("invalid response")))
                    }
                }
            }
        }.also { response ->
            if (response is Result2.Success) {
                val session = response.data
                // Only a valid converted token reaches here: it becomes the current session, is
                // persisted, and the swap token is cleared, while failures leave storage as the
                // earlier checks left it.
                LoginSessionHolder.setCurrentSession(session)
                LoginSessionHolder.saveToken(session.token)
                clearGuestSwap()
            }
        }
    }
}
