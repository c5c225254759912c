/*
 * Asks each wrapped HostPredicate in list order and returns the first non-null answer, or null.
 */
package app.network

class CompositeHostProvider(
    private val providers: List<HostPredicate>
) : HostPredicate {

    override fun find(host: String): String? {
        for (provider in providers) {
            provider.find(host)?.let { return it }
        }
        return null
    }
}
