package com.ixtefen.sdk.android.http

/**
 * The API paths that carry the security cookies; components register theirs at start-up.
 */
object SecurityApiRegistry {
    private val apis: MutableSet<String> = mutableSetOf()

    @Synchronized
    fun register(paths: List<String>) {
        apis += paths
    }

    @Synchronized
    fun apiSet(): Set<String> = apis.toSet()
}
