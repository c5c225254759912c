/*
 * Wraps the OAuth AuthApi endpoints as suspend calls for binding, registration, code checks,
 * password reset, logout, SMS, sign-in and unbinding. Each plain call gets a fresh AuthApi from
 * createAuthApi, reads the device id and splits LoginMethod or Credential values into separate
 * nullable phone, email, token, secret and platform arguments. It then passes the response to
 * parseBody inside runCatchingSuspend. The two sign-in calls run through withCaptcha instead, and
 * mapError turns server error strings into MsdkError values. The object holds no state between
 * calls.
 */
package account.security

import oauth.AuthApi
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.device.LocaleUtils
import app.net.helpers.parseBody
import app.net.helpers.withMessage
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import auth.errors.Credential
import auth.errors.ErrorCodes
import auth.errors.LoginMethod
import errors.ErrorMapper
import ixbenia.IxbeNiaListener
import ixbenia.IxbeNiaSetup
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import msdk.ErrorCodes as MsdkErrorCodes
import msdk.MsdkError
import concurrency.IoDispatchers
import java.util.Locale

object AuthRepository {

    /**
     * The result is never stored, so every request asks HttpClientFactory for the OAUTH client
     * again.
     */
    private fun createAuthApi(): AuthApi =
        HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
            .create(AuthApi::class.java)

    /**
     * PhoneRecipient and SecureRecipient both fill the phone argument. Any other method, null
     * included, yields null.
     */
    private fun phoneFrom(method: LoginMethod?): String? = when (method) {
        is LoginMethod.PhoneRecipient -> method.value()
        is LoginMethod.SecureRecipient -> method.value()
        else -> null
    }

    private fun emailFrom(method: LoginMethod?): String? =
        (method as? LoginMethod.EmailRecipient)?.value()

    /**
     * tokenFrom and secretFrom split one Credential across two arguments. A CredentialData fills
     * only the token slot and a CredentialCode fills only the secret slot; the other slot gets
     * null.
     */
    private fun tokenFrom(credential: Credential?): String? =
        (credential as? Credential.CredentialData)?.value()

    private fun secretFrom(credential: Credential?): String? =
        (credential as? Credential.CredentialCode)?.value()

    /**
     * SecureRecipient is the only method that sends a platform value. Because phoneFrom also
     * accepts it, such a request carries both a phone and a platform.
     */
    private fun platformFrom(method: LoginMethod?): String? =
        if (method is LoginMethod.SecureRecipient) "whatsapp" else null

