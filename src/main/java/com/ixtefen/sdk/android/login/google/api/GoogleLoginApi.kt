/*
 * Exchanges a Google token for an OAuth token response through a form-encoded POST. Callers go
 * through the companion function, which supplies only the token, grant flag and scenario, leaving
 * source, client id and client secret to their MetaDataProvider defaults. The response is passed
 * through unwrap inside runCatchingError and returned as a Result.
 */
package com.ixtefen.sdk.android.login.google.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GoogleLoginApi {

    @FormUrlEncoded
    @POST("/oauth/token/google/exchange")
    suspend fun exchangeGoogleToken(
        @Field("google_access_token") userToken: String,
        @Field("source") source: Int = MetaDataProvider.getChannelSource(),
        @Field("client_id") clientId: String = MetaDataProvider.getAppId(),
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(false),
        @Field("create_grant") grant: Boolean,
        @Field("login_scenario") scenario: String,
    ): Response<AuthTokenResponse>

    companion object {
        // A getter, not a stored value, so each call creates a fresh service from the OAUTH-host
        // Retrofit.
        private val retrofit: GoogleLoginApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(GoogleLoginApi::class.java)

        suspend fun exchangeGoogleToken(
            userToken: String,
            grant: Boolean,
            scenario: String,
        ): Result<AuthTokenResponse> {
            return runCatchingError {
                // Named arguments are needed because the defaulted fields sit between userToken
                // and grant.
                retrofit.exchangeGoogleToken(
                    userToken = userToken,
                    grant = grant,
                    scenario = scenario,
                )
                    .unwrap()
            }
        }
    }
}
