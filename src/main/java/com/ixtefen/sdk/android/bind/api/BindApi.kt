/*
 * Declares the Retrofit endpoints that bind a guest account, bind a second platform account and
 * read platform binding info. A companion helper wraps each endpoint. Each helper builds a service
 * for the OAUTH host, calls the suspend endpoint, unwraps the response body and runs inside
 * runCatchingError, so callers receive a Result rather than a raw Response. The helpers are
 * independent of each other and need no call order.
 */
package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.model.BindPlatformInfoResponse
import com.ixtefen.sdk.android.bind.model.BindResponse
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface BindApi {

    @POST("/game/guest/bind")
    @FormUrlEncoded
    suspend fun bindGuest(
        @Field("access_token") accessToken: String,
        @Field("guest_access_token") guestAccessToken: String,
    ): Response<BindResponse>

    /**
     * appId has a default read from MetaDataProvider when the call is made, so the companion
     * helper passes only the two tokens, by name.
     */
    @POST("/bind/app/platform/create")
    @FormUrlEncoded
    suspend fun bindPlatform(
        @Field("app_id") appId: Int = MetaDataProvider.getAppIdInt(),
        @Field("access_token") primaryAccessToken: String,
        @Field("secondary_access_token") secondaryAccessToken: String,
    ): Response<BindResponse>

    @GET("/bind/app/platform/info/get")
    suspend fun getPlatformBindingInfo(@Query("access_token") accessToken: String): Response<BindPlatformInfoResponse>

    companion object {
        // Each helper call creates a new service instance from the factory, and nothing here
        // caches it.
        internal fun getRetrofit(): BindApi = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(BindApi::class.java)

        // Returns a one-element list holding the guest bind path and no other route.
        fun securityApis() = listOf(BIND_GUEST)

        // The token roles follow the form fields: accessToken is sent as access_token and
        // guestAccessToken as guest_access_token.
        suspend fun bindGuest(accessToken: String, guestAccessToken: String): Result<BindResponse> = runCatchingError {
            getRetrofit().bindGuest(accessToken, guestAccessToken).unwrap { it }
        }

        suspend fun getPlatformBindingInfo(accessToken: String): Result<BindPlatformInfoResponse> = runCatchingError {
            getRetrofit().getPlatformBindingInfo(accessToken).unwrap { it }
        }

        suspend fun bindPlatform(primaryAccessToken: String, secondaryAccessToken: String): Result<BindResponse> =
            runCatchingError {
                getRetrofit().bindPlatform(
                    primaryAccessToken = primaryAccessToken,
                    secondaryAccessToken = secondaryAccessToken
                ).unwrap { it }
            }

        // Holds the same string as the route on bindGuest, so the two must change together.
        private const val BIND_GUEST = "/game/guest/bind"
    }
}
