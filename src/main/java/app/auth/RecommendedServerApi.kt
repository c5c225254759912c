/*
 * Fetches a recommended server for a signed-in user through a form-encoded POST on the COMMON
 * environment. The companion builds the Retrofit service, fills the form fields from an AuthToken,
 * a uid and a Locale, and returns the parsed body as a Result2. The app_id, client_type and source
 * fields are never passed here, so their interface defaults are always sent.
 */
package app.auth

import app.callback.Result2
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.device.LocaleUtils
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.RecommendedServerResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.Locale

/**
 * API for recommended server endpoints.
 */
interface RecommendedServerApi {

    /**
     * Get the recommended server for the given platform and locale.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/info/server/recommendation")
    suspend fun getRecommendedServer(
        @Field("platform") platform: String,
        @Field("uid") uid: String?,
        @Field("access_token") accessToken: String,
        @Field("locale") locale: String,
        @Field("open_id") openId: String,
        @Field("app_id") appId: String = BuildInfo.getAppId().toString(),
        @Field("client_type") clientType: String = "2",
        @Field("source") source: String = BuildInfo.getSourceId().toString(),
    ): Response<RecommendedServerResponse>

    companion object RecommendedServerProvider {

        // A new service instance is built on every fetch, from the signed client rather than a
        // default one.
        private fun createApi(): RecommendedServerApi {
            return HttpClientFactory.getSignedClient(ApiEnvironment.COMMON)
                .create(RecommendedServerApi::class.java)
        }

        /**
         * Fetch the recommended server for the current user.
         */
        suspend fun fetchRecommendedServer(
            token: AuthToken,
            uid: String,
            locale: Locale,
        ): Result2<RecommendedServerResponse> {
            // The request and the body parse run inside runCatchingSuspend, so the caller gets a
            // Result2 instead of a thrown call.
            return runCatchingSuspend {
                // A null openId is sent as an empty string, and the locale is formatted through
                // LocaleUtils.toStringCompat.
                ResponseUtils.parseBody(
                    createApi().getRecommendedServer(
                        platform = token.loginPlatform.toString(),
                        uid = uid,
                        accessToken = token.accessToken,
                        locale = with(LocaleUtils) { locale.toStringCompat() },
                        openId = token.openId ?: ""
                    ),
                    { it },
                    null
                )
            }
        }
    }
}
