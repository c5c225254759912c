package login.auth

import app.callback.runCatching
import app.device.BuildInfo
import app.net.helpers.ResponseUtils.parseBody
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import deviceid.DeviceIdManager
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit-style form POST. redirect_uri, source, client_id and client_secret default from config,
 * so callers pass only the token, grant flag, scenario and device id.
 */
interface AuthService {

    /**
     * Exchange a Facebook access token for an OAuth access token.
     *
     * Uses POST with application/x-www-form-urlencoded.
     */
    @FormUrlEncoded
    @POST("/oauth/token/facebook/exchange")
    suspend fun exchangeFacebookToken(
        @Field("facebook_access_token") facebookAccessToken: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = BuildInfo.getSourceId(),
        @Field("client_id") clientId: String = BuildInfo.getClientId(),
        @Field("client_secret") clientSecret: String = BuildInfo.getClientSecret(),
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String
    ): Response<AuthTokenResponse>

    /**
     * AuthService companion object — creates service instances for the OAuth
     * environment and wraps the token exchange call.
     */
    companion object AuthServiceFactory {

        // Builds a new service on each call, from the client for the OAuth environment.
        private fun createService(): AuthService {
            return HttpClientFactory
                .getDefaultClient(ApiEnvironment.OAUTH)
                .create(AuthService::class.java)
        }

        /**
         * Call the Facebook token exchange endpoint and return the result.
         *
         * The device ID is fetched inside this method rather than by the caller.
         */
        suspend fun exchangeToken(
            facebookAccessToken: String,
            createGrant: Boolean,
            loginScenario: String
        ) = runCatching {
            // The device id is fetched before the request on every call, so a slow or failing
            // fetch holds back the exchange.
            val service = createService()
            val deviceId = DeviceIdManager.fetchDeviceId()
            val response = service.exchangeFacebookToken(
                facebookAccessToken = facebookAccessToken,
                createGrant = createGrant,
                loginScenario = loginScenario,
                deviceId = deviceId
            )
            // The identity mapper `{ it }` returns the parsed body unchanged.
            parseBody(response, { it }, null)
        }
    }
}
