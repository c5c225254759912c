/*
 * Runs each security-verification step against SwapAuthRepository in a coroutine launched on the
 * activity's lifecycle scope with Dispatchers.Main.immediate, so the callback is invoked on the
 * main thread. Tokens pass between calls through SecurityTokenStore. verifyOtp saves a verifier
 * token, and verifyIdentity and verifyCredentialIdentity save an identity token.
 * bindSecondaryPassword, requestRecipientOtp and unbindVerifier read those tokens and reset them
 * to an empty string once the response's c() is true. The verifying calls must therefore finish
 * before the calls that read their tokens.
 */
package account.security

import android.app.Activity
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.ResultCallback
import app.lifecycle.getLifecycleScope
import app.net.helpers.withMessage
import auth.errors.BindInfo
import auth.errors.Credential
import auth.errors.LoginMethod
import auth.errors.SwapOtp
import com.ixtefen.sdk.android.login.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import msdk.ErrorCodes
import msdk.RegionUtils
import session.StatusCallback
import status.MimeTypes
import java.util.Locale

internal object SecurityVerifier {

    /**
     * Hands the swap-token result to the callback only after converting it with ResultConverter;
     * nothing is read from or written to SecurityTokenStore.
     */
    fun fetchBindInfo(activity: Activity, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            callback.onResult(ResultConverter.convert(SwapAuthRepository.getSwapToken()))
        }
    }

    /**
     * Needs a verifier token already saved by verifyOtp, because it sends whatever
     * getVerifierToken2 returns at launch time.
     */
    fun bindSecondaryPassword(
        activity: Activity,
        recipient: LoginMethod,
        secondaryPassword: String,
        callback: ResultCallback
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.bindAccount(
                SecurityTokenStore.getVerifierToken2(),
                recipient,
                secondaryPassword
            )
            // The verifier token is reset only on a Success whose c() is true, so a failed bind
            // leaves it in place for a retry.
            if (result is Result2.Success && result.data.c()) {
                SecurityTokenStore.setVerifierToken("")
            }
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Sends both stored tokens, so verifyOtp and one of the identity-verifying calls must have
     * completed first.
     */
    fun requestRecipientOtp(activity: Activity, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.loginWithCredentials(
                recipient,
                SecurityTokenStore.getVerifierToken2(),
                SecurityTokenStore.getIdentityToken2()
            )
            // Both tokens are reset together, and only when the call succeeded and c() is true.
            if (result is Result2.Success && result.data.c()) {
                SecurityTokenStore.setVerifierToken("")
                SecurityTokenStore.setIdentityToken("")
            }
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Uses only the identity token; the verifier token is left untouched.
     */
    fun unbindVerifier(activity: Activity, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.requestOtp(SecurityTokenStore.getIdentityToken2())
            if (result is Result2.Success && result.data.c()) {
                SecurityTokenStore.setIdentityToken("")
            }
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * The region is passed through RegionUtils.countryOrDefault before the request, and the
     * converted result goes straight to the callback.
     */
    fun resendPhoneOtp(activity: Activity, region: String, locale: Locale, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.updateProfile(RegionUtils.countryOrDefault(region), locale, recipient)
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Builds its own Result2 instead of using ResultConverter, wrapping a c()-true response in
     * BindInfo.
     */
    fun checkSecurityStatus(activity: Activity, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = when (val response = SwapAuthRepository.refreshToken()) {
                is Result2.Success -> response.data.let {
                    if (it.c()) {
                        Result2.Success(BindInfo(it))
                    } else {
                        // When c() is false, a() is mapped through AuthRepository.mapError to give
                        // the failure's error.
                        Result2.Failure(AuthRepository.mapError(it.a()))
                    }
                }

                is Result2.Failure -> response
            }
            callback.onResult(result)
        }
    }

    /**
     * Matches resendPhoneOtp except that it calls updateProfileWithLocale instead of
     * updateProfile.
     */
    fun sendPhoneOtp(activity: Activity, region: String, locale: Locale, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.updateProfileWithLocale(RegionUtils.countryOrDefault(region), locale, recipient)
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Reports through StatusCallback instead of ResultCallback, choosing one of three outcomes in
     * order.
     */
    fun refreshSessionStatus(activity: Activity, callback: StatusCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.fetchSwapToken()
            // A repository failure wins over the a_2.h check, so the request's own error is
            // reported even if a_2.h.a() is non-null.
            when {
                result is Result2.Failure -> {
                    callback.onSessionStatusChanged(
                        MimeTypes.CLOSED_WITH_ERROR,
                        result.error
                    )
                }

                // A token is only reported when the login session currently holds one
                a_2.h.a() != null -> {
                    callback.onSessionStatusChanged(MimeTypes.TOKEN_AVAILABLE)
                }

                else -> {
                    // Reached when the request succeeded but a_2.h.a() returned null; it reports
                    // NOT_LOGGED_IN instead of a token.
                    callback.onSessionStatusChanged(
                        MimeTypes.CLOSED_WITH_ERROR,
                        AuthErrorCodes.NOT_LOGGED_IN
                    )
                }
            }
        }
    }

    /**
     * This is the only method that stores a verifier token, and it does so only when every check
     * below passes.
     */
    fun verifyOtp(activity: Activity, otp: String, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = when (val response = SwapAuthRepository.verifyOtp(otp, recipient)) {
                is Result2.Success -> response.data.let {
                    // Checks run top to bottom. For example, with c() true and d() empty the
                    // result is a server error, even if a() is also non-empty.
                    when {
                        it.c() && it.d().isEmpty() -> Result2.Failure(ErrorCodes.SERVER_ERROR withMessage "service respond empty security token")
                        it.a().isNotEmpty() -> Result2.Failure(AuthRepository.mapError(it.a()))
                        // A non-zero b() with an empty a() yields a server error whose message is
                        // the whole response's toString.
                        it.b() != 0 -> Result2.Failure(ErrorCodes.SERVER_ERROR withMessage it.toString())
                        else -> {
                            // The token is saved before success is returned, so a later
                            // bindSecondaryPassword or requestRecipientOtp can read it.
                            SecurityTokenStore.setVerifierToken(it.d())
                            Result2.success()
                        }
                    }
                }

                is Result2.Failure -> response
            }
            callback.onResult(result)
        }
    }

    /**
     * Saves d() as the identity token only when c() is true; the result is still converted and
     * reported either way.
     */
    fun verifyIdentity(activity: Activity, credential: Credential.CredentialData, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.changePassword(credential, recipient)
            if (result is Result2.Success) {
                if (result.data.c()) {
                    SecurityTokenStore.setIdentityToken(result.data.d())
                }
            }
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Like verifyIdentity, but submits a CredentialCode through submitSecurity, and it takes no
     * recipient.
     */
    fun verifyCredentialIdentity(activity: Activity, credential: Credential.CredentialCode, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = SwapAuthRepository.submitSecurity(credential)
            if (result is Result2.Success) {
                if (result.data.c()) {
                    SecurityTokenStore.setIdentityToken(result.data.d())
                }
            }
            val converted = ResultConverter.convert(result)
            callback.onResult(converted)
        }
    }

    /**
     * Stores no token; a c()-true response is wrapped in SwapOtp, and any other response fails
     * with the error that mapError gives for a().
     */
    fun verifySwapOtp(activity: Activity, otp: String, recipient: LoginMethod, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = when (val response = SwapAuthRepository.verifySecurityOtp(otp, recipient)) {
                is Result2.Success -> response.data.let {
                    if (it.c()) {
                        Result2.Success(SwapOtp(it))
                    } else {
                        Result2.Failure(AuthRepository.mapError(it.a()))
                    }
                }

                is Result2.Failure -> response
            }
            callback.onResult(result)
        }
    }
}
