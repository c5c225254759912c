/*
 * Joins strings with a separator, or returns null for an empty list.
 */
package app.payment

object JoinUtils {
    fun join(list: List<String>, separator: String): String? {
        return if (list.isEmpty()) null else list.joinToString(separator)
    }
}
