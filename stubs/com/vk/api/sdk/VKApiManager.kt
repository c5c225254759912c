// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.dto.common.id.UserId
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Posts each call to the config's host (the server the setting names) with the config's OkHttp client and parses the JSON answer. */
open class VKApiManager(val config: VKApiConfig) {
    var accessToken: String? = null

    /**
     * The SDK runs this through a call chain that retries and passes validation errors to the
     * config's validationHandler; this stub posts once and adds only v and access_token.
     */
    fun <T> execute(call: VKMethodCall, parser: VKApiJSONResponseParser<T>): T {
        val form = FormBody.Builder().apply {
            call.args.forEach { (k, v) -> add(k, v) }
            add("v", call.version)
            accessToken?.let { add("access_token", it) }
        }.build()
        return send(Request.Builder().url(host() + "/method/" + call.method).post(form).build(), 0, parser)
    }

    /** Signs in at the server's sign-in endpoint, which answers {access_token, user_id} for its one user. */
    fun authorize(scopes: Collection<VKScope>, done: (VKAuthenticationResult) -> Unit) {
        val form = FormBody.Builder()
            .add("client_id", config.appId.toString())
            .add("scope", scopes.joinToString(",") { it.name.lowercase() })
            .build()
        val request = try {
            Request.Builder().url(host() + "/authorize").post(form).build()
        } catch (e: VKApiException) {
            return done(VKAuthenticationResult.Failed(VKAuthException(authError = e.message)))
        }
        config.okHttpProvider.getClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                done(VKAuthenticationResult.Failed(VKAuthException(authError = e.message)))

            override fun onResponse(call: Call, response: Response) {
                val json = response.use { JSONObject(it.body?.string().orEmpty().ifEmpty { "{}" }) }
                done(if (json.has("access_token")) {
                    VKAuthenticationResult.Success(VKAccessToken(UserId(json.getLong("user_id")), json.getString("access_token"), null))
                } else {
                    VKAuthenticationResult.Failed(VKAuthException(authError = json.optString("error", "access_denied")))
                })
            }
        })
    }

    private fun host(): String = config.host ?: throw VKApiException("No VK server: ${VKApiConfig.SERVER_PROPERTY} is not set")

    /**
     * The SDK reports upload progress to this listener; this stub ignores progress.
     */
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
        // The SDK throws a VKApiExecutionException that carries the error code; this stub throws
        // VKApiException with error_msg alone.
        json.optJSONObject("error")?.let { throw VKApiException(it.optString("error_msg")) }
        return parser.parse(json)
    }
}
