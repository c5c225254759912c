/*
 * Declares the Retrofit endpoints behind the parental-control mobile-number flow (send an SMS
 * code, verify it, bind, unbind and read the bound number's info) and wraps each in a companion
 * function that returns a Result through runCatchingError. Every companion call applies unwrap to
 * the Retrofit Response inside that wrapper. Sending the code goes through requestWithIxbeNia. The
 * other calls use a service created from the OAUTH client on each access.
 */
package com.ixtefen.sdk.android.user.parentalcontrol.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.ixbenia.IxbeNiaApiManager
import com.ixtefen.sdk.android.ixbenia.OnIxbeNiaListener
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface ParentalControlAPI {
    @FormUrlEncoded
    @POST("/game/send_sms_otp")
    suspend fun getOTP(
        @Field("access_token") accessToken : String,
        @Field("mobile_no") mobileNum : String,
        @Field("region") region: String,
    ): Response<LegacyResultCodeResponse>

    @GET("/game/get_mobile_info")
    suspend fun  retrieveMobileNumInfo(@Query("access_token") accessToken : String): Response<MobileNumInfoResponse>

    @FormUrlEncoded
    @POST("/game/unbind_mobile_no")
    suspend fun unBindMobileNum(
        @Field("access_token")  accessToken : String,
        @Field("mobile_no") mobileNum : String,
        @Field("sms_otp")  smsOTP : String
    ): Response<LegacyResultCodeResponse>

    /**
     * Posts to bind_mobile_no despite the update name. It takes the same three fields as unbind
     * and verify.
     */
    @FormUrlEncoded
    @POST("/game/bind_mobile_no")
    suspend fun updateMobileNum(
        @Field("access_token")  accessToken : String,
        @Field("mobile_no") mobileNum : String,
        @Field("sms_otp")  smsOTP : String
    ): Response<LegacyResultCodeResponse>

    @FormUrlEncoded
    @POST("/game/verify_sms_otp")
    suspend fun verifyOTP(
        @Field("access_token")  accessToken : String,
        @Field("mobile_no") mobileNum : String,
        @Field("sms_otp")  smsOTP : String
    ): Response<LegacyResultCodeResponse>

    companion object {

        // A getter with no backing field, so every access calls getDefaultClient and create again.
        // Nothing is cached between calls.
        private val oauthRetrofit: ParentalControlAPI
            get() {
                val retrofit = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
                return retrofit.create(ParentalControlAPI::class.java)
            }

        // Runs the call through a IxbeNia-protected Retrofit; cancelling the captcha cancels the request.
        internal suspend fun <R> requestWithIxbeNia(
            block: suspend ParentalControlAPI.() -> R,
        ): Result<R> {
            // Fetched outside runCatchingError, so an exception thrown here reaches the caller
            // instead of becoming a Result.
            val retrofit = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
            return runCatchingError {
                coroutineScope {
                    // The request runs in its own async child so the listener can cancel just that
                    // coroutine, with USER_CANCELLED as the cause. The following await then throws
                    // that cancellation.
                    async(MSDKDispatchers.IO) {
                        val listener = object : OnIxbeNiaListener {
                            override fun onCancelled() {
                                this@async.cancel("IxbeNia captcha cancelled", CommonError.USER_CANCELLED)
                            }
                        }
                        // The block runs against a service built from the IxbeNia-wrapped client
                        // rather than from oauthRetrofit.
                        IxbeNiaApiManager.buildIxbeNiaRetrofit(retrofit, listener)
                            .create(ParentalControlAPI::class.java)
                            .block()
                    }.await()
                }
            }
        }

        suspend fun getOTPAsync(
            accessToken: String,
            region: String,
            mobileNum: String,
        ): Result<LegacyResultCodeResponse> = requestWithIxbeNia {
            // Arguments are passed by position in the interface's order. For example,
            // getOTPAsync("t", "r", "m") sends mobile_no=m and region=r, even though the caller
            // supplies region first.
            getOTP(accessToken, mobileNum, region).unwrap()
        }

        // Only OTP sending goes through IxbeNia. This call and the ones below use the plain OAUTH
        // Retrofit.
        suspend fun verifyOTP(
            accessToken: String,
            mobileNum: String,
            otpCode: String,
        ): Result<LegacyResultCodeResponse> = runCatchingError {
            oauthRetrofit.verifyOTP(accessToken, mobileNum, otpCode).unwrap()
        }

        // Reaches the bind_mobile_no endpoint through updateMobileNum and uses the same code
        // parameter as verifyOTP.
        suspend fun bindOrUpdateMobileNum(
            accessToken: String,
            mobileNum: String,
            otpCode: String,
        ): Result<LegacyResultCodeResponse> = runCatchingError {
            oauthRetrofit.updateMobileNum(accessToken, mobileNum, otpCode).unwrap()
        }

        suspend fun unBindMobileNum(
            accessToken: String,
            mobileNum: String,
            otpCode: String
        ): Result<LegacyResultCodeResponse> = runCatchingError {
            oauthRetrofit.unBindMobileNum(accessToken, mobileNum, otpCode).unwrap()
        }


        // Needs only the token, which travels as a query parameter of a GET request rather than in
        // a form body.
        suspend fun retrieveMobileNumInfo(accessToken: String): Result<MobileNumInfoResponse> =
            runCatchingError {
                oauthRetrofit.retrieveMobileNumInfo(accessToken).unwrap()
            }
    }
}
