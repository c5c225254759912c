/*
 * Declares Retrofit endpoints for game verification requirements and for a user's verification
 * info, each in a local-requirement form and an id-verification form, plus companion helpers that
 * pick the form by region. The helpers run the suspend request, parse the DataResponse body with
 * ResponseUtils and turn the outcome into Result2. Fetching user info also needs a non-empty login
 * access token, and for the local-requirement form it derives a status string from hasIdentified.
 */
package network.verification

import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import auth.session.LoginSession
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.registration.form.api.GameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.UserVerificationInfoResponse
import msdk.RegionUtils.isRegion
import msdk.RegionUtils.region
import msdk.mapResult
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface UserVerificationService {
    /**
     * The local-requirement endpoints take region as a query parameter while the id-verification
     * ones put it in the path; appId defaults to BuildInfo.getAppId() in all four.
     */
    @GET("/api/v1/game/local-requirement/user-info")
    suspend fun getUserVerificationInfo(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("region") region: String,
        @Query("access_token") accessToken: String
    ): Response<DataResponse<UserVerificationInfoResponse>>

    @GET("/api/v1/id-verification/{region}/configuration")
    suspend fun getGameRequirementV2(
        @Path("region") region: String,
        @Query("app_id") appId: Int = BuildInfo.getAppId()
    ): Response<DataResponse<GameRequirementResponse>>

    @GET("/api/v1/game/local-requirement")
    suspend fun getGameRequirement(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("region") region: String
    ): Response<DataResponse<GameRequirementResponse>>

    @GET("/api/v1/id-verification/{region}/user/general-info")
    suspend fun getUserVerificationInfoV2(
        @Path("region") region: String,
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("access_token") accessToken: String
    ): Response<DataResponse<UserVerificationInfoResponse>>

    companion object {
        // The custom getter calls create on every access, so each request uses a proxy built from
        // whatever client getDefaultClient returns for OAUTH at that moment.
        private val service: UserVerificationService
            get() = HttpClientFactory.getDefaultClient(
                ApiEnvironment.OAUTH
            ).create(UserVerificationService::class.java)

        // VN and KR use the local-requirement endpoints, other regions the id-verification ones.
        private fun isVnOrKrRegion(region: String): Boolean = region.isRegion("vn", "kr")

        suspend fun fetchGameRequirement(region: String): Result2<GameRequirementResponse> {
            val result = runCatchingSuspend {
                val upperRegion = region.region()
                // The id-verification path receives the region() value lowercased; the
                // local-requirement query receives it unchanged.
                val response = if (!isVnOrKrRegion(region)) {
                    service.getGameRequirementV2(region = upperRegion.lowercase())
                } else {
                    service.getGameRequirement(region = upperRegion)
                }
                // The request and parsing run inside runCatchingSuspend, whose outcome mapResult
                // turns into Result2.
                ResponseUtils.parseBody(response, { it }, null)
            }
            return result.mapResult()
        }

        suspend fun fetchUserVerificationInfo(region: String): Result2<UserVerificationInfoResponse> {
            // A missing or empty access token fails with NOT_LOGGED_IN before any request is made.
            val accessToken = LoginSession.getLoginToken()?.accessToken?.ifEmpty { null }
                ?: return Result2.Failure(AuthErrorCodes.NOT_LOGGED_IN)
            val upperRegion = region.region()
            // Computed once, so the endpoint choice and the later status mapping use the same
            // decision.
            val isVNorKR = isVnOrKrRegion(upperRegion)
            val result = runCatchingSuspend {
                val response = if (isVNorKR) {
                    service.getUserVerificationInfo(region = upperRegion, accessToken = accessToken)
                } else {
                    service.getUserVerificationInfoV2(region = upperRegion.lowercase(), accessToken = accessToken)
                }
                ResponseUtils.parseBody(response, { it }, null)
            }
            return when (val data = result.mapResult()) {
                is Result2.Success -> {
                    val info = data.data
                    if (isVNorKR) {
                        // Only the local-requirement response is adjusted: hasIdentified true
                        // becomes VERIFIED_SUCCESS and false becomes UNVERIFIED, while
                        // id-verification responses pass through as returned.
                        info.setVerificationStatus(if (info.hasIdentified)
                            "VERIFIED_SUCCESS" else "UNVERIFIED")
                    }
                    Result2.Success(info)
                }

                is Result2.Failure -> data
            }
        }
    }
}
