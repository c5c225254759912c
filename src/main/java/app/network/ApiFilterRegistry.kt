/*
 * Holds one process-wide set of filter strings, so duplicates collapse, and addFilters returns the
 * registry for chaining.
 */
package app.network

object ApiFilterRegistry {

    private val filters = mutableSetOf<String>()

    fun getFilters(): Set<String> {
        return filters
    }

    fun addFilters(list: List<String>): ApiFilterRegistry {
        filters.addAll(list)
        return this
    }
}
