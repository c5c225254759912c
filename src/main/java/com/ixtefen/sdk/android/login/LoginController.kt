/*
 * Wraps an Activity and its lifecycle coroutine scope, and hands each request to collaborators
 * that are built lazily on first use. Every login goes through doLogin, including the ones
 * accountSource starts, because it is given doLogin as a callback. doLogin checks the network,
 * picks a storage for the params and builds a LoginSession from a stored token that still fits. It
 * then either inspects that session through tokenHandler or passes it to startLoginFlow, which
 * opens it through openingHandler. Coroutine work runs on Dispatchers.Main.immediate inside the
 * Activity's lifecycle scope, and the companion reads stored state through LoginSessionHolder and
 * LoginTokenProvider.
 */
package com.ixtefen.sdk.android.login

import account.AccountListener
import android.app.Activity
import app.auth.AuthErrorCodes
import app.auth.LoginType
import com.ixtefen.sdk.android.login.model.LoginToken
import app.device.NetworkUtils
import app.device.ObserverHub
import deviceid.DeviceIdManager
import errors.withMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.getLifecycleScope
import listener.LogoutListener
import listener.OnLoginListener
import v1.Logger2
import app.logout.LogoutController
import login2.LoginSessionManager
import model.GuestCredentials
import model.LoginParams
import model.LoginRequest
import auth.session.LoginSession
import model.SessionStatus
import model.TypedLoginParams
import msdk.ErrorCodes
import msdk.MsdkError
import app.callback.Result2
import app.callback.ResultCallback
import session.LoginTokenProvider
import session.OpeningHandler
import auth.session.SessionInspector
import storage.KeyValueStorage
import store.LoginSessionStore

