/*
 * Wraps each GopPaymentApi call in a suspend function that switches to the IO dispatcher, runs the
 * request inside runCatchingError and returns a Result. Common fields come from the AuthToken and
 * MetaDataProvider, the client type is fixed to "2", and server and role ids are sent as strings.
 * Bodies become results through unwrap, which maps the body to a model or returns it unchanged, or
 * through unwrapPaymentResponse. Id lists go through nullIfEmptyOrJoinToString, so an empty list
 * sends no filter.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.api.response.toAppItems
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.withContext
import java.util.Locale

internal class GopPaymentRepository {
  /**
   * There is no backing field, so each read calls getSignatureRetrofit and create again, and every
   * request uses what the factory returns at that moment.
   */
  private val api: GopPaymentApi
    get() = RetrofitFactory
      .getSignatureRetrofit(ApiHostType.COMMON)
      .create(GopPaymentApi::class.java)

  /**
   * For example, itemIds ["10","11"] are sent as "10,11", and an empty rebateIds list sends no
   * for_rebate_ids. The body is converted with toPaymentChannelList.
   */
  suspend fun getChannelListAsync(
    token: AuthToken,
    params: PaymentInfoRequestParams,
  ): Result<List<PaymentChannel>> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // A missing open id is sent as an empty string here, and the platform comes from
      // token.loginPlatform.
      api.getPaymentChannel(
        accessToken = token.accessToken,
        locale = LocaleUtils.getLocaleStringForServer(params.locale),
        gameId = MetaDataProvider.appId,
        openId = token.openId.orEmpty(),
        channelSource = MetaDataProvider.channelSource.toString(),
        loginPlatform = token.loginPlatform.toString(),
        accountType = "2",
        server = params.serverId.toString(),
        role = params.roleId.toString(),
        itemIds = params.itemIds.nullIfEmptyOrJoinToString(","),
        rebateIds = params.rebateIds.nullIfEmptyOrJoinToString(","),
        appItemId = params.appItemIds.nullIfEmptyOrJoinToString(","),
      ).unwrap { response ->
        response.toPaymentChannelList()
      }
    }
  }

  /**
   * Fetch event pricing data
   */
  suspend fun getEventsPricingAsync(
    token: AuthToken,
    params: PaymentInfoRequestParams,
    paymentProviderId: Int
  ): Result<EventPricingResponse> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // The caller passes the provider id, which is sent as its decimal string, so 3 becomes "3".
      // The body is returned unchanged.
      api.getEventsPricing(
        accessToken = token.accessToken,
        openId = token.openId.orEmpty(),
        gameId = MetaDataProvider.appId,
        accountType = "2",
        serverId = params.serverId.toString(),
        roleId = params.roleId.toString(),
        loginPlatform = token.loginPlatform.toString(),
        channelSource = MetaDataProvider.channelSource.toString(),
        locale = LocaleUtils.getLocaleStringForServer(params.locale),
        providerId = paymentProviderId.toString(),
        region = params.region
      ).unwrap { response ->
        response
      }
    }
  }

  /**
   * Fetch event configuration
   *
   * @param region The region to fetch events for
   * @param version The version to fetch events for
   */
  suspend fun getEventConfigsAsync(
    region: String,
    version: String,
  ): Result<LessIsMoreEventsResponse> = withContext(MSDKDispatchers.IO) {
    // The request outcome is kept so that a successful body can still be rejected below.
    val result = runCatchingError {
      api.getEventConfig(
        MetaDataProvider.appId,
        region,
        version
      ).unwrap { response ->
        response
      }
    }
    // A non-empty error field in the response is treated as a server error
    when (result) {
      is Result.Success -> {
        val data = result.data
        // error is checked as a plain string. "" keeps the Success, while any other text, such as
        // "bad region", becomes a SERVER_ERROR failure carrying that text as its cause message.
        if (data.error.isNotEmpty()) {
          Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(data.error))
        } else {
          Result.Success(data)
        }
      }
      is Result.Failure -> result
    }
  }

  /**
   * Fetch rebate options
   */
  suspend fun getRebateOptionsAsync(
    token: AuthToken,
    serverId: Long,
    roleId: Long,
    locale: Locale,
    rebateIds: List<String>
  ): Result<List<RebateOptionItem>> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // Uses token.originalPlatform, unlike getChannelListAsync. Each rebate in the body is mapped
      // through convertToModelData, so an empty rebates list gives an empty list.
      api.getRebateOptions(
        accessToken = token.accessToken,
        openId = token.openId.orEmpty(),
        gameId = MetaDataProvider.appId,
        loginPlatform = token.originalPlatform.toString(),
        accountType = "2",
        serverId = serverId.toString(),
        roleId = roleId.toString(),
        locale = LocaleUtils.getLocaleStringForServer(locale),
        rebateIds = rebateIds.nullIfEmptyOrJoinToString(",")
      ).unwrap { response ->
        response.rebates.map { it.convertToModelData() }
      }
    }
  }

  /**
   * Initialize payment event
   */
  suspend fun payEventInitAsync(
    token: AuthToken,
    params: PurchaseRequestParams,
  ): Result<EventInitResponse> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // Item and event ids come from params.denomination and the channel from
      // MetaDataProvider.paymentPlatformId. The body goes through unwrapPaymentResponse instead of
      // unwrap.
      api.initPayEvent(
        accessToken = token.accessToken,
        gameId = MetaDataProvider.appId,
        accountType = "2",
        serverId = params.serverId.toString(),
        roleId = params.roleId.toString(),
        channelSource = MetaDataProvider.channelSource.toString(),
        openId = token.openId.orEmpty(),
        itemId = params.denomination.itemId,
        eventId = params.denomination.eventId,
        paymentPlatformId = MetaDataProvider.paymentPlatformId.toString(),
        region = params.region
      ).unwrapPaymentResponse()
    }
  }

  /**
   * Redeems a rebate card for the given server and role. The ids arrive already as strings, and
   * the card id is sent as its decimal string, so 42 becomes "42".
   */
  suspend fun redeemAsync(
    token: AuthToken,
    serverId: String,
    roleId: String,
    rebateCardId: Long?,
  ): Result<RedeemResponse> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      api.redeem(
        accessToken = token.accessToken,
        accountType = "2",
        serverId = serverId,
        roleId = roleId,
        rebateCardId = rebateCardId?.toString()
      ).unwrap { response ->
        response
      }
    }
  }

  /**
   * Cancel payment
   */
  suspend fun cancelPayEvent(
    token: AuthToken,
    params: PurchaseRequestParams,
  ): Result<PaymentBaseResponse> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // Sends the same identifying fields as payEventInitAsync, with params.eventTxnId in place of
      // the region, and unwraps the result the same way.
      api.cancelPayEvent(
        accessToken = token.accessToken,
        gameId = MetaDataProvider.appId,
        accountType = "2",
        serverId = params.serverId.toString(),
        roleId = params.roleId.toString(),
        channelSource = MetaDataProvider.channelSource.toString(),
        openId = token.openId.orEmpty(),
        itemId = params.denomination.itemId,
        eventId = params.denomination.eventId,
        paymentPlatformId = MetaDataProvider.paymentPlatformId.toString(),
        eventTxnId = params.eventTxnId
      ).unwrapPaymentResponse()
    }
  }

  /**
   * Fetches app items
   *
   * @param token Auth Token of platform
   * @param serverId The server id
   * @param roleId The role id
   * @param locale The locale
   * @param itemIds The list of itemId
   */
  suspend fun getAppItemsAsync(
    token: AuthToken,
    serverId: Long,
    roleId: Long,
    locale: Locale,
    itemIds: List<String>,
  ): Result<List<AppItem>> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // Uses token.originalPlatform. itemIds are joined with commas, or omitted when empty, and
      // response.data is converted with toAppItems.
      api.getAppItems(
        accessToken = token.accessToken,
        locale = LocaleUtils.getLocaleStringForServer(locale),
        gameId = MetaDataProvider.appId,
        openId = token.openId.orEmpty(),
        channelSource = MetaDataProvider.channelSource.toString(),
        loginPlatform = token.originalPlatform.toString(),
        accountType = "2",
        server = serverId.toString(),
        role = roleId.toString(),
        appItemIds = itemIds.nullIfEmptyOrJoinToString(","),
      ).unwrap { response ->
        response.data.toAppItems()
      }
    }
  }

  /**
   * Validate purchase eligibility
   *
   * @param token Auth token
   * @param uid Uid of account
   * @param params [PurchaseRequestParams]
   * @param priceCurrencyCode The price point currency code type
   * @param productId The price point product id
   * @param topupLimit The top-up limit, if any
   */
  suspend fun requestPurchaseEligibilityAsync(
    token: AuthToken,
    uid: String,
    params: PurchaseRequestParams,
    priceCurrencyCode: String,
    productId: String,
    topupLimit: Int?
  ): Result<PaymentEligibilityResponse> = withContext(MSDKDispatchers.IO) {
    runCatchingError {
      // Unlike the other calls, a null open id is not replaced by an empty string: !! throws
      // inside the runCatchingError block. A null topupLimit is passed as null, and a value such
      // as 500 becomes "500".
      api.validatePurchase(
        accessToken = token.accessToken,
        openId = token.openId!!.toString(),
        loginPlatform = token.originalPlatform.toString(),
        uid = uid,
        region = params.region,
        priceCurrencyCode = priceCurrencyCode,
        productId = productId,
        topupLimit = topupLimit?.toString(),
        appId = MetaDataProvider.appId,
        accountType = "2",
        paymentPlatformId = MetaDataProvider.paymentPlatformId.toString()
      ).unwrapPaymentResponse()
    }
  }
}

/**
 * Returns null for an empty list, so Retrofit leaves the parameter out. Otherwise it joins the
 * elements, so ["a","b"] with "," gives "a,b" and ["a"] gives "a".
 */
internal fun List<String>.nullIfEmptyOrJoinToString(separator: String) = takeIf { it.isNotEmpty() }?.joinToString(separator)
