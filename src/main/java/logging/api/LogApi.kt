/*
 * Declares the HTTP endpoints for uploading SDK logs and fetching log requirements, and wraps them
 * in two suspend helpers. fetchConfig fills the requirements request from the stored login
 * metadata and sends it through a signed client for the common environment. uploadLogs posts
 * metadata fields, a client timestamp and an encoded log through the default client for the
 * logging environment.
 */
package logging.api

import app.callback.Result2 as CallbackResult
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.device.LocaleUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import deviceid.DeviceIdManager
import v1.LoginInfoRegistry
import v1.LoginMetadata
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import kotlin.ULong as UserId

/** Retrofit surface for SDK logging upload and log configuration endpoints. */
internal interface LogApi {
    /**
     * The metadata map goes out as extra form fields beside the fixed timestamp and log fields,
     * and no return type is declared, so the response is not handed back.
     */
    @FormUrlEncoded
    @POST("/api/log/msdk_report")
    suspend fun reportLog(
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any?>,
        @Field("timestamp") clientTimestamp: Long,
        @Field("log") encodedLog: String,
    )

    /**
     * Callers supply only uid, platform, token and open id; device, app, build and locale fields
     * take defaults read at each call, and client type is fixed at 2.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/info/log/requirements")
    suspend fun getConfig(
        @Field("uid") uid: UserId?,
        @Field("platform") platformCode: Int?,
        @Field("access_token") accessToken: String?,
        @Field("open_id") openId: String?,
        @Field("device_id") deviceId: String = DeviceIdManager.getDeviceId().toString(),
        @Field("app_id") appId: Int = BuildInfo.getAppId(),
        @Field("client_type") clientType: Int = 2,
        @Field("source") channelId: Int = BuildInfo.getBuildNumber(),
        @Field("locale") locale: String = LocaleUtils.run { getCurrentLocale().toStringCompat() },
    ): Response<GopLoggingConfigResponse>

    companion object Factory {
        suspend fun fetchConfig(uid: UserId?): CallbackResult<GopLoggingConfigResponse> =
            runCatchingSuspend {
                // A null lookup result, meaning no login metadata is registered, sends platform,
                // access token and open id as null.
                val loginInfo = LoginInfoRegistry.findLoginInfo(LoginMetadata::class) as LoginMetadata?
                createCommonApi().getConfig(
                uid = uid,
                platformCode = loginInfo?.loginPlatformType,
                accessToken = loginInfo?.accessToken,
                openId = loginInfo?.openId,
            ).let {
                // The body is passed through unchanged by an identity mapper.
                app.net.helpers.ResponseUtils.parseBody(it, { data -> data }, null)
            }
            }

        // The result of runCatchingSuspend is discarded, so callers learn nothing about whether
        // the upload succeeded.
        suspend fun uploadLogs(meta: GopLoggingMetadata, timestamp: Long, log: String) {
            runCatchingSuspend {
                createGopApi().reportLog(
                    fields = meta.toParamMap(),
                    clientTimestamp = timestamp,
                    encodedLog = log
                )
            }
        }

        private fun createCommonApi(): LogApi {
            return HttpClientFactory.getSignedClient(ApiEnvironment.COMMON)
                .create(LogApi::class.java)
        }

        private fun createGopApi(): LogApi {
            return HttpClientFactory.getDefaultClient(ApiEnvironment.GOP_LOGGING)
                .create(LogApi::class.java)
        }
    }
}
