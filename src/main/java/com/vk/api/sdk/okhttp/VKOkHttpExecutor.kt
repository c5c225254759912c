/*
 * Sends VK API method calls and upload-style POST calls over OkHttp, returning the parsed JSON
 * together with the response headers. execute builds a signed form query from the call and the
 * stored credentials, then posts it to the call's own URL or the default host. executeWithProgress
 * builds either a multipart form or an encoded text form from the call's parts and wraps it to
 * report progress. Both paths rely on the parent's executeRequest and readResponse.
 */
package com.vk.api.sdk.okhttp

import com.ixtefen.sdk.android.utils.ReflectUtils
import com.vk.api.sdk.VKApiCredentials
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.internal.HttpMultipartEntry
import com.vk.api.sdk.internal.QueryStringGenerator
import java.net.URLEncoder
import kotlin.text.Charsets
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class VKOkHttpExecutor(config: OkHttpExecutorConfig) : OkHttpExecutor(config) {

    /**
     * An empty credentials list or a null token on the first entry yields an empty string, so the
     * response token is never null.
     */
    private fun List<VKApiCredentials>.activeAccessToken() = firstOrNull()?.accessToken.orEmpty()

    override fun execute(call: OkHttpMethodCall): ExecutorResponse {
        val accessToken = getActualAccessToken(call)
        checkAccessTokenIsIgnored(call.method, accessToken)
        val secret = getActualSecret(call)
        checkNonSecretMethodCall(call)
        // Besides the chosen token and secret, the token of every stored credential is passed in
        // as access_token_multi.
        val query = QueryStringGenerator.buildSignedQueryStringForMethod(
                methodName = call.method,
                methodArgs = call.args,
                methodVersion = call.version,
                accessToken = accessToken,
                clientSecret = secret,
                appId = config.appId,
                isMultipleTokens = call.isMultipleTokens,
                access_token_multi = credentials.value.map { it.accessToken },
                isForceAnonymous = call.forceAnonymous
        )

        val body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), validateQueryString(call, query))

        // A per-call requestUrl takes precedence over the executor's default host.
        val endpointHost = call.requestUrl ?: host
        val url = "${resolveEndpoint(endpointHost)}/${call.method}"

        // FORCE_NETWORK keeps OkHttp from answering from its cache. The tag map and any custom tag
        // are stored under their classes, so Request.tag can read them back.
        val request = Request.Builder()
                .post(body)
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .tag(Map::class.java, call.tag?.toMap())
                .apply { call.customTag?.let { tag(it::class.java, it) } }
                .build()

        // The token is read from the first credential before the request is sent.
        val token = credentials.value.activeAccessToken()
        val response = executeRequest(request)
        val jsonObject = readResponse(response)
        return ExecutorResponse(jsonObject, response.headers(), token)
    }

    // Delegates to the parent's non-public resolveEndpoint via reflection; falls back to an empty string.
    private fun resolveEndpoint(host: String): String {
        return try {
            ReflectUtils.callMethod(this, OkHttpExecutor::class.java, "resolveEndpoint", mapOf(String::class.java to host)) as String? ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun executeWithProgress(call: OkHttpPostCall, progressListener: VKApiProgressListener?): ExecutorResponse {
        val body = if (call.isMultipart) {
            MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .updateWith(call.parts)
                    .build()
        } else {
            // File entries are dropped here. Only Text values are URL-encoded as UTF-8 and joined
            // with &, and keys are left as they are, so {a: "x y"} becomes a=x+y.
            RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    call.parts.filterValues { it is HttpMultipartEntry.Text }.map { "${it.key}=${URLEncoder.encode((it.value as HttpMultipartEntry.Text).textValue, Charsets.UTF_8.toString())}" }.joinToString("&")
            )
        }
        val response = executeRequest(
                makePostCallRequestBuilder(call, ProgressRequestBody(body, progressListener))
                        .build()
        )
        val jsonObject = readResponse(response)
        return ExecutorResponse(jsonObject = jsonObject, headers = response.headers())
    }

    private fun MultipartBody.Builder.updateWith(parts: Map<String, HttpMultipartEntry>): MultipartBody.Builder {
        parts.forEach { (name, multipart) ->
            when (multipart) {
                is HttpMultipartEntry.File -> {
                    val part = VKFileFullRequestBody(context, multipart.fileUri)
                    // Quotes are backslash-escaped before encoding, so a"b becomes a%5C%22b, and a
                    // null name becomes an empty filename.
                    this.addFormDataPart(name, URLEncoder.encode(multipart.fileName?.replace("\"", "\\\"") ?: "", Charsets.UTF_8.toString()), part)
                }
                is HttpMultipartEntry.Text -> this.addFormDataPart(name, multipart.textValue)
            }
        }
        return this
    }


}
