/*
 * Keeps one session cookie string in login shared preferences and serves it back to matching
 * requests. saveCookies replaces the stored string only when the top-level JSON body of the
 * response has "platform" equal to 4. loadCookies returns the parsed cookies only for URLs that
 * contain a registered filter string. clearSession blanks the stored value.
 */
package guest.auth2

import com.google.gson.stream.JsonReader
import okhttp3.Response
import okhttp3.Cookie
import okhttp3.HttpUrl
import app.net.helpers.ResponseUtils
import app.network.ApiFilterRegistry
import app.network.CookieJar
import com.ixtefen.sdk.android.login.storage.LoginSharedPref as KeyValueStorage

/**
 * Persists cookie session data as a newline-joined string.
 * Filters cookies based on registered API filters.
 */
class CookieSessionStore : CookieJar {

    private val storage: KeyValueStorage = KeyValueStorage.build()

    private companion object Constants {
        const val KEY_SESSION = "KEY_MSDK_TOKEN_SESSION"
    }

    override fun saveCookies(cookies: List<Cookie>, response: Response) {
        // Only responses reporting platform 4 carry the session to keep
        if (response.platformId == 4) {
            // Each cookie is written in Set-Cookie header form, one per line, so loadCookies can
            // split on newlines and parse each line again.
            val cookieString = cookies.joinToString("\n") { it.toString() }
            storage.save(KEY_SESSION, cookieString)
        }
    }

    override fun loadCookies(url: HttpUrl): List<Cookie> {
        val filters = ApiFilterRegistry.getFilters()
        val isMatch = filters.any { url.toString().contains(it) }

        return if (filters.isNotEmpty() && isMatch) {
            // Cookie.parse returns null for blank or malformed lines, such as the empty value left
            // by clearSession, and also for cookies whose domain does not match this URL.
            // mapNotNull drops all of these.
            storage.loadSync(KEY_SESSION).split("\n").mapNotNull { cookieStr ->
                Cookie.parse(url, cookieStr)
            }
        } else {
            emptyList()
        }
    }

    fun clearSession() {
        storage.save(KEY_SESSION, "")
    }

    /**
     * Reads the platform ID from a JSON response body, 0 if it is absent or unreadable.
     */
    private val Response.platformId: Int
        get() {
            val body = body ?: return 0
            val mediaType = body.contentType()
            // A missing or non-JSON content type counts as platform 0, so no cookies are saved.
            if (mediaType == null || !ResponseUtils.isJsonMediaType(mediaType)) return 0

            val reader = ResponseUtils.bodyReader(this) ?: return 0
            return runCatching {
                JsonReader(reader).use { jsonReader ->
                    jsonReader.beginObject()
                    var result = 0
                    while (jsonReader.hasNext()) {
                        if (jsonReader.nextName() == "platform") {
                            result = jsonReader.nextInt()
                            break
                        }
                        jsonReader.skipValue()
                    }
                    result
                }
            }.getOrDefault(0)
        }
}
