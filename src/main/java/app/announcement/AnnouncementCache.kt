/*
 * Keeps two process-wide, in-memory lookups for announcements. One maps a request's token, server,
 * region, language and type to the last known version string. The other maps a type plus a version
 * to the announcement list data. A caller gets a version with getCachedVersion, then gets the data
 * for that version and type with getAnnouncement. cacheVersion and cacheAnnouncement fill the two
 * maps independently, so a version can be cached with no data behind it. Entries are never
 * removed.
 */
package app.announcement

import announcementtype.AnnouncementType
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import java.util.concurrent.ConcurrentHashMap

object AnnouncementCache {
    private val typeCache = ConcurrentHashMap<AnnouncementType, TypeVersionMap>()
    private val versionByRequest = ConcurrentHashMap<AnnouncementRequestParam, String>()

    /**
     * Returns null when either the type or the version has no entry; copy() is applied on read as
     * well as on write.
     */
    fun getAnnouncement(version: String, announcementType: AnnouncementType): AnnouncementListData? {
        return typeCache[announcementType]?.dataByVersion?.get(version)?.copy()
    }

    fun getCachedVersion(
        accessToken: String,
        serverId: Int,
        region: String,
        language: String,
        announcementType: AnnouncementType
    ): String? {
        return versionByRequest[
            AnnouncementRequestParam(
                accessToken = accessToken,
                serverId = serverId,
                region = region,
                language = language,
                announcementType = announcementType.value,
            )
        ]
    }

    fun cacheAnnouncement(version: String, data: AnnouncementListData, announcementType: AnnouncementType) {
        // Creates the per-type version map the first time that type is cached.
        val typeVersionMap = typeCache.getOrPut(announcementType) { TypeVersionMap() }
        typeVersionMap.dataByVersion[version] = data.copy()
    }

    fun cacheVersion(
        accessToken: String,
        serverId: Int,
        region: String,
        language: String,
        version: String,
        announcementType: AnnouncementType
    ) {
        versionByRequest[
            AnnouncementRequestParam(
                accessToken = accessToken,
                serverId = serverId,
                region = region,
                language = language,
                announcementType = announcementType.value,
            )
        ] = version
    }

    private class TypeVersionMap {
        val dataByVersion = ConcurrentHashMap<String, AnnouncementListData>()
    }

    /**
     * As a data class, equals and hashCode cover all five fields, which lets it serve as a map
     * key. The type is stored by its Int value, so types with the same value share an entry.
     */
    private data class AnnouncementRequestParam(
        val accessToken: String,
        val serverId: Int,
        val region: String,
        val language: String,
        val announcementType: Int
    )
}
