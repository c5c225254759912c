package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.model.PlatformType
import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.GuestAccountManager
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LogoutHandler
import com.ixtefen.sdk.android.login.info.IUserInfoFetcher
import com.ixtefen.sdk.android.login.info.UserInfoFetcher
import com.ixtefen.sdk.android.login.listener.LoggingUpdateConfigListener
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.listener.RetryLoginListener
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.model.UserInfo
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.login.api.LoginApi

/**
 * AccountManager is designed to provide login / logout functions on various auth providers as well
 * as obtaining the user information etc.
 */
class AccountManager private constructor(
    private val activity: Activity,
    private val coroutineScope: CoroutineScope,
) : IUserInfoFetcher,
    CoroutineScope by coroutineScope {

    /**
     * A facade to access user info delegated to UserInfoFetcher
     */
    private val userInfoFetcher = UserInfoFetcher(coroutineScope)

    /**
     * A facade to process login auth
     */
    private val loginAuthLauncher by lazy {
        // Created on first use, so an AccountManager that never logs in never builds the launcher.
        LoginAuthLauncher(activity)
    }

    /**
     * A facade to verify the token
     */
    private val loginTokenVerifier by lazy {
        // The verifier gets invalidSession, so a token that fails verification also clears local
        // login state.
        LoginTokenVerifier(activity, this::invalidSession)
    }

    /**
     * A facade to manage guest account
     */
    private val guestAccountManager by lazy {
        GuestAccountManager(activity)
    }

    /**
     * A facade to manage account binding
     */
    private val accountBinder by lazy {
        // The binder gets this::login, so binding flows run through the same login path as this
        // class.
        AccountBinder(this, this::login)
    }

    /**
     * A facade to handle logout flow
     */
    private val logoutHandler by lazy {
        // Shares the same binder instance, so logout acts on the bind sessions this manager holds.
        LogoutHandler(activity, accountBinder)
    }

    /**
     * The coroutine scope comes from the activity's lifecycleScope and is shared by
     * userInfoFetcher and findBackGuest.
     */
    constructor(activity: Activity) : this(activity, activity.lifecycleScope)

    // ==========================================================================================
    // =============================== The auth related function  ===============================
    // ==========================================================================================

    /**
     * Login to the given platform
     */
    fun login(@LoginPlatformType platformType: Int, listener: OnLoginListener) {
        login(LoginParams(platformType), listener)
    }

    /**
     * Login with the given login params
     */
    fun login(loginParams: LoginParams, listener: OnLoginListener) {
        login(loginParams, true, LoggingUpdateConfigListener(listener))
    }

    /**
     * Get guest account binding token with auth token
     */
    fun getGuestBindingToken(@LoginPlatformType platformType: Int, callback: Callback<LoginToken>) {
        accountBinder.getBindingToken(
            LoginBindParams(platformType, BindType.GUEST, LoginScenario.NORMAL),
            callback
        )
    }

    /**
     * Get guest account binding token with auth token for the guest swap scenario.
     */
    fun getGuestBindingTokenV2(
        @LoginPlatformType platformType: Int,
        callback: Callback<LoginToken>,
    ) {
        accountBinder.getBindingToken(
            LoginBindParams(platformType, BindType.GUEST, LoginScenario.GUEST_SWAP),
            callback
        )
    }

    /**
     * Trigger the event after a guest account successfully bound to the given login session
     */
    fun onBindGuestSuccess() {
        // The binder is told first; the stored guest record is deleted only after that.
        accountBinder.onBindGuestSuccess()
        // clear stored guest record
        guestAccountManager.deleteAccount()
    }

    /**
     * Trigger the event after a guest account failed to bind to the given login session
     */
    fun onBindGuestFailure() {
        accountBinder.clearGuestBindSession()
        // Third-party platforms signed in during the failed bind are logged out, not just the bind
        // session.
        logoutHandler.logoutThirdPartyPlatforms()
    }

    /**
     * Get the current platform account binding info.
     */
    fun getPlatformBindingInfo(listener: OnBindPlatformInfoListener) {
        accountBinder.getPlatformBindingInfo(listener)
    }

    /**
     * Get the app platform bind token.
     */
    fun getPlatformBindingToken(
        @LoginPlatformType platformType: Int,
        callback: Callback<LoginToken>,
    ) {
        accountBinder.getBindingToken(
            LoginBindParams(
                platformType,
                BindType.PLATFORM,
                LoginScenario.APP_PLATFORM_BIND
            ),
            callback
        )
    }

    /**
     * Trigger the event after a platform account successfully bound to the given login session
     */
    fun onBindPlatformCompleted() {
        accountBinder.clearPlatformBindSession()
    }

    /**
     * Create a retry login listener
     */
    private fun retryLoginListener(
        loginSession: LoginSession,
        loginParams: LoginParams,
        listener: OnLoginListener
    ): RetryLoginListener {
        return RetryLoginListener(loginSession, loginParams, listener) { session, params, l ->
            startLogin(session, params, l)
        }
    }

    /**
     * Login with explicit param [canRetry]
     */
    internal fun login(
        loginParams: LoginParams,
        canRetry: Boolean,
        onLoginListener: OnLoginListener
    ): LoginSession? {
        // With no network, no session is created and the active session is left as it was. The
        // caller gets null and a CLOSED_WITH_ERROR.
        if (!NetworkUtils.isNetworkConnected()) {
            onLoginListener.onSessionStatusChanged(
                LoginSessionStatus.CLOSED_WITH_ERROR,
                CommonError.NETWORK_EXCEPTION
            )
            return null
        }
        val bindType = (loginParams as? LoginBindParams)?.bindType
        val swap = LoginScenario.from(loginParams) == LoginScenario.ACCOUNT_SWAP
        // Bind logins read and write tokens through a preference chosen by bindType, apart from
        // normal logins; an account-swap login keeps its token as the swap token.
        val sharedPref = if (swap) LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP) else LoginSharedPref.build(bindType)
        // The launcher is one shared instance, so its store must be set before any path below
        // can start auth.
        loginAuthLauncher.sharedPref = sharedPref
        // A stored token is reused only if it belongs to the requested platform and is still
        // valid.
        val session = createSession(loginParams.platformType, sharedPref)
        var listener = onLoginListener
        if (canRetry) {
            // Retries go straight to startLogin with the same session and params. They skip the
            // network check and session creation.
            listener = retryLoginListener(session, loginParams, listener)
        }
        if (bindType == null) {
            // Every login but a bind login becomes the active session; a swap login's token still
            // stays in the swap store, for the swap to exchange.
            AccountManagerAgent.activeSession = session
        }
        // A session holding a reused token is verified rather than re-authenticated.
        when (session.status) {
            LoginSessionStatus.TOKEN_AVAILABLE -> {
                loginTokenVerifier.verifyToken(session, sharedPref, listener, loginParams)
            }

            else -> {
                this@AccountManager.startLogin(session, loginParams, listener)
            }
        }
        return session
    }

    /**
     * Create login session
     *
     * @param platformType [LoginPlatformType] the platform is to login
     * @param sharedPref [LoginSharedPref] a shared preference to store the login data
     */
    private fun createSession(
        @LoginPlatformType platformType: Int,
        sharedPref: LoginSharedPref
    ): LoginSession {
        val token = sharedPref.getToken()?.takeIf { it.getEffectiveLoginPlatform() == platformType && it.isValid }
        return LoginSession(token)
    }

    /**
     * Start third party login auth flow
     */
    internal fun startLogin(
        session: LoginSession,
        loginParams: LoginParams,
        listener: OnLoginListener
    ) {
        // Only a CREATED session moves to OPENING. Any other status is reported again unchanged,
        // and the launcher is not started.
        val nextStatus = if (session.status == LoginSessionStatus.CREATED) {
            LoginSessionStatus.OPENING
        } else {
            session.status
        }
        listener.onSessionStatusChanged(nextStatus)
        val delegate = object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: LoginSessionStatus,
                error: MSDKError?
            ) {
                // a failed login must not leave a half-open session behind
                if (status == LoginSessionStatus.CLOSED_WITH_ERROR) {
                    // The local logout runs before the listener hears CLOSED_WITH_ERROR, so the
                    // listener already sees a logged-out state. A failed bind sign-in ends only
                    // its own session: the player stays logged in.
                    if (session === AccountManagerAgent.activeSession) invalidSession(session) else session.invalid()
                }
                listener.onSessionStatusChanged(status, error)
            }
        }
        // Guards against starting a second auth flow on a session already past CREATED.
        if (nextStatus == LoginSessionStatus.OPENING) {
            loginAuthLauncher.startLogin(session, loginParams, delegate)
        }
    }

    /**
     * Logout locally then invalidate the login session
     */
    internal fun invalidSession(session: LoginSession) {
        logoutHandler.logoutLocally()
        session.invalid()
    }

    /**
     * Logout current login session
     */
    fun logout(listener: OnLogoutListener) {
        logoutHandler.logout(listener, false)
    }

    /**
     * Logout directly without a listener.
     */
    fun logoutDirectly() {
        logoutHandler.logout(null, true)
    }

    /**
     * Restore last login platform if exists
     * @param callback callback func
     */
    @JvmOverloads
    fun restoreLogin(callback: Callback<String> = Callback {}) {
        // lastLoginRecord holds only valid tokens, so an expired record ends in the "no last login
        // record" failure.
        lastLoginRecord?.let {
            login(it.loginPlatform, object : OnLoginListener {
                override fun onSessionStatusChanged(
                    status: LoginSessionStatus,
                    error: MSDKError?
                ) {
                    // Only terminal statuses and TOKEN_AVAILABLE reach the callback; intermediate
                    // statuses such as OPENING are ignored. No network ends as LOGIN_FAILED
                    // through CLOSED_WITH_ERROR.
                    when (status) {
                        LoginSessionStatus.CLOSED,
                        LoginSessionStatus.CLOSED_WITH_ERROR,
                        LoginSessionStatus.INSPECTION_WITH_ERROR -> {
                            callback.onResult(
                                Result.Failure(
                                    LoginError.LOGIN_FAILED.withCauseMessage(null)
                                )
                            )
                        }

                        LoginSessionStatus.TOKEN_AVAILABLE -> {
                            callback.onResult(Result.SUCCESS)
                        }

                        else -> {}
                    }
                }
            })
        } ?: callback.onResult(
            Result.Failure(
                LoginError.INVALID_TOKEN.withCauseMessage(
                    "There is no last login record"
                )
            )
        )
    }

    /**
     * Fetch the login platforms the backend offers this app; an empty list is a failure.
     */
    fun fetchPlatformList(callback: Callback<List<Int>>) {
        launch(Dispatchers.Main.immediate) {
            val result = withContext(MSDKDispatchers.IO) { LoginApi.fetchLoginPlatforms() }
            callback.onResult(
                if (result is Result.Success && result.data.isEmpty()) {
                    Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("platform list is empty"))
                } else result
            )
        }
    }

    // ==========================================================================================
    // =================================== The guest related function  ==========================
    // ==========================================================================================

    /**
     * Find and get the back up guest
     * Uses the stored uid / password when cloud backup is enabled and both are present,
     * otherwise falls back to the backed up guest account
     */
    fun findBackGuest(callback: Callback<GuestAccount>) {
        // Main.immediate runs the body at once when already on the main thread, and the callback
        // always runs on main.
        launch(Dispatchers.Main.immediate) {
            callback.onResult(
                if (!MSDK.configs.enableCloudBackup) {
                    guestAccountManager.findBackAccount()
                } else {
                    val uid = getGuestUID()
                    val password = getGuestPassword()
                    // Both values must be non-empty to use the cloud pair. Otherwise this falls
                    // back to the same lookup as with cloud backup off.
                    if (uid.isNotEmpty() && password.isNotEmpty()) {
                        Logger.d("find back guest via cloud")
                        Result.Success(GuestAccount(uid, password))
                    } else {
                        guestAccountManager.findBackAccount()
                    }
                }
            )
        }
    }

    /**
     * Backup the current guest account
     * @param callback callback func with [GuestAccount] if success
     */
    fun backupGuest(callback: Callback<GuestAccount>) {
        guestAccountManager.backupAccount(callback)
    }

    /**
     * Return true if there is a stored guest account
     */
    fun hasGuestAccount(): Boolean {
        return guestAccountManager.hasGuestAccount()
    }

    /**
     * Delete guest account. Logs out first if currently logged in as guest
     */
    fun deleteGuest(): String? {
        // loginPlatformType is 0 when there is no active token, so no logout happens then.
        if (loginPlatformType == PlatformType.GUEST) {
            logoutDirectly()
        }
        return guestAccountManager.deleteAccount()
    }

    /**
     * Return the stored guest uid
     */
    fun getGuestUID(): String = guestAccountManager.getUID()

    /**
     * Return the stored guest password
     */
    fun getGuestPassword(): String = guestAccountManager.getPassword()

    /**
     * Save the guest account after requesting permissions
     */
    fun saveGuest(account: GuestAccount, callback: Callback<String>) {
        guestAccountManager.requestPermissions {
            // The account is saved only inside the permission callback. A false return from
            // saveAccount becomes UNKNOWN_ERROR.
            if (guestAccountManager.saveAccount(account.uid, account.password)) {
                callback.onResult(Result.SUCCESS)
            } else {
                callback.onResult(Result.Failure(CommonError.UNKNOWN_ERROR.withCauseMessage(null)))
            }
        }
    }

    // ==========================================================================================
    // ============================ The user profile related function  ==========================
    // ==========================================================================================

    /**
     * Return the current point balance
     */
    override fun getPointBalance(callback: Callback<Int>) {
        userInfoFetcher.getPointBalance(callback)
    }

    /**
     * Get user info of current session
     */
    override fun getUserInfo(callback: Callback<UserInfo>) {
        userInfoFetcher.getUserInfo(callback)
    }

    /**
     * Get third party platform token
     * @param platformType the platform SDK type it is
     * @return String the token of third party platform, empty if there is none
     */
    fun getPlatformAccessToken(@LoginPlatformType platformType: Int): String {
        // Gives an empty string both when no token owner exists for the platform and when its
        // token is null.
        return LoginHandlersFactory.getTokenOwner(activity, platformType)?.accessToken.orEmpty()
    }

    companion object {

        /**
         * Falls back to 0 when there is no active token.
         */
        @JvmStatic
        @LoginPlatformType
        val loginPlatformType: Int
            get() = getActiveToken()?.loginPlatform ?: 0

        /**
         * Return true indicate there is an active login session and token available
         */
        @JvmStatic
        val isLoggedIn: Boolean
            get() = AccountManagerAgent.activeSession?.status == LoginSessionStatus.TOKEN_AVAILABLE

        /**
         * Return last token if has: the active session's, else the stored one
         */
        @JvmStatic
        val lastLoginRecord: LoginToken?
            get() = (AccountManagerAgent.activeSession?.token ?: AccountManagerAgent.getLastLoginToken())?.takeIf { it.isValid }
    }
}
