/*
 * Runs guest login: once the permission request returns, a coroutine on the main thread shows a
 * loading dialog and gets an auth token. If a uid and password are kept, they are exchanged for a
 * token; otherwise a new guest is registered with a fresh password, saved, and then exchanged.
 * Network calls run on MSDKDispatchers.IO through withContext, and the result goes to callback
 * only after the dialog is dismissed.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.SecurityUtils
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine scope calls such as launch in authorize use the activity's lifecycle scope, through
 * delegation.
 */
internal class GuestAuthHandler(private val activity: Activity) : LoginAuthHandler(),
    CoroutineScope by activity.getLifecycleScope() {

    /**
     * Lazy, so the manager is only built when authorize first runs.
     */
    private val guestAccountManager by lazy {
        GuestAccountManager(activity)
    }

    private val loadingDialog by lazy {
        LoadingDialog(activity)
    }

    override fun authorize(loginParams: LoginParams) {
        // The permission outcome is not used; guest login proceeds either way
        guestAccountManager.requestPermissions { _ ->
            launch(context = Dispatchers.Main.immediate) {
                // Dispatchers.Main.immediate keeps the dialog calls on the main thread and starts
                // at once if the caller is already there.
                loadingDialog.show()
                // A kept guest gets a token for its uid and password; only without one is a new
                // guest registered.
                val uid = guestAccountManager.getUID()
                val password = guestAccountManager.getPassword()
                val authResult = if (uid.isEmpty() || password.isEmpty()) registerGuest() else grantToken(uid, password)
                loadingDialog.dismiss()
                // With no callback set, the result is dropped, but the dialog is still dismissed.
                callback?.onResult(authResult)
            }
        }
    }

    private suspend fun registerGuest(): Result<AuthToken> {
        // A transport failure from registration becomes NETWORK_EXCEPTION and the original error
        // is not kept.
        return withContext(MSDKDispatchers.IO) {
            val newPassword = SecurityUtils.generate64charPassword()
            when (val result = LoginApi.registerGuest(newPassword)) {
                is Result.Failure -> Result.Failure(CommonError.NETWORK_EXCEPTION)
                is Result.Success -> {
                    val guestRegisterResponse = result.data
                    // A non-empty error string wins over any uid, and its message is attached to
                    // SERVER_ERROR.
                    if (guestRegisterResponse.error.isNullOrEmpty().not()) {
                        return@withContext Result.Failure(
                            CommonError.SERVER_ERROR.withCauseMessage(
                                guestRegisterResponse.error
                            )
                        )
                    } else return@withContext if (guestRegisterResponse.uid.isEmpty()) {
                        // An empty uid with no error saves nothing, so the next authorize
                        // registers again.
                        Result.Failure(
                            CommonError.SERVER_ERROR
                        )
                    } else {
                        // The account is saved before the token grant, so the grant below may
                        // delete it again.
                        guestAccountManager.saveAccount(guestRegisterResponse.uid, newPassword)
                        grantToken(guestRegisterResponse.uid, newPassword)
                    }
                }
            }
        }
    }

    private suspend fun grantToken(
        uid: String,
        password: String
    ): Result<AuthToken> {
        return withContext(MSDKDispatchers.IO) {
            // A transport failure here becomes ACCESS_TOKEN_EXCHANGE_FAILED and leaves the saved
            // account in place for a retry.
            when (val result = LoginApi.grantGuestToken(uid, password, "token")) {
                is Result.Success -> {
                    val authResult = result.data.toAuthToken(
                        4,
                        LoginError.GUEST_LOGIN_FAILED
                    )
                    // Only GUEST_LOGIN_FAILED clears the account; any other failure keeps the uid
                    // for the next attempt.
                    if (authResult is Result.Failure && authResult.error == LoginError.GUEST_LOGIN_FAILED) {
                        // If guest login failed, we should delete the previously saved guest account
                        guestAccountManager.deleteAccount()
                    }
                    authResult
                }
                is Result.Failure -> Result.Failure(
                    LoginError.ACCESS_TOKEN_EXCHANGE_FAILED
                )
            }
        }
    }
}
