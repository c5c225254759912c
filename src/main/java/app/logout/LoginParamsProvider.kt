package app.logout

import account.security.ResultCallback
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams

/** An activity that hands a login handler its params and takes the handler's result. */
interface LoginParamsProvider : ResultCallback<AuthToken> {
    fun provideLoginParams(): LoginParams?
}
