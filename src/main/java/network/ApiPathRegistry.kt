package network

import app.network.CookieJar
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the SDK's HTTP clients (app.network.ClientFactory) are set up with: the API paths whose
 * traffic is not logged, and the cookie stores of the session.
 */
object ApiPathRegistry {
    val paths: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    val cookieStores = CopyOnWriteArrayList<CookieJar>()

    fun registerPaths(vararg paths: String) {
        this.paths += paths
    }

    fun registerCookieStore(cookieStore: CookieJar) {
        cookieStores += cookieStore
    }
}
