package app.network

/**
 * Maps a request host to the host to retry on, or null when it has none.
 */
fun interface HostPredicate {
    fun find(host: String): String?
}
