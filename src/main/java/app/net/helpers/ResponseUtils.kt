package app.net.helpers

import android.net.Uri
import c7.e_2
import g7.G_2
import msdk.ErrorCodes
import N6.B_2
import N6.D_2
import N6.x_2
import T6.f_2
import java.io.InputStreamReader
import java.net.HttpURLConnection

/**
 * Returns null when either the receiver or its body is missing; the reader is built over the
 * result of peek() rather than over the body itself.
 */
fun D_2?.bodyReader(): InputStreamReader? = this?.a()?.run {
    val responseBody = f() ?: return@run null
    InputStreamReader(
        responseBody.peek().U0(),
        d()?.c(Charsets.UTF_8) ?: Charsets.UTF_8
    )
}

val B_2?.bodyString: String
    get() {
        if (this == null) return ""
        // Only methods that permit a request body are read
        if (!f_2.b(h())) return ""
        val body = a() ?: return ""
        // Any failure while writing or reading the body yields an empty string instead of an
        // exception.
        return try {
            e_2().use { buffer ->
                body.g(buffer)
                buffer.h0()
            }
        } catch (_: Throwable) {
            ""
        }
    }

fun isJsonMediaType(mediaType: x_2?): Boolean = try {
    if (mediaType == null) {
        false
    } else {
        val json = x_2.a("application/json")
        json.g().lowercase() == mediaType.g().lowercase() &&
                json.f().lowercase() == mediaType.f().lowercase()
    }
} catch (e: Throwable) {
    // Any exception while building or comparing the media types counts as not JSON.
    false
}

/**
 * Only 503 and 429 are treated as retryable.
 */
val G_2<*>.isRetryableStatus: Boolean get() =
    b().let { code ->
        code == HttpURLConnection.HTTP_UNAVAILABLE
                || code == 429
    }

fun B_2?.parseParams(decode: Boolean): Map<String, String> {
    if (this == null) return emptyMap()
    val params = mutableMapOf<String, String>()
    if (f_2.b(h())) {
        val body = this.bodyString
        if (body.isEmpty()) return emptyMap()
        // Pairs without '=' are skipped, and a later duplicate key overwrites an earlier one. With
        // "a=b=c", key a gets only "b".
        body.split("&").forEach { keyValue ->
            val arr = keyValue.split("=")
            if (arr.size > 1) params[arr[0]] = if (decode) Uri.decode(arr[1]) else arr[1]
        }
        return params
    } else {
        k().q().forEach { name ->
            params[name] = k().p(name) ?: ""
        }
        return params
    }
}

/**
 * Keys are sorted and values are joined without re-encoding, so {b=2, a=1} gives "a=1&b=2".
 */
fun B_2?.toSortedQuery(decode: Boolean = true) =
    this.parseParams(decode).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }

fun B_2.a_2.addSanitizedHeader(name: String, value: String): B_2.a_2 {
    // Characters outside printable ASCII (0x20 to 0x7E) become '?', so "café" is sent as "caf?".
    this.b(name, value.replace("[^\\x20-\\x7E]".toRegex(), "?"))
    return this
}

fun <T> G_2<T>.parseBody(
    transform: (T) -> Any,
    defaultValue: (() -> Any)?
): Any {
    if (e()) {
        // The default is used only when there is no body. If there is no default either, the call
        // fails with SERVER_ERROR.
        val body = a()?.let { transform(it) } ?: defaultValue?.invoke()
        body ?: throw KeyEncoder.createError(ErrorCodes.SERVER_ERROR, "Response body is null")
        return body
    } else {
        val code = b()
        // A 503 or 429 maps to REQUEST_LIMIT_EXCEEDED. Every other failure maps to SERVER_ERROR
        // with its message.
        if (isRetryableStatus) throw KeyEncoder.createError(ErrorCodes.REQUEST_LIMIT_EXCEEDED, "HTTP code:$code")
        else throw KeyEncoder.createError(
            ErrorCodes.SERVER_ERROR, "HTTP code:$code, message:${f()}"
        )
    }
}
