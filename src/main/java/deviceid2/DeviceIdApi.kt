/*
 * Requests a device identifier from a backend by posting a device fingerprint, either to generate
 * a new one or to refresh an existing one. The interface declares the two Retrofit endpoints. The
 * companion object wraps each endpoint in a suspending call that checks the data-collection
 * switch, builds the request, creates a signed client and turns the parsed response into a
 * Result2.
 */
package deviceid2

import app.callback.Result2
import app.callback.runCatchingSuspend
import privacy.PrivacyPolicy as SdkConfig
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.BodySignatureProvider
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.deviceId.api.DeviceFingerprintData
import com.ixtefen.sdk.android.deviceId.api.DeviceIdRefreshRequest
import com.ixtefen.sdk.android.deviceId.api.DeviceIdRequest
import com.ixtefen.sdk.android.deviceId.api.DeviceIdResponse
import com.ixtefen.sdk.android.model.DataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import msdk.ErrorCodes
import msdk.mapResult

internal interface DeviceIdApi {
    @POST("/device/api/v1/android/device-id:generate")
    suspend fun generate(@Body request: DeviceIdRequest): Response<DataResponse<DeviceIdResponse>>

    @POST("/device/api/v1/android/device-id:refresh")
    suspend fun refresh(@Body request: DeviceIdRefreshRequest): Response<DataResponse<DeviceIdResponse>>

    companion object DeviceIdClient {

        suspend fun generateDeviceId(
            fingerprint: () -> DeviceFingerprintData = { buildDefaultFingerprint() },
        ): Result2<DeviceIdResponse> {
            // When data collection is off, the call fails with UNSUPPORTED_OPERATION before the
            // fingerprint is built or any network work starts.
            if (!SdkConfig.isDataCollectionEnabled()) {
                return Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION)
            }
            // The fingerprint lambda runs here, outside runCatchingSuspend, so an exception it
            // throws reaches the caller.
            val request = DeviceIdRequest(data = fingerprint())
            // Client creation, the network call and body parsing all run inside runCatchingSuspend, so a
            // thrown exception is captured rather than reaching the caller.
            val response = runCatchingSuspend {
                ResponseUtils.parseBody(buildApi().generate(request), { it }, null)
            }
            return response.mapResult()
        }

        // This follows the same gate-then-request flow as generateDeviceId but posts to the
        // refresh endpoint.
        suspend fun refreshDeviceId(
            refreshToken: String,
            fingerprint: () -> DeviceFingerprintData = { buildEmptyFingerprint() },
        ): Result2<DeviceIdResponse> {
            if (!SdkConfig.isDataCollectionEnabled()) {
                return Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION)
            }
            // The refresh token is sent in the request's deviceId field.
            val request = DeviceIdRefreshRequest(
                data = fingerprint(),
                deviceId = refreshToken,
            )
            val response = runCatchingSuspend {
                ResponseUtils.parseBody(buildApi().refresh(request), { it }, null)
            }
            return response.mapResult()
        }

        // A new client is built for every request.
        private fun buildApi(): DeviceIdApi {
            val signatureProvider = BodySignatureProvider()
            return HttpClientFactory.buildSignedClient(
                ApiEnvironment.COMMON,
                signatureProvider,
            ).create(DeviceIdApi::class.java)
        }

        // Both default fingerprint builders construct DeviceFingerprintData with no arguments.
        private fun buildDefaultFingerprint(): DeviceFingerprintData =
            DeviceFingerprintData()

        private fun buildEmptyFingerprint(): DeviceFingerprintData =
            DeviceFingerprintData()
    }
}
