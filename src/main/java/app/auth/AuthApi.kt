package app.auth

import app.callback.Result2
import app.callback.map
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginPlatformResponse
import com.ixtefen.sdk.android.model.DataResponse
import msdk.mapResult as unwrapData
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API for auth-related endpoints.
 * These endpoints are on the OAuth host.
 */
internal interface AuthApi {

    /**
     * Refresh an authorization token using a refresh token.
     */
    @FormUrlEncoded
    @POST("/oauth/token/refresh")
    suspend fun refreshToken(
        @Field("app_id") appId: Int = BuildInfo.getAppId(),
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token",
    ): Response<AuthTokenResponse>

    /**
     * Inspect a token.
     */
    @GET("/oauth/token/inspect")
    suspend fun inspectToken(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("token") token: String,
    ): Response<AuthTokenResponse>

    /**
     * Get available login platforms for the current app.
     */
    @GET("/api/v1/login/platforms")
    suspend fun getLoginPlatforms(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
    ): Response<DataResponse<LoginPlatformResponse>>

    /**
     * Log out with the given tokens.
     */
    @GET("/oauth/logout")
    suspend fun logout(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("access_token") accessToken: String,
        @Query("refresh_token") refreshToken: String,
    ): Response<Unit>

    /**
     * Each call below builds a fresh Retrofit service through createApi rather than holding one in
     * a field.
     */
    companion object Provider {

        private fun createApi(): AuthApi {
            // These endpoints use the default client on the OAUTH environment, not the signed
            // client that RecommendedServerApi uses.
            return HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
                .create(AuthApi::class.java)
        }

        /**
         * Fetch available login platforms.
         */
        suspend fun fetchLoginPlatforms() = runCatchingSuspend {
            // The body arrives wrapped in a DataResponse, so unwrapData takes out its payload
            // before the map step reduces it to the platform list.
            ResponseUtils.parseBody(createApi().getLoginPlatforms(), { it }, null)
        }.unwrapData().map { response ->
            response.platforms
        }

        /**
         * Inspect a token and return its associated data.
         */
        suspend fun fetchInspectToken(token: String): Result2<AuthTokenResponse> {
            return runCatchingSuspend {
                // Only the token is passed here; app_id takes its default from BuildInfo.
                ResponseUtils.parseBody(createApi().inspectToken(token = token), { it }, null)
            }
        }

        /**
         * Log out with the given tokens.
         */
        suspend fun fetchLogout(accessToken: String, refreshToken: String): Result2<Unit> {
            val result: Result2<Unit> = runCatchingSuspend {
                ResponseUtils.parseBody(
                    createApi().logout(accessToken = accessToken, refreshToken = refreshToken),
                    { it },
                    null
                )
            }
            // The Success payload is dropped and replaced by Unit, while a
            // Failure is returned unchanged so the caller sees the original error.
            return when (result) {
                is Result2.Success -> Result2.Success(Unit)
                is Result2.Failure -> result
            }
        }

        /**
         * Refresh an access token using a refresh token.
         */
        suspend fun fetchRefreshToken(refreshToken: String): Result2<AuthTokenResponse> {
            // Only the refresh token is supplied; app_id and the grant_type "refresh_token" come
            // from the interface defaults.
            return runCatchingSuspend {
                ResponseUtils.parseBody(
                    createApi().refreshToken(refreshToken = refreshToken),
                    { it },
                    null
                )
            }
        }

        /**
         * Get the token endpoint paths.
         */
        fun getTokenPaths(): List<String> = listOf(
            "/oauth/token/refresh",
            "/oauth/token/inspect",
        )
    }
}
