/*
 * Exchanges a VK access token for an OAuth token with a form-encoded POST to the OAuth host.
 * Callers use the companion function. It builds the service and sends the app id as client id. It
 * then turns the response, or any thrown error, into a Result.
 */
package com.ixtefen.sdk.android.login.vk.api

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

interface VKLoginApi {

    @FormUrlEncoded
    @POST(value = "/oauth/token/vk/exchange/v2")
    suspend fun exchangeVKToken(
        @Field("vk_access_token") userToken: String,
        @Field("client_id") clientId: String = MetaDataProvider.getAppId(),
        @Field("create_grant") grant: Boolean,
        @Field("login_scenario") scenario: String
    ): Response<AuthTokenResponse>

    companion object {

        // This is a getter, so every access asks the factory for the OAuth Retrofit and calls
        // create again.
        private val retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(VKLoginApi::class.java)

        suspend fun exchangeVKToken(
            userToken: String,
            grant: Boolean,
            scenario: String
        ): Result<AuthTokenResponse> = runCatchingError {
            retrofit.exchangeVKToken(
                userToken = userToken,
                grant = grant,
                scenario = scenario
            ).unwrap()
        }
    }

}
