/*
 * Declares the Retrofit endpoints for registering a guest and granting it a token, plus a
 * companion that runs these calls and turns their responses into result values. Each call builds a
 * fresh OAuth client: registration uses a signed client and token grant uses the default one. Both
 * go through runWithClient, which attaches the captcha callback to that client before creating the
 * API, so every request gets its own callback and cancellation path.
 */
package guest.auth

import app.auth.AuthErrorMapper
import app.callback.runCatching
import app.coroutines.AppDispatchers
import app.network.ApiEnvironment
import app.network.BodySignatureProvider
import app.network.HttpClientFactory
import app.response.toResult
import com.ixtefen.sdk.android.login.guest.api.GuestGrantRequest
import com.ixtefen.sdk.android.login.guest.api.GuestRegisterRequest
import com.ixtefen.sdk.android.login.guest.api.GuestRegisterResponse
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.DataResponse
import ixbenia.IxbeNiaCallback
import ixbenia.IxbeNiaSetup
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import msdk.CancelledError
import msdk.mapResult
import msdk.toMsdkResult

internal interface GuestAuthApi {
    @POST("/api/v2/oauth/guest:register")
    suspend fun registerGuest(@Body request: GuestRegisterRequest): Response<DataResponse<GuestRegisterResponse>>

    @POST("/api/v2/oauth/guest/token:grant")
    suspend fun grantToken(@Body request: GuestGrantRequest): Response<DataResponse<AuthTokenResponse>>

    companion object GuestAuthClient {
        private fun plainOauthClient() = HttpClientFactory.getDefaultClient(
            ApiEnvironment.OAUTH
        )

        private fun oauthClientWithPolicy() = HttpClientFactory.buildSignedClient(
            environment = ApiEnvironment.OAUTH,
            signatureProvider = BodySignatureProvider()
        )

        // Failures are turned into SDK errors by passing the response error through
        // AuthErrorMapper in mapResult.
        suspend fun grantToken(
            loginId: String,
            accessToken: String
        ) =
            runWithClient(plainOauthClient()) {
                // toLongOrNull gives null for an id that is not numeric, so "42" is sent as 42
                // while "abc" is sent as null.
                grantToken(
                    GuestGrantRequest(
                        loginId.toLongOrNull(),
                        accessToken
                    )
                ).toResult({ it }, null)
            }.mapResult { response ->
                AuthErrorMapper.toMsdkError(response.error)
            }

        // Uses the body-signing client, and toMsdkResult converts the result without the custom
        // error mapping used by grantToken.
        suspend fun registerGuest(loginId: String) =
            runWithClient(oauthClientWithPolicy()) {
                registerGuest(GuestRegisterRequest(loginId)).toResult({ it }, null)
            }.toMsdkResult()

        // Creates the API on the given client and runs the block on a background dispatcher;
        // a cancelled captcha cancels the running call.
        suspend fun <T> runWithClient(client: Retrofit, block: suspend GuestAuthApi.() -> T) =
            runCatching {
                coroutineScope {
                    async(AppDispatchers.background()) {
                        val api = IxbeNiaSetup.attach(client, object : IxbeNiaCallback {
                            override fun onCaptchaCancelled() {
                                // The cancel uses CancelledError as its cause, so the await below
                                // throws instead of returning a value.
                                this@async.cancel("IxbeNia captcha cancelled", CancelledError)
                            }
                        }).create(GuestAuthApi::class.java)
                        api.block()
                    }.await()
                }
            }
    }
}
