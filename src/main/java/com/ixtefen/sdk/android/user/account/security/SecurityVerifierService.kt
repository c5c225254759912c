/*
 * Wraps the account-security endpoints of AccountSecurityAPI (bind, rebind, unbind, cancel and
 * swap) as suspend calls that return Result, and turns each OTPRecipient and Credential into the
 * nullable form fields the API takes through private extension properties. The two OTP-sending
 * calls go through requestWithIxbeNia, which builds a captcha-capable client for each request. The
 * other calls use oauthRetrofit. Every call sends the app id from MetaDataProvider and passes the
 * response through unwrap. mapError turns server error strings into MSDKError values and tries
 * OTPError first.
 */
package com.ixtefen.sdk.android.user.account.security

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.ixbenia.IxbeNiaApiManager
import com.ixtefen.sdk.android.ixbenia.OnIxbeNiaListener
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.otp.OTPError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.user.account.security.api.AccountSecurityAPI
import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierIdentityResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierOTPResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse
import com.ixtefen.sdk.android.user.account.security.model.AccountSecurityError
import com.ixtefen.sdk.android.user.account.security.model.Credential
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

internal object SecurityVerifierService {

    /**
     * email is non-null only for an EmailOTPRecipient, so mobile and WhatsApp recipients send the
     * email field as null.
     */
    private val OTPRecipient.email: String?
        get() = (this as? OTPRecipient.EmailOTPRecipient)?.value

    /**
     * Mobile and WhatsApp recipients both fill the mobile number field, and only gateway below
     * tells them apart.
     */
    private val OTPRecipient.mobileNum: String?
        get() = when (this) {
            is OTPRecipient.MobileOTPRecipient,
            is OTPRecipient.WhatsappOTPRecipient -> {
                value
            }
            else -> null
        }

    /**
     * Only WhatsApp recipients send a gateway. For example, a MobileOTPRecipient sends its number
     * with gateway null, while a WhatsappOTPRecipient sends the same number with gateway
     * "whatsapp".
     */
    private val OTPRecipient.gateway: String?
        get() = if (this is OTPRecipient.WhatsappOTPRecipient) {
            "whatsapp"
        } else {
            null
        }

    /**
     * An OTP credential sets only otp and a Password credential sets only password, and any other
     * credential sends both as null.
     */
    private val Credential.otp: String?
        get() = (this as? Credential.OTP)?.value

    private val Credential.password: String?
        get() = (this as? Credential.Password)?.value

