/*
 * Signs a guest in and reports the token result to the callback. startLogin hands
 * showDialogAndSubmit to the presenter, and the presenter decides when to call it. Each call runs
 * a main-thread coroutine. It shows the loading dialog and reads the stored username and password.
 * If either is missing, it registers a new guest with a freshly generated key and saves those
 * credentials before logging in. Otherwise it logs in directly. Network work runs on
 * IoDispatchers.io, and the dialog is dismissed before the result reaches the callback.
 */
package login

import android.app.Activity
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.device.CryptoUtil
import app.dialog.LoadingDialog
import app.lifecycle.getLifecycleScope
import app.logout.LoginHandlerBase
import app.net.helpers.withCause
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import dispatchers.IoDispatchers
import guest.auth.GuestAuthApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.GuestCredentials
import model.LoginParams
import model.TokenResponseConverter
import msdk.ErrorCodes

/**
 * Delegating CoroutineScope makes the bare launch calls below run in the scope returned by
 * activity.getLifecycleScope().
 */
class GuestLogin(private val activity: Activity) : LoginHandlerBase(activity), CoroutineScope by activity.getLifecycleScope() {
    /**
     * Created on first use and then shared by every login attempt, so the credential reads, saves
     * and clears all go to one presenter.
     */
    private val presenter by lazy { createPresenter() }

    private fun createPresenter() = GuestLoginPresenter(activity)
    private fun createDialog() = LoadingDialog(activity)

    private val dialog by lazy { createDialog() }

    /**
     * A grantToken failure with INVALID_CREDENTIALS calls presenter.clear() and comes back as
     * Failure(withCause(LOGIN_FAILED, INVALID_CREDENTIALS)). REQUEST_LIMIT_EXCEEDED is returned
     * unchanged.
     */
    private suspend fun requestLogin(username: String, password: String): Result2<AuthTokenResponse> {
        return withContext(IoDispatchers.io) {
            when (val result = GuestAuthApi.instance.grantToken(username, password)) {
                is Result2.Success -> {
                    // This inner result shadows the outer one. The INVALID_CREDENTIALS check below
                    // applies to the converter's output, not to the network reply.
                    val result = TokenResponseConverter.convert(result.data, 4, AuthErrorCodes.LOGIN_FAILED)
                    if (result is Result2.Failure && result.error == AuthErrorCodes.INVALID_CREDENTIALS) {
                        // deleting cached values and returning the error
                        presenter.clear()
                    }

                    return@withContext result
                }
                is Result2.Failure -> {
                    val err = result.error

                    if (err == AuthErrorCodes.INVALID_CREDENTIALS) {
                        // deleting cached values and returning the error
                        presenter.clear()
                    }

                    // Every code except REQUEST_LIMIT_EXCEEDED gets LOGIN_FAILED as its outer
                    // code, with the original error kept as the cause.
                    when (err) {
                        ErrorCodes.REQUEST_LIMIT_EXCEEDED -> {
                            // do not wrap the error if request limit exceeded
                            return@withContext result
                        }
                        else -> {
                            return@withContext Result2.Failure(
                                withCause(
                                    AuthErrorCodes.LOGIN_FAILED,
                                    err
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The credentials are saved before requestLogin runs, so a failed login does not undo the
     * save. Only the INVALID_CREDENTIALS path calls presenter.clear().
     */
    private suspend fun registerGuest(): Result2<AuthTokenResponse> {
        return withContext(IoDispatchers.io) {
            val key = CryptoUtil.generateKey()
            // A registration failure passes reg.error through unwrapped, unlike requestLogin,
            // which wraps its errors in LOGIN_FAILED.
            when (val reg = GuestAuthApi.instance.registerGuest(key)) {
                is Result2.Success -> {
                    // An empty uid ends the flow with SERVER_ERROR, and nothing is saved.
                    val uid = reg.data.uid.takeIf { it.isNotEmpty() }
                        ?: return@withContext Result2.Failure(withMessage(ErrorCodes.SERVER_ERROR, "invalid uid"))
                    presenter.saveCredentials(GuestCredentials(uid, key))
                    return@withContext requestLogin(uid, key)
                }
                is Result2.Failure -> Result2.Failure(reg.error)
            }
        }
    }

    private fun showDialogAndSubmit(accepted: Boolean) {
        // With Main.immediate the dialog appears without a re-dispatch when already on the main
        // thread. The suspending calls move to IO on their own.
        launch(Dispatchers.Main.immediate) {
            dialog.showIfNeeded(true)
            val username = presenter.getUsername()
            val password = presenter.getPassword()
            // An empty username or an empty password alone is enough to send this call down the
            // registration path.
            val result = if (username.isEmpty() || password.isEmpty()) {
                registerGuest()
            } else {
                requestLogin(username, password)
            }
            // The dialog is dismissed before the callback runs, for success and failure alike. If
            // callback is null, the result is dropped.
            dialog.dismiss()
            callback?.onResult(result)
        }
    }

    override fun startLogin(loginParams: LoginParams) {
        // Nothing is sent here; the network work starts only when the presenter invokes the passed
        // function reference.
        presenter.onSubmit(this::showDialogAndSubmit)
    }
}
