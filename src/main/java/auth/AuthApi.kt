/*
 * Sends username/password login and registration requests to the OAUTH environment and turns each
 * reply into a Result2. The interface declares the two POST endpoints, and the companion methods
 * are the ones callers use. Each call builds an API instance, runs the request inside
 * runCatchingSuspend and hands the Response to ResponseUtils.parseBody. It then applies mapResult
 * with an error mapper that turns the server's error string into an MsdkError. Login passes the
 * token response through unchanged, while register keeps only the account id on success.
 */
package auth

import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.SdkCore
import app.callback.runCatchingSuspend
import app.net.helpers.ResponseUtils
import app.net.helpers.withMessage
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.ui.R
import com.ixtefen.sdk.android.login.ui.model.UsernamePwdLoginRequest
import com.ixtefen.sdk.android.login.ui.model.UsernamePwdRegisterRequest
import com.ixtefen.sdk.android.login.ui.model.UsernamePwdRegisterResponse
import com.ixtefen.sdk.android.model.DataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import msdk.ErrorCodes
import msdk.MsdkError
import msdk.mapResult

internal interface AuthApi {
    /**
     * Returns the raw Retrofit Response so that ResponseUtils.parseBody, not Retrofit, decides
     * what counts as a failure.
     */
    @POST("api/v1/oauth/internal/token:grant")
    suspend fun login(@Body request: UsernamePwdLoginRequest): Response<DataResponse<AuthTokenResponse>>

    @POST("api/v1/oauth/internal:register")
    suspend fun register(@Body request: UsernamePwdRegisterRequest): Response<DataResponse<UsernamePwdRegisterResponse>>

    companion object {
        // Called once per request, so the companion keeps no API instance between calls.
        private fun createApi(): AuthApi {
            return HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH).create(AuthApi::class.java)
        }

        // Any unrecognised or null error string falls through to SERVER_ERROR. For example,
        // "error_auth" becomes AuthErrorCodes.AUTH_FAILED and "error_app" keeps the raw code as
        // its message.
        private fun mapLoginError(response: DataResponse<*>): MsdkError {
            val error = response.getError()
            return when (error) {
                "error_param" -> ErrorCodes.INVALID_PARAMETER
                "error_app" -> withMessage(ErrorCodes.UNSUPPORTED_OPERATION, error)
                "error_server" -> ErrorCodes.SERVER_ERROR
                "error_auth" -> AuthErrorCodes.AUTH_FAILED
                else -> ErrorCodes.SERVER_ERROR
            }
        }

        // The "invalid_password" and "invalid_name" cases read localized text through
        // SdkCore.application, so that application must already be set when a registration fails
        // this way. Other known codes either keep the raw string as the message or map to a plain
        // code.
        private fun mapRegisterError(response: DataResponse<*>): MsdkError {
            val error = response.getError()
            return when (error) {
                "invalid_password" -> withMessage(
                    ErrorCodes.INVALID_PARAMETER,
                    SdkCore.application.getString(R.string.garena_sdk_register_password_incorrect)
                )
                "error_param" -> withMessage(ErrorCodes.INVALID_PARAMETER, error)
                "error_app" -> withMessage(ErrorCodes.UNSUPPORTED_OPERATION, error)
                "error_server" -> ErrorCodes.SERVER_ERROR
                "invalid_name" -> withMessage(
                    ErrorCodes.INVALID_PARAMETER,
                    SdkCore.application.getString(R.string.garena_sdk_register_username_incorrect)
                )
                "error_account_exists" -> withMessage(ErrorCodes.UNSUPPORTED_OPERATION, error)
                else -> ErrorCodes.SERVER_ERROR
            }
        }

        // The return type is Result2<*> because success is rebuilt around the uid rather than the
        // full register response.
        suspend fun register(username: String, password: String): Result2<*> {
            val mapResult = runCatchingSuspend {
                    // The identity lambda and null argument are the same as in login, so the two
                    // paths differ only in endpoint, request type and error mapper.
                    ResponseUtils.parseBody(
                        createApi().register(
                            UsernamePwdRegisterRequest(
                                name = username,
                                password = password
                            )
                        ),
                        { it },
                        null
                    )
                }.mapResult { mapRegisterError(it) }
            // On success only the account id of the register response is passed on
            return when (mapResult) {
                is Result2.Success -> Result2.Success(mapResult.data.uid)
                is Result2.Failure -> mapResult
            }
        }

        // Unlike register, the success value is returned as is, so callers receive the whole
        // AuthTokenResponse.
        suspend fun login(username: String, password: String): Result2<AuthTokenResponse> {
            return runCatchingSuspend {
                    ResponseUtils.parseBody(
                        createApi().login(
                            UsernamePwdLoginRequest(
                                name = username,
                                password = password
                            )
                        ),
                        { it },
                        null
                    )
                }.mapResult { mapLoginError(it) }
        }
    }
}
