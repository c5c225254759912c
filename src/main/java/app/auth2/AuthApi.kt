/*
 * Exchanges an OAuth authorization code for an auth token. fetchAuthToken builds a Retrofit API
 * for the OAUTH environment and reads the device ID. It then posts a form-encoded request to the
 * token exchange endpoint and passes the response to ResponseUtils.parseBody, all inside
 * runCatchingSuspend.
 */
package app.auth2

import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import deviceid.DeviceIdManager
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApi {
    /**
     * Callers must supply only code and deviceId. The grant type, redirect URI, source, client ID
     * and secret all take defaults, which are evaluated on every call.
     */
    @FormUrlEncoded
    @POST("/oauth/token/exchange")
    suspend fun exchangeTokenByCode(
        @Field("grant_type")
        grantType: String = "authorization_code",
        @Field("code")
        code: String,
        @Field("device_id")
        deviceId: String,
        @Field("redirect_uri")
        redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source")
        source: Int = BuildInfo.getSourceId(),
        @Field("client_id")
        clientId: String = BuildInfo.getClientId(),
        @Field("client_secret")
        clientSecret: String = BuildInfo.getClientSecret(),
    ): Response<AuthTokenResponse>

    companion object {
        // A new API instance is built on each fetchAuthToken call rather than reused.
        private fun createApi(): AuthApi {
            val client = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
            return client.create(AuthApi::class.java)
        }

        suspend fun fetchAuthToken(code: String) =
            runCatchingSuspend {
                val api = createApi()
                val deviceId = DeviceIdManager.fetchDeviceId()
                val authTokenResponse = api.exchangeTokenByCode(code = code, deviceId = deviceId)
                // The { it } mapper passes the parsed AuthTokenResponse through unchanged.
                ResponseUtils.parseBody(authTokenResponse, { it }, null)
            }
    }
}
