package guest.auth2

import N5.a_2
import N6.D_2
import N6.m_2
import N6.v_2
import app.net.helpers.ResponseUtils
import app.network.ApiFilterRegistry
import app.network.CookieJar
import app.prefs.KeyValueStorage

/**
 * Persists cookie session data as a newline-joined string.
 * Filters cookies based on registered API filters.
 */
class CookieSessionStore : CookieJar {

    private val storage: KeyValueStorage = KeyValueStorage.StorageFactory.create()

    private companion object Constants {
        const val KEY_SESSION = "KEY_MSDK_TOKEN_SESSION"
    }

    override fun saveCookies(cookies: List<m_2>, response: D_2) {
        // Only responses reporting platform 4 carry the session to keep
        if (response.platformId == 4) {
            // One cookie per line, matching the split in loadCookies.
            val cookieString = cookies.joinToString("\n") { it.toString() }
            // Overwrites the whole stored session each time.
            storage.putString(KEY_SESSION, cookieString)
        }
    }

    override fun loadCookies(url: v_2): List<m_2> {
        val filters = ApiFilterRegistry.getFilters()
        // Substring match on the full URL; with no filters registered no cookies are returned.
        val isMatch = filters.any { url.toString().contains(it) }

        return if (filters.isNotEmpty() && isMatch) {
            // Entries parsed to null, such as blank lines, are dropped.
            storage.getString(KEY_SESSION).split("\n").mapNotNull { cookieStr ->
                m_2.j.c(url, cookieStr)
            }
        } else {
            emptyList()
        }
    }

    fun clearSession() {
        // Stores an empty string rather than removing the key.
        storage.putString(KEY_SESSION, "")
    }

    /**
     * Reads the platform ID from a JSON response body, 0 if it is absent or unreadable.
     */
    private val D_2.platformId: Int
        get() {
            val body = a() ?: return 0
            val mediaType = body.d()
            // Bodies that are not JSON are never read.
            if (mediaType == null || !ResponseUtils.isJsonMediaType(mediaType)) return 0

            val reader = ResponseUtils.bodyReader(this) ?: return 0
            // Any exception while reading gives 0. The scan stops at the first "platform" field;
            // if there is none the result stays 0.
            return runCatching {
                a_2(reader).use { jsonReader ->
                    jsonReader.c()
                    var result = 0
                    while (jsonReader.o()) {
                        if (jsonReader.H() == "platform") {
                            result = jsonReader.z()
                            break
                        }
                        jsonReader.n0()
                    }
                    result
                }
            }.getOrDefault(0)
        }
}
