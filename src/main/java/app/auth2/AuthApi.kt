package app.auth2

import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import deviceid.DeviceIdManager
import retrofit2.Response as G_2
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.POST as o_2

interface AuthApi {
    @e_2
    @o_2("/oauth/token/exchange")
    suspend fun exchangeTokenByCode(
        @c_2("grant_type")
        grantType: String = "authorization_code",
        @c_2("code")
        code: String,
        @c_2("device_id")
        deviceId: String,
        @c_2("redirect_uri")
        redirectUri: String = LoginConstants.REDIRECT_URL,
        @c_2("source")
        source: Int = BuildInfo.getSourceId(),
        @c_2("client_id")
        clientId: String = BuildInfo.getClientId(),
        @c_2("client_secret")
        clientSecret: String = BuildInfo.getClientSecret(),
    ): G_2<AuthTokenResponse>

    companion object {
        private fun createApi(): AuthApi {
            val client = HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
            return client.create(AuthApi::class.java)
        }

        // Building the API, fetching the device id, the request and the parsing all run inside
        // runCatching.
        suspend fun fetchAuthToken(code: String) =
            runCatchingSuspend {
                // A new API instance is built on every fetch. Nothing here caches it.
                val api = createApi()
                val deviceId = DeviceIdManager.fetchDeviceId()
                // Only code and deviceId are passed. The grant type, redirect URI, source and
                // client credentials come from the parameter defaults, which are evaluated on each
                // call.
                val authTokenResponse = api.exchangeTokenByCode(code = code, deviceId = deviceId)
                ResponseUtils.parseBody(authTokenResponse, { it }, null)
            }
    }
}
