/*
 * Helpers for Retrofit and OkHttp calls. They unwrap successful Retrofit responses, read request
 * and response bodies as text, and pull parameters from a request. For methods that permit a body,
 * the parameters come from the body as form text; for other methods they come from the URL query.
 * The two string builders call `parameters`, then join the result with `toParametersString`,
 * either in the request's order or sorted. Separate helpers clean header values and check for a
 * JSON media type.
 */
package com.ixtefen.sdk.android.exts

import android.net.Uri
import com.ixtefen.sdk.android.model.CommonError
import java.io.IOException
import kotlin.text.Charsets
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http.HttpMethod
import okio.Buffer
import okio.GzipSource
import retrofit2.Response

/**
 * Unwrap a successful response to get body
 *
 * If server returns something invalid or body is empty, exceptions could be raised and should be caught by callers
 */
fun <T> Response<T>.unwrap(): T = unwrap { it }

/**
 * Throws SERVER_ERROR for a non-2xx code or a null body before `transform` runs; any exception
 * from `transform` reaches the caller.
 */
fun <T, R> Response<T>.unwrap(transform: (T) -> R): R {
  if (!isSuccessful) {
    throw CommonError.SERVER_ERROR.withCauseMessage(
      "HTTP code:${code()}, message:${message()}"
    )
  }
  val body = body()
    ?: throw CommonError.SERVER_ERROR.withCauseMessage("Response body is null")
  return transform(body)
}

fun okhttp3.Response?.bodyToString(): String {
  // When the response can carry no body, the result is an empty string.
  if (this == null || !promisesBody()) {
    return ""
  }
  val source = body?.source() ?: return ""
  // This loads the whole body into the source's buffer without consuming it, so later readers of
  // the response still see every byte.
  source.request(Long.MAX_VALUE) // Buffer the entire body.
  var buffer = source.buffer()
  if ("gzip".equals(header("Content-Encoding"), true)) {
    // Decompresses a clone so the source buffer stays intact, and collects the plain bytes in a
    // new buffer.
    GzipSource(buffer.clone()).use { gzippedResponseBody ->
      buffer = Buffer()
      buffer.writeAll(gzippedResponseBody)
    }
  }

  val contentType = body?.contentType()
  val charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

  // Without gzip the buffer is still the source's own, so a clone is read to avoid draining the
  // response; the decompressed buffer is read directly.
  return (if (buffer === source.buffer()) buffer.clone() else buffer)
    .use { it.readString(charset) }
}

fun Request?.bodyToString(): String {
  if (this == null) return ""
  if (!HttpMethod.permitsRequestBody(method)) {
    return ""
  }
  val requestBody = this.body
  return if (requestBody != null) {
    // Writes the body into a temporary buffer and reads it as UTF-8; an IOException gives ""
    // instead of failing.
    try {
      Buffer().use {
        requestBody.writeTo(it)
        it.readUtf8()
      }
    } catch (e: IOException) {
      ""
    }
  } else {
    ""
  }
}

/**
 * Generate string in formats of {key0}={value0}&{key1}={value1}&... from a list
 */
fun <T> Iterable<T>.toParametersString(transform: (T) -> Pair<String, String?>): String {
  // Adds '&' before every entry but the first, and turns a null value into an empty one, e.g.
  // [(a,1),(b,null)] gives "a=1&b=".
  return buildString {
    this@toParametersString.forEachIndexed { index, element ->
      val pair = transform(element)
      if (index > 0) append('&')
      append(pair.first).append('=').append(pair.second.orEmpty())
    }
  }
}

fun Request?.parameters(decode: Boolean = true): Map<String, String> {
  if (this == null) return emptyMap()
  return if (HttpMethod.permitsRequestBody(method)) {
    val queryString = bodyToString()
    if (queryString.isEmpty()) {
      emptyMap()
    } else {
      // With limit 2 a value keeps any further '=', so "a=b=c" maps a to "b=c". A piece with no
      // '=' is dropped, a later duplicate key overwrites an earlier one, and only values are
      // decoded.
      queryString.split("&").asSequence()
        .map { it.split("=", limit = 2) }
        .fold(mutableMapOf<String, String>()) { map, param ->
          if (param.size > 1) {
            val value = if (decode) Uri.decode(param[1]) else param[1]
            map[param[0]] = value
          }
          map
        }
    }
  } else {
    val url = url
    url.queryParameterNames
      .fold(mutableMapOf<String, String>()) { map, query ->
        val value = url.queryParameter(query).orEmpty() // can't handle key-value with same key!
        map[query] = value
        map
      }
  }
}

fun Request?.parametersToString(decode: Boolean = true): String {
  // Keys keep the request's order, e.g. {b=2, a=1} gives "b=2&a=1".
  return parameters(decode).entries.toParametersString { it.key to it.value }
}

fun Request?.parametersToSortedString(decode: Boolean = true): String {
  // Sorts keys in natural String order, e.g. {b=2, a=1} gives "a=1&b=2".
  return parameters(decode).toSortedMap().entries.toParametersString { it.key to it.value }
}

/**
 * Replaces each character outside printable ASCII (0x20–0x7E) with '?', so "café" becomes "caf?"
 * and tabs are replaced too, because OkHttp rejects such characters in header values.
 */
fun Request.Builder.safeHeader(name: String, value: String): Request.Builder =
  header(name, value.replace(Regex("[^\\x20-\\x7E]"), "?"))

fun MediaType?.isJson(): Boolean {
  return try {
    // Compares only type and subtype, ignoring case and parameters, so "application/json;
    // charset=utf-8" matches; any exception gives false.
    this != null && "application/json".toMediaType().run {
      type.lowercase() == this@isJson.type.lowercase() &&
        subtype.lowercase() == this@isJson.subtype.lowercase()
    }
  } catch (error: Throwable) {
    false
  }
}
