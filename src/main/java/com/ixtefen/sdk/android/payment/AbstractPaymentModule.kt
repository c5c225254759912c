/*
 * Defines an abstract payment gateway that runs each request as a coroutine on the activity's
 * lifecycle scope. It gets the login token and calls paymentApi, mostly on the IO dispatcher, then
 * hands a Result2 to the caller's callback. Channel and pricing loads combine the repository's
 * data with store product queries made through paymentDelegate, and they record in a
 * LocalizeResult whether that query succeeded. Purchases open a transaction in eventRepository, a
 * coordinator created lazily from this module; refreshPaymentState pushes its record count back to
 * the delegate. Subclasses supply paymentDelegate and paymentApi.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.ResultCallback
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.lifecycle.lifecycleScope
import app.net.helpers.withMessage
import app.payment.PaymentRepository2
import app.payment.billing.EventInitInfo
import app.payment.billing.LocalizeResult
import app.payment.billing.PaymentChannel
import app.payment.billing.PaymentChannelInfo
import app.payment.billing.PaymentDetails
import app.payment.billing.PaymentItem
import app.payment.billing.PricingEventInfo
import app.payment.billing.ProductQuantity
import app.payment.billing.RedeemResult
import app.payment.billing.StoreItem
import app.payment.billing.UserPurchaseInfo
import app.payment.items.resolveCurrentItem
import app.payment.items.selectFreeItems
import auth.session.LoginSession
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.PaymentFacade.InitCallback
import com.ixtefen.sdk.android.payment.PaymentFacade.ResultCallback as PurchaseCallback
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import msdk.RegionUtils
import payment.cache.RedeemCache
import java.util.Locale

abstract class AbstractPaymentModule : PaymentGateway {
    abstract val paymentDelegate: PaymentService
    internal abstract val paymentApi: PaymentRepository2

    /**
     * Created on first access, once per module instance, and shared by every caller of this
     * instance.
     */
    val paymentCache: PaymentCache by lazy {
        PaymentCache()
    }
    val localStore: RedeemCache by lazy {
        RedeemCache()
    }

    /**
     * Returns the channel's denominations as they are; it decides which items of a channel are
     * sent for promo lookup.
     */
    private fun flattenItems(channel: PaymentChannel): List<PaymentItem> {
        return channel.denominations
    }

    /**
     * Items whose priceMicros is zero are left out of the promo request, because priceMicros
     * serves as the id matched against entry timestamps.
     */
    private fun hasNonZeroId(item: PaymentItem): Boolean = item.priceMicros != 0L

    private fun idToString(item: PaymentItem): String = item.priceMicros.toString()

    /**
     * Collects the non-zero priceMicros of every channel as string ids, fetches promo entries for
     * them, and renames matching denominations. Example: items priceMicros 0 and 990000 give ids
     * ["990000"]; an entry with timestamp 990000 renames that item, and the zero item is
     * untouched.
     */
    private suspend fun loadEventPricingWithChannels(
        token: AuthToken,
        details: PaymentDetails,
        channels: List<PaymentChannel>,
    ): Result2<List<PaymentChannel>> {
        val itemIds = channels.asSequence()
            .flatMap { channel -> flattenItems(channel).asSequence() }
            .filter(::hasNonZeroId)
            .map(::idToString)
            .toList()
        // With no ids the request is skipped and the channels come back unchanged, so a list of
        // zero-priced items never reaches the network.
        if (itemIds.isEmpty()) {
            return Result2.Success(channels)
        }

        return when (val promoResult = paymentApi.fetchPromoItems(token, details.startTime, details.endTime, details.locale, itemIds)) {
            is Result2.Success -> {
                // associateBy keeps the last entry when two entries share a timestamp.
                val promoById = promoResult.data.associateBy { it.timestamp }
                Result2.Success(channels.map { channel ->
                    val priced = channel.denominations.map { item ->
                        val entry = promoById[item.priceMicros]
                        // Items without a matching entry pass through unchanged. Only the
                        // name is replaced.
                        if (entry != null) item.withOverrides(itemName = entry.info.name) else item
                    }
                    channel.withDenominations(priced)
                })
            }
            is Result2.Failure -> promoResult
        }
    }

    /**
     * Steps run in order: require a token, load items, narrow or rename them, query store products
     * if active, drop empty channels, and fail if none remain.
     */
    private suspend fun loadPaymentChannels(activity: Activity, params: PaymentDetails): Result2<PaymentChannelInfo> {
        return withContext(IoDispatchers.IO) {
            val token = (LoginSession.currentToken() as? Result2.Success)?.data
                ?: return@withContext Result2.Failure(AuthErrorCodes.NOT_LOGGED_IN)
            val itemsResult = paymentApi.loadItems(token, params)
            if (itemsResult is Result2.Failure) {
                return@withContext itemsResult
            }
            val loaded = itemsResult as Result2.Success<List<PaymentChannel>>
            // hasLimit is checked first, so a request that is both limited and private only gets
            // free items and no promo names.
            var channelData: Result2<List<PaymentChannel>> = when {
                params.hasLimit -> Result2.Success(loaded.data.selectFreeItems())
                params.isPrivate -> loadEventPricingWithChannels(token, params, loaded.data)
                else -> loaded
            }

            // Stays NOT_SPECIFIED when no product query is made, either because the request is
            // inactive or because an earlier step failed.
            var localize = LocalizeResult.NOT_SPECIFIED
            if (channelData is Result2.Success && params.isActive) {
                val queryResult = paymentDelegate.queryProducts(activity, channelData.data)
                val isSuccess = queryResult is Result2.Success
                // A failed product query does not fail the load; the unqueried channels are kept
                // and only localize records the failure.
                if (isSuccess) {
                    channelData = queryResult
                }
                localize = LocalizeResult.fromBoolean(isSuccess)
            }
            // Only a failure from the promo lookup can reach this point, because a failure from
            // loadItems has already returned.
            if (channelData is Result2.Failure) {
                return@withContext channelData
            }
            // Channels without denominations are dropped; for example, [A with 2 items, B with 0]
            // becomes [A], and an all-empty list yields PAYMENT_CHANNEL_NOT_FOUND.
            val channels = (channelData as Result2.Success<List<PaymentChannel>>).data
                .filter { it.denominations.isNotEmpty() }

            if (channels.isEmpty()) {
                return@withContext Result2.Failure(PaymentErrors.GoogleBillingErrors.PAYMENT_CHANNEL_NOT_FOUND)
            }

            Result2.Success(PaymentChannelInfo(params, channels, localize))
        }
    }

    /**
     * Loads order items, turns the response into channels, optionally queries products, then
     * returns the denominations of the channel chosen by resolveCurrentItem together with the
     * response's event infos.
     */
    private suspend fun loadEventPricing(activity: Activity, params: PaymentDetails): Result2<PricingEventInfo> {
        return withContext(IoDispatchers.IO) {
            val orderResult = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> paymentApi.loadOrderItems(tokenResult.data, params)
                is Result2.Failure -> tokenResult
            }
            if (orderResult is Result2.Failure) {
                return@withContext orderResult
            }
            val response = (orderResult as Result2.Success<EventPricingResponse>).data
            val channels = response.toPaymentChannelList()
            if (channels.isEmpty()) {
                return@withContext Result2.Failure(PaymentErrors.GoogleBillingErrors.PAYMENT_CHANNEL_NOT_FOUND)
            }

            var localize = LocalizeResult.NOT_SPECIFIED
            var queryResult = channels
            if (params.isActive) {
                val productResult = paymentDelegate.queryProducts(activity, channels)
                val isSuccess = productResult is Result2.Success
                if (isSuccess) {
                    queryResult = (productResult as Result2.Success<List<PaymentChannel>>).data
                }
                localize = LocalizeResult.fromBoolean(isSuccess)
            }

            // If no current channel resolves to Success, the denominations are an empty list and
            // the overall result is still Success.
            val currentItem = queryResult.resolveCurrentItem() as? Result2.Success<PaymentChannel>
            val denoms = currentItem?.data?.denominations ?: emptyList()
            // State is refreshed only for active requests whose product list is non-empty.
            if (params.isActive && queryResult.isNotEmpty()) {
                refreshPaymentState()
            }

            Result2.Success(PricingEventInfo(denoms, response.eventInfos, localize))
        }
    }

    /**
     * Reading eventRepository here creates the coordinator on the first call.
     */
    fun refreshPaymentState() {
        paymentDelegate.setPaymentStatus(eventRepository.getRecordCount())
    }

    /**
     * Lazy, so functions declared above it can use it and it is built only on first use.
     */
    val eventRepository: PaymentCoordinator by lazy {
        PaymentCoordinator.create(this)
    }

    /**
     * Validates the ids, fetches item status off the main thread, and reports the init result. It
     * then starts checkout with the same callback, so that callback first gets the init result and
     * later the purchase result.
     */
    override fun connect(activity: Activity, params: StoreItem, callback: InitCallback) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Both checks run before any network call; when both ids are empty, only itemId is
            // reported.
            if (params.itemId.isEmpty()) {
                callback.onInitResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage("itemId is empty")))
                return@launch
            }
            if (params.eventId.isEmpty()) {
                callback.onInitResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage("eventId is empty")))
                return@launch
            }
            val itemStatus = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> withContext(IoDispatchers.IO) {
                    paymentApi.fetchItemStatus(tokenResult.data, params)
                }
                is Result2.Failure -> tokenResult
            }
            if (itemStatus is Result2.Failure) {
                callback.onInitResult(itemStatus)
                return@launch
            }
            val status = (itemStatus as Result2.Success<EventInitResponse>).data
            callback.onInitResult(Result2.Success(EventInitInfo(status)))

            // Copies params through the builder, replacing only eventId with the server's
            // eventTransactionId.
            val paymentOrder = params.toBuilder().apply {
                eventId = status.eventTransactionId
            }.build()

            startCheckout(activity, paymentOrder, callback)
        }
    }

    /**
     * Payment state is refreshed after the load whether it succeeded or failed.
     */
    override fun queryOrder(activity: Activity, params: PaymentDetails, callback: ResultCallback) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val result = loadPaymentChannels(activity, params)
            refreshPaymentState()
            callback.onResult(result)
        }
    }

    /**
     * Launched on Dispatchers.Main, unlike the IO-launched queries below, so fetchStoreItems is
     * called from that context.
     */
    override fun queryItems(activity: Activity, startTime: Long, endTime: Long, locale: Locale, itemIds: List<String>, callback: ResultCallback) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val result = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> paymentApi.fetchStoreItems(tokenResult.data, startTime, endTime, locale, itemIds)
                is Result2.Failure -> tokenResult
            }
            callback.onResult(result)
        }
    }

    /**
     * Delivers the pricing result, or its failure, unchanged.
     */
    override fun submitOrder(activity: Activity, params: PaymentDetails, callback: ResultCallback) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val pricingEventInfo = loadEventPricing(activity, params)
            callback.onResult(pricingEventInfo)
        }
    }

    /**
     * Validates itemId, requires a token, records the time range, and opens a coordinator
     * transaction whose id is passed to the delegate's payment. Success is not reported here; both
     * the coordinator and the delegate hold the callback.
     */
    override fun startCheckout(activity: Activity, params: StoreItem, callback: PurchaseCallback) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (params.itemId.isEmpty()) {
                callback.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage("itemId is empty")), ProductQuantity.empty())
                return@launch
            }

            val token = (LoginSession.currentToken() as? Result2.Success)?.data
            if (token == null) {
                callback.onResult(Result2.Failure(AuthErrorCodes.NOT_LOGGED_IN), ProductQuantity.empty())
                return@launch
            }

            // Recorded before the transaction opens, so it is kept even when startPayment fails.
            eventRepository.updateLastUserInfo(params.startTime, params.endTime)

            val startResult = eventRepository.startPayment(activity, params.startTime, params.endTime, params.itemId, callback)
            if (startResult is Result2.Failure) {
                callback.onResult(startResult, ProductQuantity.empty())
                return@launch
            }
            val eventId = (startResult as Result2.Success<String>).data
            val paymentResult = paymentDelegate.startPayment(activity, eventId, token, params, callback)
            // On a delegate failure the error is submitted to the server, and the removed record
            // delivers it. If removeRecord returns null, nothing is delivered here.
            if (paymentResult is Result2.Failure) {
                paymentApi.submitItem(token, params, paymentResult.error)
                eventRepository.removeRecord(eventId)?.deliverResult(paymentResult)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no coroutine.
     */
    override fun confirmPayment(activity: Activity, title: String, params: PaymentDetails, callback: PurchaseCallback) {
        // Without a registered UI launcher the caller gets UNSUPPORTED_OPERATION with an empty
        // quantity, and no transaction is opened.
        val launcher = PaymentModuleRegistry.paymentUILauncher
        if (launcher == null) {
            val errorModule =
                ErrorCodes.UNSUPPORTED_OPERATION.withMessage("Payment UI module is not found")
            callback.onResult(Result2.Failure(errorModule), ProductQuantity.empty())
            return
        }
        // The UI's outcome reaches the callback through the transaction opened here.
        PaymentModuleRegistry.paymentMediator = this
        val key = eventRepository.beginTopUpUITransaction(activity, params.startTime, params.endTime, "", callback)
        launcher.start(activity, key, title, params)
    }

    /**
     * Uses the same promo endpoint as private channel pricing, with rebateIds as the ids, and
     * returns the raw result.
     */
    override fun queryHistory(activity: Activity, startTime: Long, endTime: Long, locale: Locale, rebateIds: List<String>, callback: ResultCallback) {
        activity.lifecycleScope.launch(IoDispatchers.IO) {
            val purchaseInfo = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> paymentApi.fetchPromoItems(tokenResult.data, startTime, endTime, locale, rebateIds)
                is Result2.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                callback.onResult(purchaseInfo)
            }
        }
    }

    /**
     * The token only gates the call; fetchLessIsMoreEvents receives the converted region and
     * paymentOption but not the token.
     */
    override fun updateSubscription(activity: Activity, region: String, paymentOption: Boolean, callback: ResultCallback) {
        activity.lifecycleScope.launch(IoDispatchers.IO) {
            val eventData = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> paymentApi.fetchLessIsMoreEvents(with(RegionUtils) { region.region() }, paymentOption)
                is Result2.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                callback.onResult(eventData)
            }
        }
    }

    /**
     * Needs no token and runs on the lifecycle scope's default dispatcher, returning whatever the
     * delegate's initialize yields.
     */
    override fun restorePurchases(activity: Activity, callback: ResultCallback) {
        activity.lifecycleScope.launch {
            callback.onResult(paymentDelegate.initialize())
        }
    }

    /**
     * On a valid token it records the time range and asks the delegate to restore purchases. State
     * is refreshed on Main before the callback, even on failure.
     */
    override fun queryBalance(activity: Activity, startTime: Long, endTime: Long, callback: ResultCallback) {
        activity.lifecycleScope.launch(IoDispatchers.IO) {
            val result = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> {
                    eventRepository.updateLastUserInfo(startTime, endTime)
                    paymentDelegate.restorePurchases(activity, tokenResult.data)
                }
                is Result2.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                refreshPaymentState()
                callback.onResult(result)
            }
        }
    }

    /**
     * Item and order ids are sent as decimal strings and a null userId is passed on as is; only a
     * success is wrapped in RedeemResult.
     */
    override fun redeemCode(activity: Activity, userId: Long?, itemId: Long, orderId: Long, callback: ResultCallback) {
        activity.lifecycleScope.launch(IoDispatchers.IO) {
            val result = when (val tokenResult = LoginSession.currentTokenResult()) {
                is Result2.Success -> paymentApi.redeemCode(tokenResult.data, itemId.toString(), orderId.toString(), userId)
                is Result2.Failure -> tokenResult
            }
            withContext(Dispatchers.Main) {
                val redeemResult = when (result) {
                    is Result2.Success -> Result2.Success(RedeemResult(result.data))
                    is Result2.Failure -> result
                }
                callback.onResult(redeemResult)
            }
        }
    }
}
