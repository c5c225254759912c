/*
 * Declares the Retrofit endpoints for account security. A swap flow sends and checks an OTP and
 * then exchanges a session. A bind flow reads bind info, sends and checks OTPs, verifies identity,
 * and creates, rebinds, unbinds or cancels requests. Every call is a suspend function returning
 * Response, so HTTP error statuses come back inside the Response for the caller to check instead
 * of being thrown, while network failures still throw. Every bind call carries app_id and
 * access_token, and the two swap calls before the exchange carry no access token.
 */
package com.ixtefen.sdk.android.user.account.security.api

import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierIdentityResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierOTPResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountSecurityAPI {

    /**
     * First swap step. Unlike the bind calls, it sends no access token. A null mobile_no or email
     * is left out of the form.
     */
    @POST("/game/account_security/swap:send_otp")
    @FormUrlEncoded
    suspend fun requestSwapOTP(
        @Field("region") regionCode: String?,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
        @Field("gateway") gateway: String?,
        @Field("app_id") appId: String,
        @Field("locale") locale: String,
    ): Response<LegacyResultCodeResponse>

    /**
     * Sends the OTP with the mobile_no or email and gateway, and null ones are omitted from the
     * form. The response supplies the token and openId fields that SwapTokenInfo reads.
     */
    @POST("/game/account_security/swap:verify_otp")
    @FormUrlEncoded
    suspend fun verifySwapOTP(
        @Field("otp") otp: String,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
        @Field("gateway") gateway: String?,
        @Field("app_id") appId: String,
    ): Response<VerifySecurityVerifierSwapOTPResponse>

    /**
     * Takes open_id and access_token as form fields and returns an AuthTokenResponse rather than a
     * result code.
     */
    @POST("/game/account_security/swap:exchange_session")
    @FormUrlEncoded
    suspend fun exchangeSwapToken(
        @Field("app_id") appId: String,
        @Field("open_id") openId: String,
        @Field("access_token") accessToken: String,
    ): Response<AuthTokenResponse>

    /**
     * The only GET here, so app_id and access_token travel in the URL query string instead of a
     * form body. Both are non-null, so neither is dropped.
     */
    @GET("/game/account_security/bind:get_bind_info")
    suspend fun getBindInfo(
        @Query("app_id") appId: String,
        @Query("access_token") accessToken: String,
    ): Response<GetSecurityVerifierBindInfoResponse>

    /**
     * Bind counterpart of requestSwapOTP with access_token added. The four nullable fields are
     * left out of the form when null.
     */
    @POST("/game/account_security/bind:send_otp")
    @FormUrlEncoded
    suspend fun requestBindOTP(
        @Field("app_id") appId: String,
        @Field("locale") locale: String,
        @Field("access_token") accessToken: String,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
        @Field("region") regionCode: String?,
        @Field("gateway") gateway: String?,
    ): Response<LegacyResultCodeResponse>

    @POST("/game/account_security/bind:verify_otp")
    @FormUrlEncoded
    suspend fun verifyBindOTP(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
        @Field("otp") otp: String,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
        @Field("gateway") gateway: String?,
    ): Response<VerifySecurityVerifierOTPResponse>

    /**
     * otp and secondary_password are both nullable, so one call can carry either an OTP or a
     * secondary password. A null value is not written to the form.
     */
    @POST("/game/account_security/bind:verify_identity")
    @FormUrlEncoded
    suspend fun verifyBindingIdentity(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
        @Field("otp") otp: String?,
        @Field("secondary_password") password: String?,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
        @Field("gateway") gateway: String?,
    ): Response<VerifySecurityVerifierIdentityResponse>

    /**
     * Unlike rebind, this needs a non-null secondary_password and a verifier_token but no
     * identity_token.
     */
    @POST("/game/account_security/bind:create_bind_request")
    @FormUrlEncoded
    suspend fun createBindRequest(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
        @Field("verifier_token") verifierToken: String,
        @Field("secondary_password") spw: String,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
    ): Response<LegacyResultCodeResponse>

    /**
     * Needs both identity_token and verifier_token, while mobile_no and email are optional and
     * dropped when null.
     */
    @POST("/game/account_security/bind:create_rebind_request")
    @FormUrlEncoded
    suspend fun createRebindRequest(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
        @Field("identity_token") identityToken: String,
        @Field("verifier_token") verifierToken: String,
        @Field("mobile_no") mobileNumber: String?,
        @Field("email") email: String?,
    ): Response<LegacyResultCodeResponse>

    /**
     * Sends only identity_token beside app_id and access_token, with no mobile number or email.
     */
    @POST("/game/account_security/bind:create_unbind_request")
    @FormUrlEncoded
    suspend fun createUnbindRequest(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
        @Field("identity_token") identityToken: String,
    ): Response<LegacyResultCodeResponse>

    /**
     * Takes no request identifier, only the app id and access token.
     */
    @POST("/game/account_security/bind:cancel_request")
    @FormUrlEncoded
    suspend fun cancelRequest(
        @Field("app_id") appId: String,
        @Field("access_token") accessToken: String,
    ): Response<LegacyResultCodeResponse>
}