    /**
     * This is a getter, not a stored value, so every access calls getDefaultClient and create
     * again and yields a plain API with no captcha handling.
     */
    private val oauthRetrofit
        get() = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH).create(AccountSecurityAPI::class.java)

    // Runs the request through a IxbeNia-protected Retrofit; cancelling the captcha cancels the request
    internal suspend fun <R> requestWithIxbeNia(
            block: suspend AccountSecurityAPI.() -> R,
    ): Result<R> {
        // The base client is fetched once here and wrapped inside the child coroutine, so each
        // request gets its own listener bound to its own Job.
        val retrofit = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
        // Any exception from the request, including the cancellation raised by the listener, is
        // thrown inside runCatchingError.
        return runCatchingError {
            coroutineScope {
                // The request runs in its own child Job so the IxbeNia listener has something to
                // cancel. coroutineScope keeps that child from outliving this call.
                val apiRequest = async(MSDKDispatchers.IO) {
                    val ixbeNiaRetrofit =
                            IxbeNiaApiManager.buildIxbeNiaRetrofit(retrofit, object : OnIxbeNiaListener {
                                override fun onCancelled() {
                                    // cancel wraps this message and the USER_CANCELLED cause in a
                                    // CancellationException, so await below throws it and
                                    // USER_CANCELLED can be found as its cause.
                                    this@async.cancel(message = "IxbeNia captcha cancelled", cause = CommonError.USER_CANCELLED)
                                }
                            })
                    // block runs with the captcha-wrapped API as its receiver, which is why
                    // callers write requestBindOTP or requestSwapOTP without a qualifier.
                    ixbeNiaRetrofit.create(AccountSecurityAPI::class.java).block()
                }
                // await rethrows whatever the child failed with, so a cancelled captcha ends this
                // coroutineScope too.
                apiRequest.await()
            }
        }
    }

    /**
     * Sending an OTP goes through IxbeNia, because the server may answer with a captcha.
     * Verification calls use the plain client.
     */
    suspend fun getBindOTP(
            region: String?, locale: Locale, accessToken: String, recipient: OTPRecipient,
    ): Result<LegacyResultCodeResponse> = requestWithIxbeNia {
        // The region is upper-cased with Locale.ROOT so the result does not depend on the device
        // locale. For example, "id" becomes "ID" even under a Turkish default locale, where the
        // default rules would give a dotted capital I.
        requestBindOTP(
                appId = MetaDataProvider.getAppId(),
                locale = LocaleUtils.getLocaleStringForServer(locale),
                accessToken = accessToken,
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
                regionCode = region?.uppercase(Locale.ROOT),
                gateway = recipient.gateway,
        ).unwrap { it }
    }

    /**
     * This uses the same recipient mapping as getBindOTP but sends no region or locale, and the
     * plain client is used, so no captcha can be shown here.
     */
    suspend fun verifyBindOTP(
            accessToken: String,
            otp: String,
            recipient: OTPRecipient,
    ): Result<VerifySecurityVerifierOTPResponse> = runCatchingError {
        oauthRetrofit.verifyBindOTP(
                appId = MetaDataProvider.getAppId(),
                accessToken = accessToken,
                otp = otp,
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
                gateway = recipient.gateway,
        ).unwrap { it }
    }

    /**
     * Unlike verifyBindOTP, no gateway is sent, so a WhatsApp recipient reaches the server only as
     * its mobile number.
     */
    suspend fun createBindRequest(
            accessToken: String,
            recipient: OTPRecipient,
            verifierToken: String,
            secondaryPassword: String,
    ): Result<LegacyResultCodeResponse> = runCatchingError {
        oauthRetrofit.createBindRequest(
                appId = MetaDataProvider.getAppId(),
                accessToken = accessToken,
                verifierToken = verifierToken,
                spw = secondaryPassword,
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
        ).unwrap { it }
    }

    /**
     * Only the app id and access token are sent.
     */
    suspend fun getBindInfo(
            accessToken: String,
    ): Result<GetSecurityVerifierBindInfoResponse> = runCatchingError {
        oauthRetrofit.getBindInfo(appId = MetaDataProvider.getAppId(), accessToken = accessToken)
                .unwrap { it }
    }

    /**
     * recipient may be null, as with a password check. Then the mobile number, email and gateway
     * are all sent as null, and only the credential field identifies the user.
     */
    suspend fun verifyIdentity(
            accessToken: String,
            credential: Credential,
            recipient: OTPRecipient?,
    ): Result<VerifySecurityVerifierIdentityResponse> = runCatchingError {
        oauthRetrofit.verifyBindingIdentity(
                appId = MetaDataProvider.getAppId(),
                accessToken = accessToken,
                otp = credential.otp,
                password = credential.password,
                mobileNumber = recipient?.mobileNum,
                email = recipient?.email,
                gateway = recipient?.gateway,
        ).unwrap { it }
    }

    /**
     * Both identityToken and verifierToken are required here, and, as in createBindRequest, no
     * gateway is sent for the recipient.
     */
    suspend fun createRebindRequest(
            accessToken: String,
            identityToken: String,
            verifierToken: String,
            recipient: OTPRecipient,
    ): Result<LegacyResultCodeResponse> = runCatchingError {
        oauthRetrofit.createRebindRequest(
                appId = MetaDataProvider.getAppId(),
                accessToken = accessToken,
                identityToken = identityToken,
                verifierToken = verifierToken,
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
        ).unwrap { it }
    }

    /**
     * Unbinding needs only the identity token, with no recipient or verifier token.
     */
    suspend fun createUnbindRequest(
            accessToken: String,
            identityToken: String,
    ): Result<LegacyResultCodeResponse> = runCatchingError {
        oauthRetrofit.createUnbindRequest(
                appId = MetaDataProvider.getAppId(),
                accessToken = accessToken,
                identityToken = identityToken,
        ).unwrap { it }
    }

    /**
     * The pending request is identified only by the access token and app id.
     */
    suspend fun cancelRequest(accessToken: String): Result<LegacyResultCodeResponse> =
            runCatchingError {
                oauthRetrofit.cancelRequest(
                        appId = MetaDataProvider.getAppId(),
                        accessToken = accessToken
                ).unwrap { it }
            }

    /**
     * This needs no access token, unlike getBindOTP. Like getBindOTP, it is routed through
     * IxbeNia.
     */
    suspend fun getSwapBindingOTP(
            region: String?,
            locale: Locale,
            recipient: OTPRecipient,
    ): Result<LegacyResultCodeResponse> = requestWithIxbeNia {
        // No access token is sent, so this OTP is keyed only on the recipient, region and locale.
        // The region gets the same Locale.ROOT upper-casing as in getBindOTP.
        requestSwapOTP(regionCode = region?.uppercase(Locale.ROOT),
                locale = LocaleUtils.getLocaleStringForServer(locale),
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
                gateway = recipient.gateway,
                appId = MetaDataProvider.getAppId()).unwrap { it }
    }

    /**
     * Like getSwapBindingOTP, this sends no access token, and it uses the plain client rather than
     * the captcha-wrapped one.
     */
    suspend fun verifySwapOTP(
            otp: String, recipient: OTPRecipient,
    ): Result<VerifySecurityVerifierSwapOTPResponse> = runCatchingError {
        oauthRetrofit.verifySwapOTP(otp = otp,
                mobileNumber = recipient.mobileNum,
                email = recipient.email,
                gateway = recipient.gateway,
                appId = MetaDataProvider.getAppId()).unwrap { it }
    }

    suspend fun exchangeSwapToken(
            openId: String, accessToken: String,
    ): Result<AuthTokenResponse> = runCatchingError(
            false
    ) {
        // The arguments are passed by position, so their order must match the exchangeSwapToken
        // parameters: app id, openId, then accessToken.
        oauthRetrofit.exchangeSwapToken(MetaDataProvider.getAppId(),
                openId,
                accessToken).unwrap { it }
    }

    fun mapError(error: String): MSDKError {
        // OTPError.mapError is tried first, so any string it recognises never reaches the branches
        // below. The mobile and email variants each collapse into one error, and an unknown string
        // such as "error_foo" becomes SERVER_ERROR with "error_foo" attached through
        // withCauseMessage.
        return OTPError.mapError(error) ?: when (error) {
            "error_no_binding_found" -> AccountSecurityError.BINDING_INFO_NOT_FOUND
            "error_ongoing_request" -> AccountSecurityError.ONGOING_REQUEST_EXISTS
            "error_binded" -> AccountSecurityError.USER_BOUND
            "error_login_fail_limit" -> AccountSecurityError.ERROR_LOGIN_FAIL_LIMIT
            "error_unmatched_password" -> AccountSecurityError.UNMATCHED_PASSWORD
            "error_account_not_swapped" -> AccountSecurityError.ACCOUNT_SECURITY_NOT_SWAPPED
            "error_create_request" -> AccountSecurityError.CREATE_REQUEST_FAILED
            "error_identity_token" -> AccountSecurityError.INVALID_IDENTITY_TOKEN
            "error_verifier_token" -> AccountSecurityError.INVALID_VERIFIER_TOKEN
            "error_unmatched_mobile", "error_unmatched_email" -> AccountSecurityError.UNMATCHED_MOBILE_OR_EMAIL
            "error_mobile_used", "error_email_used" -> AccountSecurityError.MOBILE_OR_EMAIL_USED
            "error_delete_request" -> AccountSecurityError.DELETE_REQUEST_FAILED
            "error_unsupported_platform" -> CommonError.UNSUPPORTED_OPERATION
            "error_params" -> CommonError.INVALID_PARAMETERS
            else -> CommonError.SERVER_ERROR.withCauseMessage(error)
        }
    }
}
