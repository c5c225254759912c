/*
 * Runs the SDK's payment operations for an Activity, mostly by getting a login token, calling the
 * remote GopService and/or the store-side BillingService, and handing a Result to a callback. Each
 * flow is launched in the activity's lifecycle scope; network work runs on MSDKDispatchers.IO and
 * results are mostly delivered from the main thread. Purchases go through transactionRecord: a
 * transaction is begun, its id is passed to billingService.purchase, and the transaction is
 * finished here only when billing fails. Several flows call onTransactionFinish, which reports
 * transactionRecord.size to billingService. Subclasses supply both services, and the caches and
 * record are created lazily on first access.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.ext.filterOutRebateItems
import com.ixtefen.sdk.android.payment.ext.pickPaymentChannelByPlatformId
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.LocalizeResult
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PaymentMediator {

    /**
     * Remote payment API used for channels, pricing, rebates, events, redeem and app items; each
     * call returns a Result rather than throwing.
     */
    abstract val gopService: GopService

    /**
     * Store-side billing that runs purchases, inventory scans and price localization.
     */
    abstract val billingService: BillingService

    val paymentCache: PaymentCache by lazy {
        PaymentCache()
    }

    val redeemCache: RedeemCache by lazy {
        RedeemCache()
    }

    /**
     * Built with this mediator, so the record is tied to this instance's services.
     */
    val transactionRecord: TransactionRecord by lazy {
        TransactionRecord.create(this)
    }

    /**
     * Fails at once with UNSUPPORTED_OPERATION and default extra info when no payment UI launcher
     * is registered. Otherwise it begins a top-up UI transaction so the launcher receives the
     * request that carries the callback.
     */
    fun showEmbeddedWindow(
        activity: Activity,
        title: String,
        params: PaymentInfoRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        val launcher = PaymentModuleRegistry.paymentUILauncher
        if (launcher == null) {
            val error = CommonError.UNSUPPORTED_OPERATION
                .withCauseMessage("Payment UI module is not found")
            callback.onResult(Result.Failure(error), PaymentExtraInfo.default())
            return
        }

        val request = transactionRecord.beginTopUpUITransaction(
            activity, params.serverId, params.roleId, "", callback
        )
        launcher.start(activity, request, title, params)
    }

    fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    ) {
        // Main.immediate starts the coroutine without a redispatch when already on the main
        // thread; the blocking work moves to IO inside getChannelListAsync.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = getChannelListAsync(activity, params)
            // Runs before the callback and for both success and failure.
            onTransactionFinish()
            callback.onResult(result)
        }
    }

    /**
     * Pipeline: token check, fetch channels, optional rebate filtering or naming, optional price
     * localization, then removal of channels with no items.
     */
    private suspend fun getChannelListAsync(
        activity: Activity,
        params: PaymentInfoRequestParams
    ): Result<PaymentChannelInfo> {
        return withContext(MSDKDispatchers.IO) {
            // With no active token, no network call is made.
            val inventoryToken = getActiveToken() ?: return@withContext Result.Failure(LoginError.INVALID_TOKEN)
            val getChannelListResult = gopService.getChannelList(inventoryToken, params)
            if (getChannelListResult is Result.Failure) {
                return@withContext getChannelListResult
            }
            val channelList = (getChannelListResult as Result.Success<List<PaymentChannel>>).data

            // filterNonRebateOptions is checked first, so when both flags are set the rebate names
            // are never fetched.
            val updateRebateInfoResult = if (params.filterNonRebateOptions) {
                Result.Success(channelList.filterOutRebateItems())
            } else if (params.requireRebateCardsInfo) {
                updateRebateItems(inventoryToken, params, channelList)
            } else {
                getChannelListResult
            }

            var localizeResult = LocalizeResult.NOT_SPECIFIED
            var localizeChannelListResult = updateRebateInfoResult
            // Localization is tried only on a successful list; a failed rebate lookup skips it and
            // is returned below.
            if (updateRebateInfoResult is Result.Success && params.localizeProductPrice) {
                val localizedResult = billingService.localizeProductPrice(activity, updateRebateInfoResult.data)
                // keep the unlocalized list when localization fails
                if (localizedResult is Result.Success) {
                    localizeChannelListResult = localizedResult
                }
                // Stays NOT_SPECIFIED when localization was not requested; otherwise it records
                // whether localization succeeded, even though a failure still returns the
                // unlocalized list.
                localizeResult = LocalizeResult.create(localizedResult is Result.Success)
            }

            if (localizeChannelListResult is Result.Failure) {
                return@withContext localizeChannelListResult
            }
            val list = (localizeChannelListResult as Result.Success<List<PaymentChannel>>).data
            // For example, three channels where one has an empty items list leave two; if all are
            // empty, the result is PAYMENT_CHANNEL_NOT_FOUND.
            val validList = list.filter {
                it.items.isNotEmpty()
            }
            if (validList.isEmpty()) {
                Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
            } else {
                Result.Success(PaymentChannelInfo(params, validList, localizeResult))
            }
        }
    }

    /**
     * Replaces item names with rebate option names. A rebateCardId of 0 marks an item with no
     * rebate card.
     */
    private suspend fun updateRebateItems(
        token: AuthToken,
        params: PaymentInfoRequestParams,
        channelList: List<PaymentChannel>
    ): Result<List<PaymentChannel>> {
        val serverId = params.serverId
        val roleId = params.roleId
        val locale = params.locale
        // Items with rebateCardId 0, 12 and 0 give ["12"]; duplicate ids are not removed.
        val rebateIds = channelList.flatMap { it.items }
            .filter { it.rebateCardId != 0L }
            .map {
                it.rebateCardId.toString()
            }
        // Skips the network call when no item has a rebate card.
        if (rebateIds.isEmpty()) {
            return Result.Success(channelList)
        }

        return when (val rebateResult = gopService.getRebateOptionsAsync(token, serverId, roleId, locale, rebateIds)) {
            is Result.Success -> {
                // Only the name is copied from the matching option; items with no match are kept
                // unchanged.
                val rebateMap = rebateResult.data.associateBy { it.id }
                val updatedRebateChannelList = channelList.map { channel ->
                    val updatedRebateItems = channel.items.map { item ->
                        rebateMap[item.rebateCardId]?.let {
                            item.copy(name = it.info.name)
                        } ?: item
                    }
                    channel.copy(items = updatedRebateItems)
                }
                Result.Success(updatedRebateChannelList)
            }
            is Result.Failure -> rebateResult
        }
    }

    /**
     * Order matters: token check, record user info, begin the transaction, mark step 1, then bill.
     * A failure to begin is reported with default extra info and nothing is billed.
     */
    open fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val token = getActiveToken()
            if (token == null) {
                callback.onResult(Result.Failure(LoginError.INVALID_TOKEN), PaymentExtraInfo.default())
                return@launch
            }

            transactionRecord.updateLastUserInfo(params.serverId, params.roleId)
            val beginResult = transactionRecord.beginPurchaseTransaction(
                activity,
                params.serverId,
                params.roleId,
                params.denomination.itemId,
                callback
            )
            if (beginResult is Result.Failure) {
                callback.onResult(beginResult, PaymentExtraInfo.default())
                return@launch
            }
            // The transaction id produced by the record is the key for the step update, the
            // billing call and finishTransaction.
            val transactionId = (beginResult as Result.Success<String>).data
            transactionRecord.updatePaymentStep(transactionId, 1)
            // The callback is also passed to billing, and a successful purchase leaves the
            // transaction open in this method.
            val billingResult = billingService.purchase(activity, transactionId, token, params, callback)
            if (billingResult is Result.Failure) {
                // The event is cancelled first. The callback is notified only if finishTransaction
                // still returns a transaction for this id.
                gopService.cancelEventIfNecessary(token, params, billingResult.error)
                transactionRecord.finishTransaction(transactionId)?.notifyCallback(billingResult)
            }
        }
    }

    fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = getEventsPricingAsync(activity, params)
            callback.onResult(result)
        }
    }

    /**
     * Unlike getChannelListAsync, it uses obtainActiveToken and forwards that call's failure as
     * the result.
     */
    private suspend fun getEventsPricingAsync(
        activity: Activity,
        params: PaymentInfoRequestParams
    ): Result<PricingEventInfo> {
        return withContext(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val eventPricingResult = if (tokenResult is Result.Success) {
                val inventoryToken = tokenResult.data
                gopService.getEventsPricing(inventoryToken, params, MetaDataProvider.paymentPlatformId)
            } else {
                // A failed token result is cast to the response type so it flows into the same
                // failure return below.
                tokenResult as Result<EventPricingResponse>
            }

            if (eventPricingResult is Result.Failure) {
                return@withContext eventPricingResult
            }
            val response = (eventPricingResult as Result.Success<EventPricingResponse>).data

            var channelList = response.toPaymentChannelList()
            // An empty channel list fails before any localization is attempted.
            if (channelList.isEmpty()) {
                return@withContext Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
            }

            var localizeResult = LocalizeResult.NOT_SPECIFIED
            if (params.localizeProductPrice) {
                val localizeChannelListResult = billingService.localizeProductPrice(activity, channelList)
                if (localizeChannelListResult is Result.Success) {
                    channelList = localizeChannelListResult.data
                }
                localizeResult = LocalizeResult.create(localizeChannelListResult is Result.Success)
            }

            // If no channel matches the platform id, the result still succeeds, with an empty
            // inventory list and only the pricing events.
            val pickResult = channelList.pickPaymentChannelByPlatformId()
            val pricingInventories: List<Denomination> =
                (pickResult as? Result.Success<PaymentChannel>)?.data?.items ?: emptyList()

            val result = Result.Success(PricingEventInfo(pricingInventories, response.pricingEvents, localizeResult))
            // Unlike getChannelList, the finish hook runs only when localization was requested,
            // and here it is called from the IO context.
            if (params.localizeProductPrice && channelList.isNotEmpty()) {
                onTransactionFinish()
            }
            return@withContext result
        }
    }

    /**
     * Stores the server and role as last user info only after a token is obtained, then scans
     * pending purchases on IO.
     */
    fun scanPurchaseInventory(
        activity: Activity, serverId: Long, roleId: Long,
        callback: Callback<ScanResult>
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val result: Result<ScanResult> = when (tokenResult) {
                is Result.Success -> {
                    transactionRecord.updateLastUserInfo(serverId, roleId)
                    billingService.scanPurchaseInventory(activity, tokenResult.data)
                }
                is Result.Failure -> tokenResult
            }
            // Both the finish hook and the callback run on the main thread, including on a token
            // failure.
            withContext(Dispatchers.Main) {
                onTransactionFinish()
                callback.onResult(result)
            }
        }
    }

    /**
     * The token only gates the call and is not passed to loadEventConfigs.
     */
    fun loadEventConfigs(
        activity: Activity,
        region: String,
        activeOnly: Boolean,
        callback: Callback<List<LessIsMoreEvent>>
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val result: Result<List<LessIsMoreEvent>> = when (tokenResult) {
                is Result.Success -> {
                    // An empty region falls back to the device's default country.
                    val countryCode = region.ifEmpty {
                        LocaleUtils.getDefaultDeviceCountry()
                    }
                    gopService.loadEventConfigs(countryCode, activeOnly)
                }
                is Result.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    /**
     * Fetches rebate options for the given ids and returns them to the callback unchanged on the
     * main thread.
     */
    fun getRebateOptions(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val result: Result<List<RebateOptionItem>> = when (tokenResult) {
                is Result.Success ->
                    gopService.getRebateOptionsAsync(tokenResult.data, serverId, roleId, locale, rebateIds)
                is Result.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    /**
     * The init result goes to the callback first. On failure the flow stops. On success the
     * purchase starts with the returned event transaction id and the same callback, so the
     * purchase result is reported through it as well.
     */
    fun payEventInit(activity: Activity, params: PurchaseRequestParams, callback: PaymentManager.EventCallback) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val result: Result<EventInitResponse> = when (tokenResult) {
                is Result.Success -> gopService.payEventInit(tokenResult.data, params)
                is Result.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                if (result is Result.Failure) {
                    callback.onInitResult(result as Result<EventInitResult>)
                } else {
                    val eventInitResponse = (result as Result.Success<EventInitResponse>).data
                    callback.onInitResult(Result.Success(EventInitResult(eventInitResponse)))

                    // A copy is built with a builder, so the caller's params object is not
                    // modified.
                    val paramsBuilder = params.newBuilder()
                    paramsBuilder.setEventTxnId(eventInitResponse.eventTransactionId)
                    purchase(activity, paramsBuilder.build(), callback)
                }
            }
        }
    }

    /**
     * Server and role ids are sent as strings; a null rebateCardId is passed through as is.
     */
    fun redeem(
        activity: Activity, rebateCardId: Long?,
        serverId: Long, roleId: Long,
        callback: Callback<RedeemInfo>
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val tokenResult = obtainActiveToken()
            val result: Result<RedeemResponse> = when (tokenResult) {
                is Result.Success ->
                    gopService.redeem(tokenResult.data, serverId.toString(), roleId.toString(), rebateCardId)
                is Result.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                val redeemResult: Result<RedeemInfo> = when (result) {
                    is Result.Success -> Result.Success(RedeemInfo(result.data))
                    is Result.Failure -> result
                }
                callback.onResult(redeemResult)
            }
        }
    }

    fun getAppItems(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>
    ) {
        // Launched on Dispatchers.Main, unlike the other lookups, so any switch to a background
        // thread is left to the called functions.
        activity.getLifecycleScope().launch(Dispatchers.Main) {
            val tokenResult = obtainActiveToken()
            val result: Result<List<AppItem>> = when (tokenResult) {
                is Result.Success ->
                    gopService.getAppItemsAsync(tokenResult.data, serverId, roleId, locale, itemIds)
                is Result.Failure -> tokenResult
            }
            callback.onResult(result)
        }
    }

    /**
     * Reports the current number of recorded transactions to billingService.
     */
    internal fun onTransactionFinish() {
        billingService.onTransactionFinish(transactionRecord.size)
    }
}
