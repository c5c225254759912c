package com.ixtefen.sdk.android.announcement

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.announcement.api.AnnouncementApi
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.annotation.CalledByGameServer
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is the entry to get announcement
 */
class AnnouncementManager internal constructor(
    internal val activity: Activity
) : CoroutineScope by activity.getLifecycleScope() {

    fun fetchAnnouncementList(serverId: Int, callback: AnnouncementListCallback) {
        fetchAnnouncementList(serverId, "", LocaleUtils.getDefaultLocale(), callback)
    }

    /**
     * @param serverId server to get announcement list for
     * @param region country code in your announcement, default use device country. For example, "SG"
     */
    fun fetchAnnouncementList(
        serverId: Int,
        region: String,
        callback: AnnouncementListCallback
    ) {
        fetchAnnouncementList(serverId, region, LocaleUtils.getDefaultLocale(), callback)
    }

    /**
     * @param serverId server to get announcement list for
     * @param region country code in your announcement, default use device country. For example, "SG"
     * @param locale desired language which prefers by user. For example, "zh-cn"
     */
    @CalledByGameServer
    fun fetchAnnouncementList(
        serverId: Int,
        region: String = "",
        locale: Locale = LocaleUtils.getDefaultLocale(),
        callback: AnnouncementListCallback
    ) {
        // Main.immediate delivers the callback on the main thread, without a redispatch when
        // already there. The coroutine runs in the scope taken from activity.getLifecycleScope().
        launch(Dispatchers.Main.immediate) {
            callback.onResult(requestAnnouncementList(serverId, region, locale))
        }
    }

    internal suspend fun requestAnnouncementList(
        serverId: Int,
        region: String,
        local: Locale
    ): Result<AnnouncementListData> {
        // Token, storage and network work runs on MSDKDispatchers.IO. The result comes back to the
        // caller's context.
        return withContext(MSDKDispatchers.IO) {
            // Step 1: Login check
            when (val tokenResult = obtainActiveToken()) {
                is Result.Success -> {
                    // An empty region falls back to the device country, and the region is
                    // upper-cased with the requested locale, for example "sg" becomes "SG".
                    val token = tokenResult.data
                    // Step 2 Collect parameters
                    val regions = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() }.uppercase(local)
                    val locales = LocaleUtils.getLocaleStringForServer(local)
                    val accessToken = token.accessToken
                    // Step 3 Check version
                    val localVersion = AnnouncementListStorage.getVersion(accessToken, serverId, regions, locales)
                    // Step 4 Try to get announcement list
                    return@withContext when (val listResult = AnnouncementApi.getNavigationAnnouncementList(
                        accessToken,
                        serverId,
                        regions,
                        locales,
                        localVersion,
                    )
                    ) {
                        is Result.Success -> {
                            // Step 5 If new version, save data
                            val listData = listResult.data
                            // The stored version is sent with the request. A different version in
                            // the reply means new data, which is saved under that version. When
                            // the versions match, the cached data is read back instead, and an
                            // empty AnnouncementListData is returned if nothing is stored.
                            val saveData = if (listData.version != localVersion) {
                                AnnouncementListStorage.setAnnouncementListData(listData.version, listData)
                                listData
                            } else {
                                AnnouncementListStorage.getAnnouncementListData(listData.version) ?: AnnouncementListData()
                            }
                            Result.Success(saveData)
                        }

                        is Result.Failure -> {
                            // API failures pass through unchanged, and no cached data is returned
                            // in that case.
                            listResult
                        }
                    }
                }

                is Result.Failure -> {
                    // A token failure is returned as is, and no announcement request is made.
                    return@withContext tokenResult
                }
            }
        }
    }
}
