package com.ixtefen.sdk.android.logging.gop.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface GopLoggingApi {

    /**
     * Get the config for logging for the user with the specific user id.
     *
     * @param uid the user id we want to fetch the config for
     * @param platform the login platform of this user
     * @param accessToken the access token of this user
     * @param openId the open id of this user
     * @param deviceId device id (defaults to DeviceUtils.getDeviceId())
     * @param appId app id (defaults to MetaDataProvider.getAppIdInt())
     * @param clientType client type (defaults to 2)
     * @param source source (defaults to MetaDataProvider.getChannelSource())
     * @param locale locale of the user (defaults to LocaleUtils.getLocaleStringForServer())
     *
     * @return the [Response] wrapping the [GopLoggingConfigResponse] object
     */
    @FormUrlEncoded
    @POST(GET_CONFIG_API)
    suspend fun getConfig(
        @Field("uid") uid: ULong,
        @Field("platform") platform: Int?,
        @Field("access_token") accessToken: String?,
        @Field("open_id") openId: String?,
        @Field("device_id") deviceId: String = DeviceUtils.deviceId.toString(),
        @Field("app_id") appId: Int = MetaDataProvider.getAppIdInt(),
        @Field("client_type") clientType: Int = 2,
        @Field("source") source: Int = MetaDataProvider.getChannelSource(),
        @Field("locale") locale: String = LocaleUtils.getLocaleStringForServer()
    ): Response<GopLoggingConfigResponse>

    /**
     * Report the log
     *
     * @param metadata the metadata of the user and the sdk
     * @param timestamp the timestamp of the log
     * @param log the actual log content
     */
    @FormUrlEncoded
    @POST(REPORT_API)
    suspend fun report(
        @FieldMap metadata: Map<String, Any>,
        @Field("timestamp") timestamp: Long,
        @Field("log") log: String
    )

    /**
     * Callers go through these wrappers rather than the interface, so each request is built on the
     * Retrofit instance its endpoint needs.
     */
    companion object {

        /**
         * [GET_CONFIG_API] leads to the api endpoint used to get the logging config of the user
         */
        const val GET_CONFIG_API = "/api/msdk/v2/info/log/requirements"

        /**
         * [REPORT_API] leads to the api endpoint used to report the log
         */
        const val REPORT_API = "/api/log/msdk_report"

        // This getter runs on every access, so create() is called for each getConfig request.
        // Config uses the sort-signature Retrofit on the COMMON host, unlike report.
        private val configRetrofit: GopLoggingApi
            get() = RetrofitFactory.getSortSignatureRetrofit(ApiHostType.COMMON).create(
                GopLoggingApi::class.java
            )

        // Reports go to the GOP_LOGGING host with the plain Retrofit, so the two endpoints never
        // share a base URL or signing. create() is called on every access.
        private val loggingRetrofit: GopLoggingApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.GOP_LOGGING).create(
                GopLoggingApi::class.java
            )

        /**
         * Get the config of the user using this [getConfig] function.
         *
         * @param uid the uid of the user we want to get the config for
         *
         * @return a [Result] containing the [GopLoggingConfigResponse] object or the error
         */
        suspend fun getConfig(uid: ULong): Result<GopLoggingConfigResponse> =
            runCatchingError { configRetrofit.getConfig(uid, null, null, null).unwrap() }

        /**
         * Report the log
         *
         * @param metadata the metadata of the user and the sdk
         * @param startTime the timestamp of the log
         * @param log the actual log content
         */
        suspend fun report(metadata: GopLoggingMetadata, startTime: Long, log: String) {
            // The Result from runCatchingError is discarded, so the caller cannot tell whether a
            // report succeeded or failed.
            runCatchingError {
                // The metadata map entries go out as form fields next to timestamp and log, and
                // startTime is sent as the "timestamp" field.
                loggingRetrofit.report(metadata.toParamMap(), startTime, log)
            }
        }
    }
}
