// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import com.vk.api.sdk.exceptions.VKApiException
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** Posts each call to the config's host with the config's OkHttp client and parses the JSON answer. */
open class VKApiManager(val config: VKApiConfig) {
    var accessToken: String? = null

    fun <T> execute(call: VKMethodCall, parser: VKApiJSONResponseParser<T>): T {
        val form = FormBody.Builder().apply {
            call.args.forEach { (k, v) -> add(k, v) }
            add("v", call.version)
            accessToken?.let { add("access_token", it) }
        }.build()
        return send(Request.Builder().url("https://" + config.host + "/method/" + call.method).post(form).build(), 0, parser)
    }

    fun <T> execute(call: VKHttpPostCall, progress: VKApiProgressListener?, parser: VKApiJSONResponseParser<T>): T {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            call.files.forEach { (name, file) ->
                val bytes = config.context.contentResolver.openInputStream(file.first)!!.use { it.readBytes() }
                addFormDataPart(name, file.second, bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull()))
            }
        }.build()
        return send(Request.Builder().url(call.url).post(body).build(), call.timeoutMs, parser)
    }

    private fun <T> send(request: Request, timeoutMs: Long, parser: VKApiJSONResponseParser<T>): T {
        val client = config.okHttpProvider.getClient().newBuilder()
            .apply { if (timeoutMs > 0) readTimeout(timeoutMs, TimeUnit.MILLISECONDS) }.build()
        val json = client.newCall(request).execute().use { JSONObject(it.body?.string() ?: "{}") }
        json.optJSONObject("error")?.let { throw VKApiException(it.optString("error_msg")) }
        return parser.parse(json)
    }
}
