/*
 * Posts a form-encoded request for a recommended server and returns the reply as the SDK's Result
 * type. The companion builds a client from RetrofitFactory's sort-signature retrofit for the
 * common host. It fills platform, uid, access token, locale and open id from an AuthToken. The app
 * id, client type and channel source come from the interface's default values, two of them read
 * from MetaDataProvider.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.RecommendedServerResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.util.Locale
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface ServerRecommendationApi {

    @FormUrlEncoded
    @POST("/api/msdk/v2/info/server/recommendation")
    suspend fun getRecommendedServer(
        @Field("platform") platform: String,
        @Field("uid") uid: String,
        @Field("access_token") accessToken: String,
        @Field("locale") locale: String,
        @Field("open_id") openId: String,
        @Field("app_id") appId: String = MetaDataProvider.getAppId(),
        @Field("client_type") clientType: String = "2",
        @Field("source") source: String = MetaDataProvider.getChannelSource().toString()
    ): Response<RecommendedServerResponse>

    companion object {

        // Calls create on each use, so every request goes through a new proxy object.
        fun getCommonRetrofit(): ServerRecommendationApi {
            return RetrofitFactory.getSortSignatureRetrofit(ApiHostType.COMMON)
                .create(ServerRecommendationApi::class.java)
        }

        suspend fun getRecommendedServer(
            token: AuthToken,
            uid: String,
            locale: Locale
        ): Result<RecommendedServerResponse> {
            return runCatchingError(false) {
                // A null open id is sent as an empty field rather than left out, and
                // Locale.toString yields values such as en_US; any exception thrown inside this
                // block is left for runCatchingError to turn into the returned Result.
                getCommonRetrofit().getRecommendedServer(
                    platform = token.loginPlatform.toString(),
                    uid = uid,
                    accessToken = token.accessToken,
                    locale = locale.toString(),
                    openId = token.openId.orEmpty()
                ).unwrap()
            }
        }
    }
}
