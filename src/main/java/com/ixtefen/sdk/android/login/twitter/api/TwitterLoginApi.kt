/*
 * Exchanges a Twitter access token and secret for the SDK's AuthTokenResponse with a form-encoded
 * POST to the OAuth host. The companion builds a Retrofit proxy, sends the request, and wraps the
 * call in runCatchingError with unwrap so that callers get a Result.
 */
package com.ixtefen.sdk.android.login.twitter.api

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

internal interface TwitterLoginApi {
    @FormUrlEncoded
    @POST("/oauth/token/twitter/exchange")
    suspend fun exchangeTwitterToken(
        @Field("twitter_access_token") userToken: String,
        @Field("token_secret") tokenSecret: String,
        @Field("client_id") clientId: String = MetaDataProvider.getAppId(),
        @Field("create_grant") grant: Boolean,
        @Field("login_scenario") scenario: String
    ): Response<AuthTokenResponse>

    companion object {
        private fun getRetrofit(): TwitterLoginApi {
            return RetrofitFactory.getRetrofit(ApiHostType.OAUTH)
                .create(TwitterLoginApi::class.java)
        }

        // The token secret comes last here but goes second to the Retrofit method.
        suspend fun exchangeTwitterToken(
            userToken: String,
            grant: Boolean,
            scenario: String,
            tokenSecret: String
        ): Result<AuthTokenResponse> = runCatchingError {
            // A new proxy is created on each call rather than cached.
            val api = getRetrofit()

            // The client ID is left out so that its default, MetaDataProvider.getAppId(), is sent.
            // Because that default sits between positional fields, grant and scenario must be
            // passed by name.
            api.exchangeTwitterToken(
                userToken,
                tokenSecret,
                grant = grant,
                scenario = scenario
            )
                .unwrap { it }
        }
    }
}
