/*
 * Exchanges caller-supplied token parameters for an auth token and reports the outcome to the
 * activity's callback. startTokenExchange checks the parameters, then on the main thread shows a
 * cancelable loading dialog, runs the subclass's exchangeToken on the IO dispatcher and maps the
 * response through TokenMapper. Certain mapped failures make it run the subclass's performLogin
 * before the result is reported. Coroutines run in the activity's lifecycle scope, so work
 * launched here is tied to that activity.
 */
package app.logout

import android.app.Activity
import app.auth.AuthErrorCodes
import app.auth.LoginType
import app.callback.Result2
import app.dialog.LoadingDialog
import app.dispatch.IoDispatchers
import app.lifecycle.getLifecycleScope
import v1.Logger2
import app.login.TokenMapper
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseTokenLoginHandler internal constructor(activity: Activity) : LoginHandlerBase(activity), CoroutineScope by getLifecycleScope(activity) {
    /**
     * Built on first use, so no dialog is created unless an exchange starts.
     */
    private val dialog: LoadingDialog by lazy {
        createDialog(activity)
    }
    /**
     * Subclasses may override this to supply their own dialog; every show and dismiss below goes
     * through it.
     */
    protected open val dismissableLoadingDialog: LoadingDialog get() = dialog

    interface TokenParams {
        val isValid: Boolean
    }

    abstract suspend fun performLogin()
    abstract val loginType: Int
    abstract suspend fun exchangeToken(tokenParams: TokenParams, fallbackToReAuth: Boolean, exchangeType: LoginType): Result2<AuthTokenResponse>

    fun startTokenExchange(tokenParams: TokenParams) {
        Logger2.d("Starting Token Exchange for type " + loginType)
        if (!tokenParams.isValid) {
            callback?.onResult(Result2.Failure(AuthErrorCodes.INVALID_TOKEN_PARAMS.withMessage()))
            return
        }
        // Without login parameters from the activity the exchange stops here and no callback is
        // made.
        val loginParams = loginParams
                ?: return
        launch(Dispatchers.Main.immediate) {
            val exchangeType = LoginType.fromLoginParams(loginParams)
            // Only a NORMAL exchange asks exchangeToken to fall back to re-authentication; any
            // other type passes false.
            val fallbackToReAuth = exchangeType === LoginType.NORMAL
            dismissableLoadingDialog.showIfNeeded(cancelable = true)
            val resultFromExchange = withContext(IoDispatchers.io) {
                Logger2.d("Type " + loginType + " login exchange token")
                exchangeToken(tokenParams, fallbackToReAuth, exchangeType)
            }
            if (resultFromExchange is Result2.Failure) {
                dismissableLoadingDialog.dismiss()
                callback?.onResult(Result2.Failure(resultFromExchange.error.withMessage()))
                return@launch
            }
            val tokenResponse = (resultFromExchange as Result2.Success).data
            val loginResult = TokenMapper.toResult(tokenResponse, loginType, AuthErrorCodes.EXCHANGE_FAILED)
            // These failures run the login again before the result is reported
            if (loginResult is Result2.Failure && loginResult.error in arrayOf(AuthErrorCodes.TOKEN_EXPIRED, AuthErrorCodes.SESSION_INVALID, AuthErrorCodes.INVALID_TOKEN_PARAMS)) {
                // After this retry the original failure is still reported below.
                withContext(IoDispatchers.io) { performLogin() }
            }
            dismissableLoadingDialog.dismiss()
            callback?.onResult(loginResult)
        }
    }

    private fun createDialog(activity: Activity): LoadingDialog {
        return LoadingDialog(activity)
    }
}