// Main API façade for the Auth SDK.
class LoginController private constructor(
    private val activity: Activity,
    private val scope: CoroutineScope
) : CoroutineScope by scope {

    /**
     * Every launch in this class uses the scope returned by activity.getLifecycleScope(), so
     * running work is tied to that scope.
     */
    constructor(activity: Activity) : this(activity,
        activity.getLifecycleScope()
    )

    /**
     * Each collaborator is created on first access. swapManager takes accountSource, so using
     * swapManager first also creates accountSource.
     */
    private val openingHandler by lazy { OpeningHandler(activity) }
    /**
     * The inspector receives invalidSession as a callback, so it can end the session through the
     * same path that startLoginFlow uses.
     */
    private val tokenHandler by lazy { SessionInspector(activity, ::invalidSession) }
    private val sessionStore by lazy { LoginSessionStore(activity) }
    /**
     * accountSource is given this controller as its coroutine scope and doLogin as its login
     * function, so its logins get the same network check and token reuse.
     */
    private val accountSource by lazy { LoginSessionManager(this, ::doLogin) }
    private val swapManager by lazy { LogoutController(activity, accountSource) }

    // Static accessors for the stored login state.
    companion object LoginStateHelper {
        // Returns the stored login token only when it is valid, otherwise null.
        @JvmStatic
        fun getLastLoginToken(): LoginToken? {
            // A missing token and a token whose isValid is false both give null.
            val token = LoginSessionHolder.getStoredToken()
            return if (token != null) {
                if (!token.isValid) null else token
            } else {
                null
            }
        }

        // Returns the login platform of the current token, or 0 when there is none.
        fun getLoginStatusCode(): Int {
            // Gives 0 when there is no current token; getSessionToken and
            // LoginSessionHolder.getLoginPayload compare this value with 4.
            return LoginTokenProvider.currentToken()?.let { it.effectiveLoginPlatform } ?: 0
        }

        // Returns true if the current `LoginSession` status is `TOKEN_AVAILABLE`.
        @JvmStatic
        fun isTokenAvailable(): Boolean {
            // The check compares identity, and a null current session gives false.
            return LoginSessionHolder.getCurrentSession()?.status === SessionStatus.TOKEN_AVAILABLE
        }
    }

    @JvmName("bindPlatform")
    fun bindPlatform(
        intent: Int,
        progress: ResultCallback
    ) {
        // The bind request carries LoginType.APP_PLATFORM_BIND and goes through accountSource, not
        // through login.
        accountSource.loginWithParams(
            LoginRequest(intent, LoginType.APP_PLATFORM_BIND), progress
        )
    }

    @JvmName("hasSession")
    fun hasSession(): Boolean {
        return sessionStore.hasSession()
    }

    @JvmName("loginWithPlatform")
    fun loginWithPlatform(
        intent: Int,
        progress: OnLoginListener
    ) {
        login(LoginParams(intent), progress)
    }

    // Starts a full login flow using provided parameters and notifies callbacks.
    @JvmName("login")
    fun login(
        intent: LoginParams,
        progress: OnLoginListener
    ) {
        // The wrapper passes every status on unchanged, but on TOKEN_AVAILABLE it notifies
        // ObserverHub with 1 before the caller's listener runs.
        doLogin(intent, object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: SessionStatus,
                error: MsdkError?
            ) {
                if (status === SessionStatus.TOKEN_AVAILABLE) {
                    ObserverHub.notifyObservers(1)
                }

                progress.onSessionStatusChanged(status, error)
            }
        })
    }

    @JvmName("addSessionListener")
    fun addSessionListener(callback: LogoutListener) {
        // Passes the callback with false to startLogout, while clearListener passes null with
        // true.
        swapManager.startLogout(callback, false)
    }

    @JvmName("clearListener")
    fun clearListener() {
        swapManager.startLogout(null, true)
    }

    // Clears local session and performs third-party logout.
    @JvmName("logout")
    fun logout() {
        // The guest swap state is cleared before the third-party logout starts.
        accountSource.clearGuestSwap()
        swapManager.logoutThirdParty()
    }

    // Refreshes the session through the account source and reports the outcome.
    @JvmName("refreshSession")
    fun refreshSession(callback: OnLoginListener) {
        // With Main.immediate the block starts at once if the caller is already on the main
        // thread, then suspends in swapGuestAccount.
        launch(Dispatchers.Main.immediate) {
            val result = accountSource.swapGuestAccount()
            if (result is Result2.Success) {
                sessionStore.getSessionToken()
                callback.onSessionStatusChanged(SessionStatus.TOKEN_AVAILABLE, null)
            } else {
                // Any result other than Success is cast to Failure, and its error is reported with
                // CLOSED_WITH_ERROR.
                callback.onSessionStatusChanged(
                    SessionStatus.CLOSED_WITH_ERROR,
                    (result as Result2.Failure).error
                )
            }
        }
    }

    // Clears the pending platform bind.
    @JvmName("cancelPending")
    fun cancelPending() {
        accountSource.clearPlatformBind()
    }

    // Silently logs in again with the platform of the last valid login token.
    @JvmName("loginWithLastRecord")
    fun loginWithLastRecord(callback: ResultCallback) {
        launch(Dispatchers.Main.immediate) {
            // The device id is refreshed before the last token is read.
            DeviceIdManager.refreshDeviceId()

            val lastToken = LoginStateHelper.getLastLoginToken()
            if (lastToken != null) {
                // The re-login goes through loginWithPlatform and so through login, which means a
                // success also notifies ObserverHub with 1.
                loginWithPlatform(lastToken.effectiveLoginPlatform, object : OnLoginListener {
                    override fun onSessionStatusChanged(status: SessionStatus, error: MsdkError?) {
                        when (status) {
                            // Intermediate states are ignored, so the callback fires only when a
                            // terminal state arrives.
                            SessionStatus.OPENING,
                            SessionStatus.CREATED -> Unit

                            SessionStatus.TOKEN_AVAILABLE -> {
                                callback.onResult(Result2.success())
                            }

                            SessionStatus.CLOSED,
                            SessionStatus.CLOSED_WITH_ERROR,
                            SessionStatus.INSPECTION_WITH_ERROR -> {
                                // A null error becomes AuthErrorCodes.UNKNOWN with an empty
                                // message. For example, CLOSED with a null error gives a Failure
                                // with UNKNOWN and "".
                                val code = error ?: AuthErrorCodes.UNKNOWN
                                callback.onResult(
                                    Result2.Failure(code.withMessage(error?.message ?: ""))
                                )
                            }
                        }
                    }
                })
            } else {
                callback.onResult(
                    Result2.Failure(AuthErrorCodes.NO_LAST_LOGIN.withMessage("There is no last login record"))
                )
            }
        }
    }

    // Returns the stored session token, first calling clearListener() when the login platform is 4.
    @JvmName("getSessionToken")
    fun getSessionToken(): String? {
        // When the platform is 4, startLogout(null, true) runs before the token is read.
        if (LoginStateHelper.getLoginStatusCode() == 4) {
            clearListener()
        }
        val sessionToken = sessionStore.getSessionToken()
        return sessionToken
    }

    // Returns the guest credentials when uid and secret are stored, otherwise delegates to the session store.
    @JvmName("findBackGuest")
    fun findBackGuest(callback: ResultCallback) {
        val uid = getGuestUid()
        val secret = getGuestSecret()
        // Both values must be non-empty. For example, a stored uid with an empty secret falls
        // through to sessionStore.findBackGuest.
        if (uid.isNotEmpty() && secret.isNotEmpty()) {
            Logger2.d("find back guest via cloud")
            // In this branch the callback is invoked synchronously, before findBackGuest returns.
            callback.onResult(Result2.Success<GuestCredentials>(GuestCredentials(uid, secret)))
        } else {
            sessionStore.findBackGuest(callback)
        }
    }

    // Retrieves the available login platform list.
    @JvmName("fetchPlatformList")
    fun fetchPlatformList(callback: ResultCallback) {
        LoginSessionHolder.fetchPlatformList(activity, callback)
    }

    @JvmName("swapGuest")
    fun swapGuest(guestType: Int, callback: ResultCallback) {
        accountSource.loginWithParams(
            LoginRequest(guestType, LoginType.GUEST_SWAP),
            callback
        )
    }

    // Returns the stored guest secret, or empty string.
    @JvmName("getGuestSecret")
    fun getGuestSecret(): String {
        return sessionStore.getGuestSecret()
    }

    // Returns the stored guest uid, or empty string.
    @JvmName("getGuestUid")
    fun getGuestUid(): String {
        return sessionStore.getGuestUid()
    }

    @JvmName("addAccountListener")
    fun addAccountListener(listener: AccountListener) {
        accountSource.authenticateStoredToken(listener)
    }

    // Ends the session on the logout controller and closes the given session.
    private fun invalidSession(session: LoginSession) {
        // endSession runs before the session itself is closed.
        swapManager.endSession()
        session.close()
    }

    // Validates network and starts the internal login flow with provided params.
    private fun doLogin(
        intent: LoginParams,
        progress: OnLoginListener
    ) {
        // When offline, the listener gets CLOSED_WITH_ERROR with NETWORK_ERROR, no session is
        // created and the current session stays as it was.
        if (!NetworkUtils.isConnected()) {
            progress.onSessionStatusChanged(
                SessionStatus.CLOSED_WITH_ERROR,
                ErrorCodes.NETWORK_ERROR
            )
        } else {
            val storage = KeyValueStorage.storageFor(intent)
            val authParams = intent is TypedLoginParams
            // An ACCOUNT_SWAP request erases the stored token first, so createSessionFromToken
            // finds nothing to reuse.
            if (authParams && (intent as TypedLoginParams).type == LoginType.ACCOUNT_SWAP) {
                storage.token = null
            }

            val newSession = createSessionFromToken(storage, intent)
            // Only plain LoginParams replace the session held by LoginSessionHolder; typed params
            // such as swaps leave it unchanged.
            if (!authParams) {
                LoginSessionHolder.setCurrentSession(newSession)
            }

            val currentStatus = newSession.status
            // A session that already holds a reusable token is inspected instead of opened.
            if (currentStatus === SessionStatus.TOKEN_AVAILABLE) {
                tokenHandler.inspect(newSession, intent, progress)
            } else {
                startLoginFlow(newSession, intent, progress)
            }
        }
    }

    // Creates a new `LoginSession` holding the stored token if it matches the platform and is valid.
    private fun createSessionFromToken(
        storage: KeyValueStorage,
        intent: LoginParams
    ): LoginSession {
        var oldToken = storage.token
        if (oldToken != null) {
            // For example, a stored token for platform 2 is dropped when platform 3 is requested,
            // and a matching token is still dropped if it is invalid.
            if (oldToken.effectiveLoginPlatform != intent.platformId) {
                oldToken = null
            }

            if (oldToken != null && !oldToken.isValid) {
                oldToken = null
            }
        }

        // When either check fails, the session is built with a null token.
        return LoginSession(oldToken)
    }

    // Starts the login flow based on the current `LoginSession` status and notifies via `progress`.
    private fun startLoginFlow(
        session: LoginSession,
        intent: LoginParams,
        progress: OnLoginListener
    ) {
        val activeStatus = session.status
        var currentStatus = activeStatus
        // CREATED is reported as OPENING; any other status is reported as it is and no opening
        // starts.
        if (activeStatus === SessionStatus.CREATED) {
            currentStatus = SessionStatus.OPENING
        }

        progress.onSessionStatusChanged(currentStatus, null)

        val statusObserver: OnLoginListener = object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: SessionStatus,
                error: MsdkError?
            ) {
                // The session's status is updated before the caller hears of it, and
                // INVALID_SESSION ends the session before the caller is notified.
                session.status = status
                if (error == AuthErrorCodes.INVALID_SESSION) {
                    invalidSession(session)
                }

                progress.onSessionStatusChanged(status, error)
            }
        }

        // openingHandler is called only for a session that was in CREATED.
        if (currentStatus === SessionStatus.OPENING) {
            openingHandler.open(session, intent, statusObserver)
        }
    }
}
