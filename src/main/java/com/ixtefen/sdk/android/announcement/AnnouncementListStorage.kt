/*
 * Caches announcement lists in memory for the whole process in two steps: a request's token,
 * server, region and language map to a version string, and that version maps to the list data.
 * Look up the version first, then the data; either returns null on a miss.
 */
package com.ixtefen.sdk.android.announcement

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import java.util.concurrent.ConcurrentHashMap

object AnnouncementListStorage {

    private val versions: MutableMap<AnnouncementRequestParam, String> = ConcurrentHashMap()

    fun getVersion(accessToken: String, serverId: Int, region: String, language: String) =
        versions[AnnouncementRequestParam(accessToken, serverId, region, language)]

    fun setVersion(
        accessToken: String,
        serverId: Int,
        region: String,
        language: String,
        version: String
    ) {
        versions[AnnouncementRequestParam(accessToken, serverId, region, language)] =
            version
    }

    private val announcementListData: MutableMap<String, AnnouncementListData> = ConcurrentHashMap()

    fun getAnnouncementListData(version: String) = announcementListData[version]

    fun setAnnouncementListData(version: String, data: AnnouncementListData) {
        announcementListData[version] = data
    }

    /**
     * Data class equality lets separate calls with equal arguments reach one entry, so a repeated
     * setVersion overwrites it.
     */
    private data class AnnouncementRequestParam(
        val accessToken: String,
        val serverId: Int,
        val region: String,
        val language: String
    )
}
