/*
 * Runs a login inside a proxy activity and turns its outcome into a Result callback for the
 * caller. The static login starts this activity through ActivityResultFinisher, with LoginParams
 * in an extra. onCreate reads those params back and hands them to the KeyEncoder presenter. The
 * presenter reports through onResult, which packs a token or an error into an intent and finishes
 * through resultFinisher. parseResult then reads the same extras on the caller side.
 */
package com.ixtefen.sdk.android.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import app.callback.DebugHelper
import app.callback.Result2
import app.device.CookieHelper
import app.net.helpers.DestroyWatcher
import app.result.ActivityResultFinisher
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.LoginAuthManager as KeyEncoder
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError as MsdkError
import com.ixtefen.sdk.android.log.Logger as Logger2

internal class LoginProxyActivity : AppCompatActivity() {
    companion object {

        /**
         * Invoked from the DestroyWatcher registered in onCreate, so the pending result handling
         * of resultFinisher is cancelled once this activity is destroyed.
         */
        private fun resetResultLauncher(targetActivity: LoginProxyActivity) {
            targetActivity.resultFinisher.cancel()
        }

        /**
         * RESULT_OK must carry an AuthToken under RESULT_TOKEN_KEY, otherwise the result becomes
         * INVALID_TOKEN. Any other code becomes a Failure holding the MsdkError under
         * RESULT_ERROR, or USER_CANCELED when there is no data, as after a back press.
         */
        private fun parseResult(callback: (Result<AuthToken>) -> Unit, result: ActivityResult) {
            var result2: Result<AuthToken>? = null

            if (result.resultCode == Activity.RESULT_OK) {
                val token: AuthToken? = result.data?.let {
                    // The typed getSerializableExtra overload exists only from Android 13. Older
                    // versions use the untyped call and a safe cast, so a value of the wrong type
                    // yields null.
                    if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
                        it.getSerializableExtra("RESULT_TOKEN_KEY", AuthToken::class.java)
                    } else {
                        it.getSerializableExtra("RESULT_TOKEN_KEY") as? AuthToken
                    }
                }

                // A missing intent, a missing extra or a wrong type all give null here, which
                // becomes INVALID_TOKEN.
                result2 = token?.let { Result.Success(it) } ?: Result.Failure(LoginError.INVALID_TOKEN)

            } else {
                val authError: MsdkError? = result.data?.let {
                    if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
                        it.getSerializableExtra("RESULT_ERROR", MsdkError::class.java)
                    } else {
                        it.getSerializableExtra("RESULT_ERROR") as? MsdkError
                    }
                }
                // Example: a back press returns RESULT_CANCELED with no data, so authError is null
                // and the caller receives USER_CANCELLED.
                result2 = Result.Failure(authError ?: CommonError.USER_CANCELLED)
            }

            // Both branches assign result2, so it is non-null here.
            callback(result2!!)
        }

        internal fun login(activity: Activity, loginParams: LoginParams, callback: (Result<AuthToken>) -> Unit) {
            val intent: Intent = Intent(activity, LoginProxyActivity::class.java).apply {
                putExtra("EXTRA_LOGIN_PARAMS_KEY", loginParams)
            }

            // If launching itself returns Result2.Failure, the callback is told at once, using
            // that error's code and message.
            ActivityResultFinisher.launch(activity = activity, intent = intent) { result -> parseResult(callback, result) }
                .takeIf { it is Result2.Failure }
                ?.let {
                    callback(Result.Failure((it as Result2.Failure).error.code, it.error.message))
                }
        }
    }

    /**
     * Created together with the activity instance. Its login callback feeds onResult, which
     * finishes this activity.
     */
    private val presenter = KeyEncoder(this).apply { setLoginCallback { onResult(it) } }

    private val resultFinisher: ActivityResultFinisher = ActivityResultFinisher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(CookieHelper.CookieLifecycleObserver())

        DestroyWatcher.watch(this) { resetResultLauncher(this@LoginProxyActivity) }

        val params: LoginParams? = getLoginParams()
        // After recreation only the params are restored, so authorize does not start a second
        // time. On a fresh start with no params, neither call runs.
        if (savedInstanceState != null) {
            presenter.restoreLoginParams(params)
        } else {
            if (params != null) {
                presenter.authorize(params)
            }
        }
    }

    /**
     * Parcelable counterpart of the version check in parseResult; a missing or mistyped extra
     * returns null.
     */
    fun getLoginParams(): LoginParams? =
        if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            intent.getParcelableExtra("EXTRA_LOGIN_PARAMS_KEY", LoginParams::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("EXTRA_LOGIN_PARAMS_KEY") as? LoginParams
        }

    /**
     * Failure maps to RESULT_CANCELED with RESULT_ERROR, and Success maps to RESULT_OK with
     * RESULT_TOKEN_KEY. These are exactly the codes and keys that parseResult reads, so the two
     * methods must change together.
     */
    fun onResult(result: Result<AuthToken>) {
        Logger2.d("Auth complete")
        Intent().apply {
            when(result) {
                is Result.Failure -> {
                    putExtra("RESULT_ERROR", result.error)
                }
                is Result.Success -> {
                    putExtra("RESULT_TOKEN_KEY", result.data as AuthToken)
                }
            }
        }.let {
            resultFinisher.finishWithResult(
                result = ActivityResult(
                    if (result is Result.Failure) { Activity.RESULT_CANCELED } else { Activity.RESULT_OK },
                    it
                )
            )
        }
    }
}
