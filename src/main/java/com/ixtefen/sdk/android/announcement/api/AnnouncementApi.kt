/*
 * Fetches the navigation announcement list from the common API host and turns the reply into an
 * SDK Result. The companion wrapper builds a service through RetrofitFactory and runs the request
 * inside runCatchingError. It then inspects the body: a nonzero code becomes a mapped failure,
 * while code 0 yields the data after its version is recorded in AnnouncementListStorage under the
 * same token, server, region and language. Failures from the call itself pass through unchanged.
 */
package com.ixtefen.sdk.android.announcement.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.announcement.AnnouncementListStorage
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.announcement.model.AnnouncementListResponse
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface AnnouncementApi {

    /**
     * app_id and platform_id default to values from MetaDataProvider, so callers pass only
     * per-request fields; Retrofit leaves a null version out of the query string.
     */
    @GET("/announcement/api/v1/navigation/announcement-list")
    suspend fun getNavigationAnnouncementList(
        @Query("app_id") appId: Int = MetaDataProvider.getAppIdInt(),
        @Query("access_token") accessToken: String,
        @Query("app_server_id") serverId: Int,
        @Query("game_region") region: String,
        @Query("language") language: String,
        @Query("platform_id") channel: Int = MetaDataProvider.getChannelSource(),
        @Query("version") version: String?,
    ): Response<AnnouncementListResponse>

    companion object {
        // Creates the service proxy against the COMMON host each time it is called.
        fun getRetrofit(): AnnouncementApi {
            return RetrofitFactory.getRetrofit(ApiHostType.COMMON)
                .create(AnnouncementApi::class.java)
        }

        suspend fun getNavigationAnnouncementList(
            accessToken: String,
            serverId: Int,
            region: String,
            language: String,
            version: String?,
        ): Result<AnnouncementListData> {
            val result = runCatchingError {
                getRetrofit()
                    .getNavigationAnnouncementList(
                        accessToken = accessToken,
                        serverId = serverId,
                        region = region,
                        language = language,
                        version = version,
                    )
                    .unwrap { it }
            }
            return when (result) {
                is Result.Success -> {
                    val response = result.data
                    // A successful HTTP call can still carry a failing body code, and only 0
                    // counts as success. For example, code 1003 becomes LoginError.INVALID_TOKEN
                    // and code 1500 falls to CommonError.SERVER_ERROR.
                    if (response.code != 0) {
                        // Map server error codes to SDK errors
                        val error: MSDKError = when (response.code) {
                            1002 -> CommonError.INVALID_PARAMETERS
                            1003 -> LoginError.INVALID_TOKEN
                            else -> CommonError.SERVER_ERROR
                        }
                        // The server's errorDetail is attached as the cause message, or an empty
                        // one when it is absent.
                        Result.Failure(error.withCauseMessage(response.errorDetail ?: ""))
                    } else {
                        val data = response.data
                        // The version is stored only on success, so a failed request does not
                        // touch what is stored for these parameters.
                        AnnouncementListStorage.setVersion(
                            accessToken = accessToken,
                            serverId = serverId,
                            region = region,
                            language = language ?: "",
                            version = data.version
                        )
                        Result.Success(data)
                    }
                }
                is Result.Failure -> result
            }
        }
    }
}
