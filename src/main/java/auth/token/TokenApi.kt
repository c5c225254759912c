/*
 * Wraps three form-encoded OAuth POST endpoints: exchanging a Google Play Games auth code for
 * tokens, and storing and recalling tokens under a recall id. Each companion method builds a fresh
 * Retrofit service, calls one endpoint and turns the response into a typed result with
 * ResponseUtils.parseBody. exchangeToken reports failures through runCatchingError as Result.
 * fetchTokens and storeToken move to the IO dispatcher and report failures through
 * runCatchingSuspend as Result2.
 */
package auth.token

import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import app.callback.Result2
import app.callback.runCatchingSuspend
import com.ixtefen.sdk.android.login.pgs.api.response.RecallTokenResponse
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.pgs.model.RetrieveTokenResponse
import com.ixtefen.sdk.android.login.pgs.model.SaveTokenResponse
import deviceid.DeviceIdManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TokenApi {

    /**
     * Stores an access token under the given recall id; app_id defaults to BuildInfo.getAppId().
     */
    @FormUrlEncoded
    @POST("/oauth/user/store")
    suspend fun saveToken(
        @Field("app_id") appId: Int = BuildInfo.getAppId(),
        @Field("access_token") accessToken: String,
        @Field("recall_id") recallId: String
    ): Response<SaveTokenResponse>

    /**
     * Returns the tokens stored under recallId; app_id defaults to BuildInfo.getClientId().
     */
    @FormUrlEncoded
    @POST("/oauth/user/recall")
    suspend fun retrieveTokens(
        @Field("app_id") appId: String = BuildInfo.getClientId(),
        @Field("recall_id") recallId: String
    ): Response<RetrieveTokenResponse>

    /**
     * client_id, source and redirect_uri default from build constants, so callers supply only the
     * auth code, grant flag, scenario and device id.
     */
    @FormUrlEncoded
    @POST("/oauth/token/pgs/exchange")
    suspend fun exchangeGooglePlayGamesToken(
        @Field("google_auth_code") googleAuthCode: String,
        @Field("client_id") clientId: String = BuildInfo.getClientId(),
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String,
        @Field("source") source: Int = BuildInfo.getSourceId(),
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
    ): Response<AuthTokenResponse>

    companion object {

        // Builds a new service from the OAuth client on every call, so nothing is cached between
        // requests.
        private fun create(): TokenApi {
            return HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH)
                .create(TokenApi::class.java)
        }

        // Unlike the other two methods, this does not switch dispatchers and returns Result rather
        // than Result2.
        suspend fun exchangeToken(
            googleAuthCode: String,
            createGrant: Boolean,
            loginScenario: String,
        ): Result<AuthTokenResponse> {
            return runCatchingError {
                val tokenApi = create()
                // The device id is fetched first because the exchange endpoint requires it as a
                // form field.
                val deviceId = DeviceIdManager.fetchDeviceId()

                val apiResponse = tokenApi.exchangeGooglePlayGamesToken(
                    googleAuthCode = googleAuthCode,
                    createGrant = createGrant,
                    loginScenario = loginScenario,
                    deviceId = deviceId,
                )

                // The identity mapper passes the parsed body through unchanged.
                ResponseUtils.parseBody(apiResponse, { it }, null)
            }
        }

        suspend fun fetchTokens(recallId: String): Result2<List<RecallTokenResponse>> {
            return withContext(IoDispatchers.IO) {
                runCatchingSuspend {
                    val tokenApi = create()
                    val apiResponse = tokenApi.retrieveTokens(recallId = recallId)
                    // extractTokens reduces the body to its token list, so callers receive only
                    // the list.
                    ResponseUtils.parseBody(apiResponse, ::extractTokens, null)
                }
            }
        }

        suspend fun storeToken(accessToken: String, recallId: String): Result2<SaveTokenResponse> {

            return withContext(IoDispatchers.IO) {
                runCatchingSuspend {
                    val tokenApi = create()
                    val apiResponse = tokenApi.saveToken(
                        accessToken = accessToken,
                        recallId = recallId
                    )
                    ResponseUtils.parseBody(apiResponse, { it }, null)
                }
            }
        }

        private fun extractTokens(response: RetrieveTokenResponse): List<RecallTokenResponse> {
            return response.tokens
        }

    }
}
