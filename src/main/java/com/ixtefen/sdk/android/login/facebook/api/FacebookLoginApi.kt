/*
 * Declares the Retrofit call that swaps a Facebook access token for this SDK's OAuth token, sent
 * as a form-encoded POST. The companion object is the entry point. It builds the service from the
 * OAUTH-host Retrofit, fills in only the token, grant flag and scenario, and returns a Result
 * instead of a raw Response.
 */
package com.ixtefen.sdk.android.login.facebook.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.runCatchingError
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface FacebookLoginApi {

    /**
     * Default arguments are evaluated on every call, so grant type, redirect URI, source, client
     * id and client secret are read again from LoginConstants and MetaDataProvider each time.
     */
    @FormUrlEncoded
    @POST("/oauth/token/facebook/exchange")
    suspend fun exchangeFacebookToken(
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("facebook_access_token") userToken: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = MetaDataProvider.getChannelSource(),
        @Field("client_id") clientId: String = MetaDataProvider.getAppId(),
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(false),
        @Field("create_grant") grant: Boolean,
        @Field("login_scenario") scenario: String
    ): Response<AuthTokenResponse>

    companion object {
        // A service proxy is created from RetrofitFactory's OAUTH Retrofit on each exchange.
        private fun getRetrofit(): FacebookLoginApi {
            return RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(
                FacebookLoginApi::class.java
            )
        }

        suspend fun exchangeFacebookToken(
            userToken: String,
            grant: Boolean,
            scenario: String
        ): Result<AuthTokenResponse> {
            // Both the network call and unwrap run inside runCatchingError, and
            // FacebookTokenHandler checks the Result it produces for Failure.
            return runCatchingError {
                getRetrofit().exchangeFacebookToken(
                    userToken = userToken,
                    grant = grant,
                    scenario = scenario
                ).unwrap()
            }
        }
    }
}