    /**
     * Unlike loginWithToken, the credential arrives here as a raw string, and its type is passed
     * alongside it.
     */
    suspend fun bindAccount(
        identityToken: String?,
        method: LoginMethod?,
        credential: String?,
        credentialType: String?
    ) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()
        api.bindAccount(
            deviceId,
            identityToken,
            credential,
            credentialType,
            phoneFrom(method),
            emailFrom(method),
        ).parseBody({ it }, null)
    }

    suspend fun registerAccount(
        credentialType: String?,
        credential: String?,
        verificationToken: String?,
        method: LoginMethod?
    ) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()
        api.registerAccount(
            deviceId,
            credentialType,
            credential,
            verificationToken,
            phoneFrom(method),
            emailFrom(method),
        ).parseBody({ it }, null)
    }

    suspend fun verifyCode(verificationToken: String?, verificationCode: String?) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()
        api.verifyCode(deviceId, verificationToken, verificationCode).parseBody({ it }, null)
    }

    /**
     * This is the only call that passes an argument to runCatchingSuspend; every other call uses
     * its default.
     */
    suspend fun requestPasswordReset(identityToken: String?, credentialType: String?) = runCatchingSuspend(false) {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()
        api.requestPasswordReset(deviceId, identityToken, credentialType).parseBody({ it }, null)
    }

    suspend fun logout(savedAccessToken: String?) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId: String = BuildInfo.deviceId()
        api.logout(deviceId, savedAccessToken).parseBody({ it }, null)
    }

    suspend fun requestSms(identityToken: String?) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId: String = BuildInfo.deviceId()
        api.requestSms(deviceId, identityToken).parseBody({ it }, null)
    }

    /**
     * Builds a separate client with the IxbeNia interceptor, so only requests made through the
     * block's AuthApi can raise a captcha. The other calls use a plain client from
     * createAuthApi().
     */
    suspend fun <T> withCaptcha(
        block: suspend (AuthApi) -> T,
    ) = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH).let { client ->
        runCatchingSuspend {
            // The async coroutine is a child of this scope, so the listener's cancel stops only
            // the request. await then rethrows that cancellation out of coroutineScope into
            // runCatchingSuspend.
            coroutineScope {
                // The interceptor setup and the block run on the IO dispatcher. The result is
                // awaited at once, so the caller suspends until the request finishes or is
                // cancelled.
                async(IoDispatchers.io()) {
                    val api = IxbeNiaSetup.installInterceptor(
                        client,
                        object : IxbeNiaListener {
                            // this@async targets the request coroutine, not the listener object.
                            // The cancellation carries USER_CANCELED as its cause.
                            override fun onCancel() {
                                this@async.cancel("IxbeNia captcha cancelled", MsdkErrorCodes.USER_CANCELED)
                            }
                            // The start, error and success callbacks only delegate to the
                            // interface defaults, so cancel is the only event that changes control
                            // flow here.
                            override fun onStart() = super.onStart()
                            override fun onError(code: Int, errorMsg: String?) {
                                super.onError(code, errorMsg)
                            }
                            override fun onSuccess() = super.onSuccess()
                        }
                    ).create(AuthApi::class.java)

                    block(api)
                }.await()
            }
        }
    }


    /**
     * identityToken is upper-cased before sending, so "ab12" goes out as "AB12" and null stays
     * null. The Locale is reduced to a language code by LocaleUtils.
     */
    suspend fun signInWithCaptcha(
        identityToken: String?,
        clientVersion: Locale?,
        captchaResponse: String?,
        method: LoginMethod?
    ) = withCaptcha { redirectApi ->
        redirectApi.signIn(
            BuildInfo.deviceId(),
            LocaleUtils.toLanguageCode(clientVersion),
            captchaResponse,
            phoneFrom(method),
            emailFrom(method),
            identityToken?.uppercase(),
            platformFrom(method),
        ).parseBody({ it }, null)
    }

    /**
     * The arguments are positional and the order differs from signIn, so they must follow
     * AuthApi.signInWithLocale exactly. Swapping two String? values would still compile.
     */
    suspend fun signInWithLocale(
        scopes: String?,
        clientVersion: Locale?,
        method: LoginMethod?
    ) = withCaptcha { redirectApi ->
        redirectApi.signInWithLocale(
            scopes?.uppercase(),
            phoneFrom(method),
            emailFrom(method),
            platformFrom(method),
            BuildInfo.deviceId(),
            LocaleUtils.toLanguageCode(clientVersion),
        ).parseBody({ it }, null)
    }

    /**
     * The shared ErrorMapper is consulted first, so a string it knows never reaches the local
     * table. Matching is exact and case-sensitive. Some strings share a code: "error_mobile_used"
     * and "error_email_used" give the same code, as do "error_unmatched_email" and
     * "error_unmatched_mobile". An unknown string such as "error_x" becomes SERVER_ERROR carrying
     * "error_x" as its message.
     */
    fun mapError(error: String) : MsdkError {
        val commonMapped = ErrorMapper.findKnownError(error)
        if (commonMapped != null) {
            return commonMapped
        }

        return when (error) {
            "error_params" -> MsdkErrorCodes.INVALID_PARAMETER
            "error_ongoing_request" -> ErrorCodes.ERROR_BIND_REQUEST_ONGOING

            "error_account_not_swapped" -> ErrorCodes.ERROR_ACCOUNT_NOT_SWAPPED
            "error_delete_request" -> ErrorCodes.ERROR_REQUEST_DELETE_FAILED
            "error_unmatched_email" -> ErrorCodes.ERROR_ACCOUNT_MISMATCH
            "error_login_fail_limit" -> ErrorCodes.ERROR_TOO_MANY_PASSWORD_ATTEMPTS
            "error_binded" -> ErrorCodes.ERROR_ALREADY_BOUND
            "error_mobile_used" -> ErrorCodes.ERROR_MOBILE_OR_EMAIL_IN_USE
            "error_email_used" -> ErrorCodes.ERROR_MOBILE_OR_EMAIL_IN_USE
            "error_email_blacklisted" -> ErrorCodes.ERROR_EMAIL_BLACKLISTED

            "error_unmatched_password" -> ErrorCodes.ERROR_PASSWORD_MISMATCH
            "error_unsupported_platform" -> MsdkErrorCodes.UNSUPPORTED_OPERATION
            "error_create_request" -> ErrorCodes.ERROR_REQUEST_CREATE_FAILED
            "error_verifier_token" -> ErrorCodes.ERROR_INVALID_VERIFIER_TOKEN
            "error_identity_token" -> ErrorCodes.ERROR_INVALID_IDENTITY_TOKEN
            "error_no_binding_found" -> ErrorCodes.ERROR_NO_BINDING_INFO
            "error_unmatched_mobile" -> ErrorCodes.ERROR_ACCOUNT_MISMATCH

            else -> MsdkErrorCodes.SERVER_ERROR.withMessage(error)
        }
    }

    /**
     * Compared with bindAccount, no credential type is sent, but the platform from the login
     * method is.
     */
    suspend fun bindWithToken(
        identityToken: String?,
        credential: String?,
        method: LoginMethod?
    ) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()
        api.bindWithToken(
            deviceId,
            identityToken,
            credential,
            phoneFrom(method),
            emailFrom(method),
            platformFrom(method)
        ).parseBody({ it }, null)
    }

    /**
     * The explicit email is sent in addition to emailFrom(method), so an EmailRecipient request
     * can carry two email values.
     */
    suspend fun loginWithToken(
        email: String?,
        credential: Credential?,
        method: LoginMethod?
    ) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId = BuildInfo.deviceId()

        api.loginWithToken(
            deviceId,
            email,
            tokenFrom(credential),
            secretFrom(credential),
            phoneFrom(method),
            emailFrom(method),
            platformFrom(method)
        ).parseBody({ it }, null)
    }

    /**
     * Here deviceId goes last, while most other calls send it first. The order must match
     * AuthApi.unbindAccount, because misplaced String? arguments would not fail to compile.
     */
    suspend fun unbindAccount(
        savedAccessToken: String?,
        method: LoginMethod?
    ) = runCatchingSuspend {
        val api = createAuthApi()
        val deviceId: String = BuildInfo.deviceId()
        api.unbindAccount(
            savedAccessToken,
            phoneFrom(method),
            emailFrom(method),
            platformFrom(method),
            deviceId
        ).parseBody({ it }, null)
    }

}
