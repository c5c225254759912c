/*
 * Sends a purchase commit for a store item to a signed HTTP endpoint and returns the unwrapped
 * response inside a result. The Retrofit interface declares one form-encoded POST. Some of its
 * fields come from the caller, and the rest are defaults such as app id, package name, a fixed
 * receipt and a client type. The companion builds a fresh API instance, switches to the IO
 * dispatcher and fills the fields from the token and the item. It lets runCatchingSuspend capture
 * any thrown failure instead of propagating it.
 */
package com.ixtefen.sdk.android.payment.dummy

import app.device.BuildInfo
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import app.callback.SdkCore
import app.callback.runCatchingSuspend
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import kotlinx.coroutines.withContext
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import app.payment2.unwrapResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API wrapper for the dummy/test channel flow.
 */
interface TestChannelApi {

    /**
     * Default field values are evaluated on each call that omits them, so BuildInfo and
     * SdkCore.application must already be initialised when commit runs.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/test-channel/commit")
    suspend fun commit(
        @Field("access_token") accessToken: String,
        @Field("open_id") openId: String,
        @Field("platform") platform: Int,
        @Field("app_role_id") appRoleId: String,
        @Field("app_server_id") appServerId: String,
        @Field("item_id") itemId: String,
        @Field("user_region") userRegion: String,
        @Field("client_type") clientType: Int = 2,
        @Field("app_id") appId: String = BuildInfo.getAppId().toString(),
        @Field("bundle_id") bundleId: String = SdkCore.application.packageName,
        @Field("receipt") receipt: String = "dummyChannel",
        @Field("transaction_id") transactionId: String
    ): Response<CommitPaymentResponse>

    companion object ApiProvider {
        // A new Retrofit proxy is created for every call and nothing is cached between commits.
        private fun createApi(): TestChannelApi =
            HttpClientFactory.getSignedClient(ApiEnvironment.COMMON).create(TestChannelApi::class.java)

        suspend fun commitWithToken(
            token: AuthToken,
            storeItem: StoreItem
        ) = runCatchingSuspend {
            val transactionId = "999999"
            withContext(IoDispatchers.IO) {
                // A null openId is sent as an empty string, so the open_id field is always present
                // in the form body.
                createApi().commit(
                    accessToken = token.accessToken,
                    openId = token.openId ?: "",
                    platform = token.getEffectiveLoginPlatform(),
                    appRoleId = storeItem.endTime.toString(),
                    appServerId = storeItem.startTime.toString(),
                    itemId = storeItem.itemId,
                    userRegion = storeItem.title,
                    transactionId = transactionId
                ).unwrapResponse()
            }
        }
    }
}
