/*
 * Base for login handlers: an activity implementing LoginParamsProvider serves as both parameter
 * source and result callback; otherwise both are null. loginParams is asked for anew on every
 * read.
 */
package app.logout

import android.app.Activity
import account.security.ResultCallback
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.AuthToken

abstract class LoginHandlerBase internal constructor(activity: Activity) {
    private val loginParamsProvider = activity as? LoginParamsProvider
    protected val callback: ResultCallback<AuthToken>?
    protected val loginParams: LoginParams?
        get() = loginParamsProvider?.provideLoginParams()

    abstract fun startLogin(loginParams: LoginParams)

    init {
        callback = loginParamsProvider
    }
}
