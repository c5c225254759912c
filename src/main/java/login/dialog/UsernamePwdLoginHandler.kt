/*
 * Runs the username/password login as a dialog: authorize shows it on the stored activity, and the
 * dialog's listener turns its outcome into a Result on the inherited callback.
 */
package login.dialog

import android.app.Activity
import androidx.activity.ComponentActivity
import app.callback.Result2
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError

/**
 * Username/password login (17): shows [LoginDialog] and gives back the token it logged in with;
 * closing the dialog cancels the login.
 */
internal class UsernamePwdLoginHandler(private val activity: Activity) : LoginAuthHandler() {

    override fun authorize(loginParams: LoginParams) {
        // The activity must be a ComponentActivity or this cast throws.
        LoginDialog(activity as ComponentActivity).withListener(object : LoginDialog.Listener {
            override fun onResult(result: Result2<*>) {
                // Expects a Success holding an AuthToken; any other result fails the casts, and
                // with no callback set the token is dropped.
                callback?.onResult(Result.Success((result as Result2.Success<*>).data as AuthToken))
            }

            override fun onCancel() {
                callback?.onResult(Result.Failure(CommonError.USER_CANCELLED))
            }
        }).show()
    }
}
