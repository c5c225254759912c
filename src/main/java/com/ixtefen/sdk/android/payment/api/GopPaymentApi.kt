/*
 * Declares the Retrofit calls for pricing, app items, purchase eligibility, rebate redemption and
 * options, and pay event init, cancel, pricing and configuration. Reads use GET with query
 * parameters, and calls that change state use form-encoded POST. Each returns a raw Response that
 * the repository unwraps. Every call except getEventConfig carries the access token.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.AppItemResponse
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.api.response.RebateOptionsResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GopPaymentApi {

    /**
     * Retrofit leaves null query parameters out of the URL, so the three for_* filters are absent
     * unless the caller passes them.
     */
    @GET("/api/msdk/v2/info/pricing")
    suspend fun getPaymentChannel(
        @Query("access_token") token: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") serverId: String,
        @Query("app_role_id") roleId: String,
        @Query("for_item_ids") itemIds: String? = null,
        @Query("for_rebate_ids") rebateIds: String? = null,
        @Query("for_app_item_ids") appItemIds: String? = null
    ): Response<PricingResponse>

    /**
     * Takes the same identity parameters as getPaymentChannel but only the app item id filter; a
     * null filter is omitted.
     */
    @GET("/api/msdk/v2/info/app-items")
    suspend fun getAppItems(
        @Query("access_token") token: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") serverId: String,
        @Query("app_role_id") roleId: String,
        @Query("for_app_item_ids") itemIds: String? = null
    ): Response<AppItemResponse>

    /**
     * Kotlin fills in the last three defaults at each call that omits them. The app id and channel
     * id are then read from MetaDataProvider, and client_type defaults to "2". All other
     * parameters are required strings.
     */
    @GET("/api/msdk/v2/pay/eligibility")
    suspend fun validatePurchase(
        @Query("access_token") token: String,
        @Query("open_id") openId: String,
        @Query("platform") platform: String,
        @Query("uid") uid: String,
        @Query("user_region") userRegion: String,
        @Query("local_currency") localCurrency: String,
        @Query("item_id") itemId: String,
        @Query("topup_limit") topupLimit: String,
        @Query("app_id") appId: String = MetaDataProvider.getAppId(),
        @Query("client_type") clientType: String = "2",
        @Query("channel_id") channelId: String = MetaDataProvider.getPaymentPlatformId().toString(),
    ): Response<PaymentEligibilityResponse>

    /**
     * Sends no open id or app id; the card is identified by rebate_card_id together with the
     * server and role.
     */
    @POST("/api/msdk/v2/rebates/redeem")
    @FormUrlEncoded
    suspend fun redeem(
        @Field("access_token") token: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") serverId: String,
        @Field("app_role_id") roleId: String,
        @Field("rebate_card_id") rebateCardId: String
    ): Response<RedeemResponse>

    /**
     * for_rebate_ids is the only optional parameter and is omitted when null.
     */
    @GET("/api/msdk/v2/info/rebates")
    suspend fun getRebateOptions(
        @Query("access_token") token: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") serverId: String,
        @Query("app_role_id") roleId: String,
        @Query("locale") locale: String,
        @Query("for_rebate_ids") rebateIds: String? = null
    ): Response<RebateOptionsResponse>

    /**
     * Starts a pay event for one item and event. The channel goes as for_channel_id and the region
     * as region, and the body is parsed as an EventInitResponse.
     */
    @POST("/api/msdk/v2/pay/event/init")
    @FormUrlEncoded
    suspend fun initPayEvent(
        @Field("access_token") token: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") serverId: String,
        @Field("app_role_id") roleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") channelId: String,
        @Field("region") region: String
    ): Response<EventInitResponse>

    /**
     * Takes the same fields as initPayEvent except that event_txn_id replaces region, and it
     * returns only a PaymentBaseResponse.
     */
    @POST("/api/msdk/v2/pay/event/cancel")
    @FormUrlEncoded
    suspend fun cancelPayEvent(
        @Field("access_token") token: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") serverId: String,
        @Field("app_role_id") roleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") channelId: String,
        @Field("event_txn_id") txnId: String
    ): Response<PaymentBaseResponse>

    /**
     * Every parameter is required here, including for_channel_id and region.
     */
    @GET("/api/msdk/v2/info/event/pricing")
    suspend fun getEventsPricing(
        @Query("access_token") token: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") serverId: String,
        @Query("app_role_id") roleId: String,
        @Query("platform") platform: String,
        @Query("source") source: String,
        @Query("locale") locale: String,
        @Query("for_channel_id") channelId: String,
        @Query("region") region: String
    ): Response<EventPricingResponse>

    /**
     * Needs no token or user identity: only app_id, region and version are sent.
     */
    @GET("/api/msdk/v2/info/event/config")
    suspend fun getEventConfig(
        @Query("app_id") id: String,
        @Query("region") region: String,
        @Query("version") version: String
    ): Response<LessIsMoreEventsResponse>
}
