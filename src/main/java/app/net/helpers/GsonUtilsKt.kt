/*
 * Serializes to JSON, returning a fallback string when the input is null or Gson throws.
 */
package app.net.helpers

import com.google.gson.Gson

internal fun Gson.toJsonOr(obj: Any?, other: String): String {
    if (obj == null) return other
    return try {
        toJson(obj)
    } catch (_: Exception) {
        other
    }
}

internal inline fun Gson.toJson(obj: Any?): String {
    return toJsonOr(obj, "")
}
