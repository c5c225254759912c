/*
 * Declares the Retrofit endpoints for pricing, rebates, events, app items and purchase
 * eligibility. Every method is a suspend call returning a raw Response, so non-success HTTP
 * statuses arrive as values for the caller to check rather than as thrown errors. Reads use GET
 * with query parameters, and state changes use form-encoded POST fields. Retrofit drops any
 * parameter whose value is null. A nullable id list, such as the null that JoinUtils.join returns
 * for an empty list, therefore simply leaves that filter out of the request.
 */
package app.payment

import com.ixtefen.sdk.android.payment.api.response.AppItemResponse
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.api.response.RebateOptionsResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface PaymentApi {
    /**
     * The three for_* filters are independent and each may be null; a non-null filter is sent as
     * one string.
     */
    @GET("/api/msdk/v2/info/pricing")
    suspend fun getPricing(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_channel_id") forChannelId: String,
        @Query("for_item_ids") forItemIds: String?,
        @Query("for_rebate_ids") forRebateIds: String?,
        @Query("for_app_item_ids") forAppItemIds: String?,
    ): Response<PricingResponse>

    /**
     * Takes the same session and role parameters as pricing, filtered only by rebate ids.
     */
    @GET("/api/msdk/v2/info/rebates")
    suspend fun getRebates(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("locale") locale: String,
        @Query("for_rebate_ids") forRebateIds: String?,
    ): Response<RebateOptionsResponse>

    /**
     * Unlike the other calls it sends no open_id or app_id; a null rebate_card_id is left out of
     * the form.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/rebates/redeem")
    suspend fun redeemRebate(
        @Field("access_token") accessToken: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("rebate_card_id") rebateCardId: String?,
    ): Response<RedeemResponse>

    /**
     * Every parameter is required here, including region.
     */
    @GET("/api/msdk/v2/info/event/pricing")
    suspend fun getEventPricing(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("platform") platform: String,
        @Query("source") source: String,
        @Query("locale") locale: String,
        @Query("for_channel_id") forChannelId: String,
        @Query("region") region: String,
    ): Response<EventPricingResponse>

    /**
     * Starts an event purchase for one item; every field is required.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/init")
    suspend fun initEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") forChannelId: String,
        @Field("region") region: String,
    ): Response<EventInitResponse>

    /**
     * Takes the same item and event identifiers as initEvent, plus event_txn_id naming the
     * transaction to cancel, and returns only the base response.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/cancel")
    suspend fun cancelEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") forChannelId: String,
        @Field("event_txn_id") eventTxnId: String,
    ): Response<PaymentBaseResponse>

    /**
     * The only call that sends no access token or open_id; it depends only on app, region and
     * version.
     */
    @GET("/api/msdk/v2/info/event/config")
    suspend fun getLessIsMoreEventsConfig(
        @Query("app_id") appId: String,
        @Query("region") region: String,
        @Query("version") version: String,
    ): Response<LessIsMoreEventsResponse>

    /**
     * Like getPricing but without the item and rebate filters, keeping only for_app_item_ids.
     */
    @GET("/api/msdk/v2/info/app-items")
    suspend fun getAppItems(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_app_item_ids") forAppItemIds: String?,
    ): Response<AppItemResponse>

    /**
     * uid and topup_limit are optional and left out when null; the other parameters, including
     * item_id and channel_id, are always sent.
     */
    @GET("/api/msdk/v2/pay/eligibility")
    suspend fun checkEligibility(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("platform") platform: String,
        @Query("uid") uid: String?,
        @Query("user_region") userRegion: String,
        @Query("local_currency") localCurrency: String,
        @Query("item_id") itemId: String,
        @Query("topup_limit") topupLimit: String?,
        @Query("app_id") appId: String,
        @Query("client_type") clientType: String,
        @Query("channel_id") channelId: String,
    ): Response<PaymentEligibilityResponse>
}
