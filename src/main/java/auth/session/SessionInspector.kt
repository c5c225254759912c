/*
 * Checks whether a stored auth session's token is still usable and reports the result through a
 * StatusCallback. inspect throttles checks by the token's last inspection time, then either
 * verifies the token remotely or tries a refresh first when expiry is near. verifyOpenId fetches
 * inspection data on an IO dispatcher and compares the returned open ID with the token's own.
 * Certain inspection error codes go to refreshToken, which picks a refresher by session flag. A
 * successful refresh or verification mutates session.token and persists it through
 * KeyValueStorage.
 */
package auth.session

import android.app.Activity
import app.auth.AuthApi
import app.auth.AuthErrorCodes
import auth.AuthErrorMapper
import callback.StatusCallback
import com.ixtefen.sdk.android.Result
import app.callback.SdkCore
import dispatchers.IoDispatchers
import msdk.ErrorCodes
import errors.SdkError
import helpers.withMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.lifecycleScope
import logging.Logger
import app.logout.LoginHandlerLocator
import app.logout.TokenRefresher
import model.AuthSession
import model.LoginParams
import model.SessionStatus
import storage.KeyValueStorage
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

internal class SessionInspector(
    activity: Activity,
    private val invalidSession: (AuthSession) -> Unit,
) : CoroutineScope {

    /**
     * Coroutines launched here are tied to the activity's lifecycle, so an inspection still in
     * flight is cancelled with it.
     */
    private val scope = activity.lifecycleScope

    /**
     * Delegating the context makes the launch in verifyOpenId run in the lifecycle scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Lazy, so the handler lookup happens only when a flagged session actually needs a refresh.
     */
    private val primaryRefresher by lazy {
        LoginHandlerLocator.findLoginHandler(
            activity,
            3,
        )
    }

    private val secondaryRefresher by lazy {
        TokenRefresher(this)
    }

    fun inspect(session: AuthSession, info: LoginParams, listener: StatusCallback) {
        // Without a token the listener is never called.
        val token = session.token ?: return

        val now = System.currentTimeMillis()
        val nowInSeconds = TimeUnit.MILLISECONDS.toSeconds(now)
        // Example: with a 3600 s interval and the last inspection 1800 s ago, since is 1800, so
        // the cached status is reported with no network call.
        val since = nowInSeconds - token.lastInspectTimeInSeconds
        val inspectInterval = TimeUnit.MILLISECONDS.toSeconds(SdkCore.configs.inspectIntervalMillis)
        if (since <= inspectInterval) {
            Logger.debug("no need for another inspection - last ${TimeUnit.SECONDS.toMinutes(since)} minutes ago")
            listener.onSessionStatusChanged(session.status)
            return
        }

        val timeToExpire = token.expiryTimeInSeconds - nowInSeconds
        val refreshThreshold =
            TimeUnit.MILLISECONDS.toSeconds(SdkCore.configs.refreshThresholdMillis)
        // A negative timeToExpire means the token has already expired. Example: with a 600 s
        // threshold and 300 s left, the token is refreshed rather than verified.
        if (timeToExpire >= 0 && timeToExpire >= refreshThreshold) {
            Logger.debug("${TimeUnit.SECONDS.toHours(timeToExpire)} hours until the token expires")
            verifyOpenId(session, info, listener)
        } else {
            // The lambda is the failure path: if the refresh fails, the old token is still
            // verified. A successful refresh reports TOKEN_AVAILABLE without verifying.
            refreshToken(session, info, listener) {
                verifyOpenId(session, info, listener)
            }
        }
    }

    private fun handleInspectionError(
        code: String,
        session: AuthSession,
        info: LoginParams,
        listener: StatusCallback,
    ) {
        Logger.info("inspection error $code")
        // Codes the mapper does not know fall back to UNKNOWN_ERROR.
        val error = AuthErrorMapper.fromErrorCode(code) ?: AuthErrorCodes.UNKNOWN_ERROR

        when (code) {
            "error_token_session",
            "invalid_grant",
            "error_token" -> {
                // Here a failed refresh invalidates and closes the session. A successful one
                // reports TOKEN_AVAILABLE instead.
                refreshToken(session, info, listener) { refreshError ->
                    invalidSession(session)
                    var finalError = error
                    // UNSUPPORTED_OPERATION only means no refresher matched the session, so the
                    // mapped inspection error is kept. Any other refresh error replaces it.
                    if (refreshError.code != ErrorCodes.UNSUPPORTED_OPERATION.code) {
                        finalError = refreshError
                    }
                    listener.onSessionStatusChanged(SessionStatus.CLOSED_WITH_ERROR, finalError)
                }
            }

            else -> {
                listener.onSessionStatusChanged(SessionStatus.CLOSED_WITH_ERROR, error)
            }
        }
    }

    private fun refreshToken(
        session: AuthSession,
        info: LoginParams,
        listener: StatusCallback,
        onFail: (SdkError) -> Unit,
    ) {
        Logger.debug("refresh token")
        // pick the refresher matching the session's login protocol
        val tokenRefresher = when {
            // Flag 3 is tested first, so it wins over flags 1 and 4 when several are set.
            session.hasFlag(3) -> primaryRefresher
            session.hasFlag(1) ||
                    session.hasFlag(4) -> secondaryRefresher

            else -> null
        }

        if (tokenRefresher != null) {
            tokenRefresher.refreshToken(session, info) { result ->
                when (result) {
                    is Result.Success -> {
                        val token = result.value
                        val sessionStatus = SessionStatus.TOKEN_AVAILABLE
                        // The new token is saved before the in-memory session changes and the
                        // listener is notified.
                        KeyValueStorage.forParams(info).save(token)

                        session.token = token
                        session.status = sessionStatus
                        listener.onSessionStatusChanged(sessionStatus)
                    }

                    is Result.Failure -> onFail(result.error)
                }
            }
        } else {
            // With no matching refresher, failure is reported synchronously.
            onFail(ErrorCodes.UNSUPPORTED_OPERATION)
        }
    }

    private fun verifyOpenId(
        session: AuthSession,
        info: LoginParams,
        listener: StatusCallback,
    ) {
        val token = session.token ?: return
        // Main.immediate runs without redispatch when already on the main thread, so listener
        // callbacks happen on main.
        launch(Dispatchers.Main.immediate) {
            when (val result = withContext(IoDispatchers.io()) {
                AuthApi.PROVIDER.fetchInspectToken(token.accessToken)
            }) {
                is Result.Failure -> {
                    listener.onSessionStatusChanged(
                        SessionStatus.CLOSED_WITH_ERROR,
                        result.error,
                    )
                }

                is Result.Success -> {
                    val response = result.value
                    val error = response.error
                    // Only a non-empty error string counts as a failure. A null or empty error
                    // falls through to the open ID check.
                    if (!error.isNullOrEmpty()) {
                        handleInspectionError(error, session, info, listener)
                        return@launch
                    }
                    val platform = response.platform
                    val inspectOpenId = response.openId
                    // Platform 0 or an empty open ID closes the session, with both values in the
                    // message.
                    if (platform != 0 && inspectOpenId.isNotEmpty()) {
                        val openId = inspectOpenId
                        // A null own open ID becomes "", which can never equal the non-empty
                        // inspected ID, so it is treated as a mismatch.
                        val selfOpenId = token.openId ?: ""
                        if (selfOpenId != openId) {
                            listener.onSessionStatusChanged(
                                SessionStatus.CLOSED_WITH_ERROR,
                                ErrorCodes
                                    .INVALID_PARAMETER
                                    .withMessage("open ID does not match when inspect token")
                            )
                        } else {
                            // Stamping lastInspectTimeInSeconds lets the next inspect within the
                            // interval skip the network.
                            token.expiryTimeInSeconds = response.expiryTimeInSeconds
                            token.lastInspectTimeInSeconds =
                                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                            KeyValueStorage.forParams(info).save(token)
                            listener.onSessionStatusChanged(SessionStatus.TOKEN_AVAILABLE)
                        }
                        Logger.verbose("verify the open id $selfOpenId $openId")
                    } else {
                        listener.onSessionStatusChanged(
                            SessionStatus.CLOSED_WITH_ERROR,
                            ErrorCodes
                                .INVALID_PARAMETER
                                .withMessage("platform ${response.platform} openId ${response.openId}")
                        )
                    }
                }
            }
        }
    }
}
