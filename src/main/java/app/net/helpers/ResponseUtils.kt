/*
 * Helpers that read, inspect and interpret OkHttp requests and Retrofit responses. Body reads copy
 * or peek the data, so the original stays readable. parseParams takes pairs from the request body
 * when the method permits one, and from the URL query otherwise; toSortedQuery then joins them in
 * key order. parseBody turns a Retrofit response into a value or throws an ErrorCodes error, and
 * uses isRetryableStatus to pick which error.
 */
package app.net.helpers

import android.net.Uri
import msdk.ErrorCodes
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okio.Buffer
import java.io.InputStreamReader
import java.net.HttpURLConnection

object ResponseUtils {
/**
 * Reading goes through peek(), so the body's source is not consumed and can still be read later.
 * The charset comes from Content-Type and falls back to UTF-8. Returns null when the response or
 * its body is null.
 */
fun bodyReader(response: Response?): InputStreamReader? = response?.body?.run {
    val responseBody = source()
    InputStreamReader(
        responseBody.peek().inputStream(),
        contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
    )
}

fun readBodyString(request: Request?): String {
        if (request == null) return ""
        // Only methods that permit a request body are read
        if (!HttpMethod.permitsRequestBody(request.method)) return ""
        val body = request.body ?: return ""
        // The body is serialized into a fresh in-memory buffer. Any throwable, including one from
        // writeTo, yields "" instead of propagating.
        return try {
            Buffer().use { buffer ->
                body.writeTo(buffer)
                buffer.readUtf8()
            }
        } catch (_: Throwable) {
            ""
        }
    }

fun isJsonMediaType(mediaType: MediaType?): Boolean = try {
    if (mediaType == null) {
        false
    } else {
        val json = "application/json".toMediaType()
        // Only type and subtype are compared, case-insensitively, so parameters are ignored:
        // "Application/JSON; charset=utf-8" matches.
        json.type.lowercase() == mediaType.type.lowercase() &&
                json.subtype.lowercase() == mediaType.subtype.lowercase()
    }
} catch (e: Throwable) {
    false
}

/**
 * Only 503 and 429 count as retryable. parseBody maps both to REQUEST_LIMIT_EXCEEDED.
 */
fun isRetryableStatus(response: retrofit2.Response<*>): Boolean =
    response.code().let { code ->
        code == HttpURLConnection.HTTP_UNAVAILABLE
                || code == 429
    }

fun parseParams(request: Request?, decode: Boolean): Map<String, String> {
    if (request == null) return emptyMap()
    val params = mutableMapOf<String, String>()
    if (HttpMethod.permitsRequestBody(request.method)) {
        val body = readBodyString(request)
        if (body.isEmpty()) return emptyMap()
        // Pairs without '=' are skipped, and a later duplicate key overwrites an earlier one. With
        // "a=b=c", key a gets "b=c".
        body.split("&").forEach { keyValue ->
            val arr = keyValue.split("=", limit = 2)
            if (arr.size > 1) params[arr[0]] = if (decode) Uri.decode(arr[1]) else arr[1]
        }
        return params
    } else {
        val query = request.url.encodedQuery
        // The raw split keeps the first value of a repeated key and maps a bare key to "". For
        // example, "a=1&a=2&b" gives a=1 and b="", whereas the body branch keeps the last value.
        if (!decode && query != null) {
            query.split("&").forEach { keyValue ->
                val arr = keyValue.split("=", limit = 2)
                params.getOrPut(arr[0]) { arr.getOrElse(1) { "" } }
            }
            return params
        }
        // When the query is null, this path finds no names and returns an empty map.
        request.url.queryParameterNames.forEach { name ->
            params[name] = request.url.queryParameter(name) ?: ""
        }
        return params
    }
}

/**
 * Keys are sorted in natural String order and values are joined without re-encoding. For example,
 * "b=2&a=1" becomes "a=1&b=2".
 */
fun toSortedQuery(request: Request?, decode: Boolean = true) =
    parseParams(request, decode).toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }

fun addSanitizedHeader(builder: Request.Builder, name: String, value: String): Request.Builder {
    // Every character outside printable ASCII 0x20–0x7E becomes '?', so "café" is sent as "caf?"
    // and newlines cannot reach OkHttp's header(), which rejects them.
    builder.header(name, value.replace("[^\\x20-\\x7E]".toRegex(), "?"))
    return builder
}

fun <T, R : Any> parseBody(
    response: retrofit2.Response<T>,
    transform: (T) -> R,
    defaultValue: (() -> R)?
): R {
    if (response.isSuccessful) {
        // transform runs only on a non-null body, and defaultValue covers a null body. If both
        // give nothing, SERVER_ERROR is thrown.
        val body = response.body()?.let { transform(it) } ?: defaultValue?.invoke()
        body ?: throw ErrorCodes.SERVER_ERROR.withMessage("Response body is null")
        return body
    } else {
        // A non-2xx response always throws: 429 or 503 as REQUEST_LIMIT_EXCEEDED, and any other
        // code as SERVER_ERROR with the status message.
        val code = response.code()
        if (isRetryableStatus(response)) throw ErrorCodes.REQUEST_LIMIT_EXCEEDED.withMessage("HTTP code:$code")
        else throw ErrorCodes.SERVER_ERROR.withMessage(
            "HTTP code:$code, message:${response.message()}"
        )
    }
}
}
