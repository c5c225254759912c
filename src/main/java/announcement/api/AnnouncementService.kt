/*
 * Fetches the navigation announcement list over HTTP and records the returned version in a local
 * cache. The Retrofit interface declares one GET endpoint, and its companion
 * `AnnouncementRepository` is the entry point callers use. `fetchAnnouncementList` calls
 * `create()` each time, so it gets the service from the default client for `ApiEnvironment.COMMON`
 * on every fetch. The response goes through `ResponseUtils.parseBody` and then
 * `ResponseMapper.wrap`, ending up as a `Result2`. Only a successful result writes its version to
 * `AnnouncementCache`, and the result is returned unchanged either way.
 */
package announcement.api

import app.announcement.AnnouncementCache
import app.callback.Result2
import app.callback.runCatchingSuspend as runCatching
import app.device.BuildInfo
import announcementtype.AnnouncementType
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import app.net.helpers.ResponseUtils
import com.ixtefen.sdk.android.announcement.api.AnnouncementListResponse
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import core.ResponseMapper
import msdk.MsdkError
import msdk.mapResult
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface AnnouncementService {

    @GET("/announcement/api/v1/navigation/announcement-list")
    suspend fun getNavigationAnnouncementList(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("access_token") accessToken: String,
        @Query("app_server_id") appServerId: Int,
        @Query("game_region") gameRegion: String,
        @Query("language") language: String?,
        @Query("platform_id") platformId: Int = BuildInfo.getBuildNumber(),
        @Query("version") version: String?,
        @Query("announcement_type") announcementType: Int
    ): Response<AnnouncementListResponse>

    companion object AnnouncementRepository {

        private fun create(): AnnouncementService {
            return HttpClientFactory.getDefaultClient(ApiEnvironment.COMMON)
                .create(
                    AnnouncementService::class.java
                )
        }

        // Takes the `AnnouncementType` enum and sends only its `value` as the `announcement_type`
        // integer.
        suspend fun fetchAnnouncementList(
            accessToken: String,
            appServerId: Int,
            gameRegion: String,
            language: String?,
            version: String?,
            announcementType: AnnouncementType
        ): Result2<AnnouncementListData> {
            // Both the request and the body parsing run inside this block, so anything they throw
            // is handled by `runCatchingSuspend` rather than reaching the caller directly.
            val result = runCatching<AnnouncementListResponse> {
                // The `{ it }` transform passes the parsed `AnnouncementListResponse` through as
                // is.
                ResponseUtils.parseBody(
                    create().getNavigationAnnouncementList(
                        accessToken = accessToken,
                        appServerId = appServerId,
                        gameRegion = gameRegion,
                        language = language,
                        version = version,
                        announcementType = announcementType.value
                    ), { it }, null
                )
            }.mapResult { ResponseMapper.wrap(it) }

            // A failed fetch leaves the cache untouched. A null `language` is cached as an empty
            // string, so a null-language fetch for region "eu" calls `cacheVersion(token, id,
            // "eu", "", data.version, type)`.
            if (result is Result2.Success) {
                val data = result.data
                AnnouncementCache.cacheVersion(accessToken, appServerId, gameRegion, language ?: "", data.version, announcementType)
            }

            return result
        }
    }
}
