/*
 * Wraps a PaymentRepository with payment-specific rules and caching. Most methods hand their
 * arguments straight to the repository and return its Result2 unchanged. submitItem drops
 * incomplete items and purchases that ended in certain errors. loadItems turns an empty pricing
 * list into a failure. fetchLessIsMoreEvents uses PaymentCache to keep the event config and its
 * version in step with the server. redeemCode uses RedeemCache to throttle attempts and records
 * the outcome of each one.
 */
package app.payment

import app.callback.Result2
import app.callback.Result2.Failure
import app.callback.Result2.Success
import app.payment.billing.ChannelItemParams
import app.payment.billing.ChannelPaymentParams
import app.payment.billing.LessIsMoreEvent
import app.payment.billing.PaymentChannel
import app.payment.billing.UserPurchaseInfo
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import app.payment.billing.PaymentDetails
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.PaymentErrors
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import msdk.ErrorCodes
import msdk.MsdkError
import payment.cache.RedeemCache
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class PaymentRepository2(
    private val paymentCache: PaymentCache,
    private val cache: RedeemCache
) {

    /**
     * Each instance creates its own PaymentRepository, and every network call in this class goes
     * through it.
     */
    private val repository: PaymentRepository = PaymentRepository()

    suspend fun submitItem(token: AuthToken, item: StoreItem, msdkError: MsdkError) {
        val itemId = item.itemId
        val eventId = item.eventId
        val description = item.description

        // check if item id, event id and description are provided and not empty
        val nonEmpty = !(itemId.isEmpty() || eventId.isEmpty() || description.isEmpty())
        // Payment-failed, pending-transaction and network-error codes block the submission. For
        // example, an item with all fields filled but error code PENDING_TRANSACTION is never
        // submitted.
        val notError = when (msdkError.code) {
            PaymentErrors.PAYMENT_FAILED.code,
            PaymentErrors.PENDING_TRANSACTION.code,
            ErrorCodes.NETWORK_ERROR.code -> false
            else -> true
        }
        // If either check fails, the method returns without any call and without reporting
        // anything.
        if (nonEmpty && notError) {
            // submit only items with non empty ids and description
            repository.submitPurchase(token, ChannelItemParams(item))
        }
    }

    suspend fun fetchStoreItems(
        token: AuthToken,
        currentPage: Long,
        pageSize: Long,
        region: Locale,
        islands: List<String>
    ): Result2<List<AppItem>> {
        return repository.fetchAppItems(token, currentPage, pageSize, region, islands)
    }

    suspend fun loadItems(
        token: AuthToken,
        params: PaymentDetails
    ): Result2<List<PaymentChannel>> {
        val queryPricing = repository.fetchPricing(token, ChannelPaymentParams(params))
        return when (queryPricing) {
            is Success -> {
                val storeItems = queryPricing.data
                // Callers never receive an empty Success: no pricing entries means
                // PAYMENT_CHANNEL_NOT_FOUND.
                if (storeItems.isEmpty()) Failure(PaymentErrors.GoogleBillingErrors.PAYMENT_CHANNEL_NOT_FOUND)
                else Success(storeItems)
            }
            is Failure -> queryPricing
        }
    }

    suspend fun loadOrderItems(token: AuthToken, params: PaymentDetails): Result2<EventPricingResponse> {
        // load order items
        return repository.fetchPaymentDetails(token, ChannelPaymentParams(params))
    }

    suspend fun fetchPromoItems(
        token: AuthToken,
        currentPage: Long,
        pageSize: Long,
        currencyRegion: Locale,
        list: List<String>
    ): Result2<List<UserPurchaseInfo>> {
        return repository.fetchRebateOptions(token, currentPage, pageSize, currencyRegion, list)
    }

    suspend fun fetchLessIsMoreEvents(region: String, visibleOnly: Boolean): Result2<List<LessIsMoreEvent>> {
        // The locally cached version is sent with the request, and the server's answer is compared
        // against it to decide whether the cache is stale.
        val localCachedVersion = paymentCache.getEventConfigVersion()
        // load less is more items
        val item = repository.fetchCountryInfo(region, localCachedVersion)

        return when (item) {
            is Success -> {
                var info = item.data

                // When the versions differ, the new version is saved before the config, and the
                // freshly returned events are used. When they match, events are read from the
                // cache for that version. A Failure leaves the cache untouched.
                val events = if (info.version != localCachedVersion) {
                    // store the new config version and config
                    paymentCache.run {
                        saveEventConfigVersion(info.version)
                        saveEventConfig(info)
                    }
                    // get new events
                    info.events
                } else {
                    // get cached events
                    paymentCache.getEventConfig(localCachedVersion)
                }

                // filter desired events
                val visibleEvents = filterEvents(events, visibleOnly)

                // Filtering runs on both the fresh and the cached event lists, so visibility is
                // always judged against the current time.
                Success(visibleEvents)
            }
            is Failure -> item
        }
    }

    suspend fun fetchItemStatus(token: AuthToken, item: StoreItem): Result2<EventInitResponse> {
        return repository.createItemOrder(token, ChannelItemParams(item))
    }

    suspend fun redeemCode(
        token: AuthToken,
        code: String,
        region: String,
        currentMillis: Long?
    ): Result2<RedeemResponse> {
        // When the cache refuses another attempt, the method fails before any network request is
        // made.
        if (!cache.shouldRedeem()) {
            // return redemption limit reached
            return Failure(PaymentErrors.REDEMPTION_LIMIT_REACHED)
        }

        // attempt to redeem code
        val redeem = repository.queryVoucher(token, code, region, currentMillis)
        // Only a Success response is inspected. A failed query clears the stored redeem time
        // before the failure is returned.
        if (redeem is Success) {
            // result code
            val result = redeem.data
            // These two error strings both count as a used redemption and map to distinct
            // failures. Any other error string falls through and is returned inside the original
            // Success.
            when (result.error) {
                "error_not_available" -> {
                    cache.markRedeemed()
                    return Failure(PaymentErrors.REDEEM_NOT_AVAILABLE)
                }
                "error_already_redeemed" -> {
                    cache.markRedeemed()
                    return Failure(PaymentErrors.ALREADY_REDEEMED)
                }
            }
            // A response that is neither successful nor one of the matched errors leaves the
            // redeem cache unchanged.
            if (result.isSuccess) {
                // mark redeem time if success
                cache.markRedeemed()
            }
            return redeem
        }
        // clear redeem time
        cache.clearRedeemTime()
        return redeem
    }

    suspend fun createOrder(
        token: AuthToken,
        channelName: String?,
        item: StoreItem,
        currencyCode: String,
        region: String,
        quantity: Int?
    ): Result2<PaymentEligibilityResponse> {
        return repository.submitPaymentRequest(
            token,
            channelName,
            ChannelItemParams(item),
            currencyCode,
            region,
            quantity
        )
    }

    /**
     * Keeps only events running now when [visibleOnly] is set and wraps them as [LessIsMoreEvent].
     */
    private fun filterEvents(
        events: List<LessIsMoreEventsResponse.Event>,
        visibleOnly: Boolean
    ): List<LessIsMoreEvent> {
        // Event bounds are compared in whole seconds and both ends are inclusive. For example,
        // with currentSeconds 1000, an event from 900 to 1000 is kept, but one ending at 999 is
        // dropped. When visibleOnly is false, every event passes.
        val currentMillis = System.currentTimeMillis()
        val currentSeconds = TimeUnit.MILLISECONDS.toSeconds(currentMillis)
        return events.asSequence()
            .filter {
                !visibleOnly ||
                        (it.startTime <= currentSeconds && currentSeconds <= it.endTime)
            }
            .map { event -> LessIsMoreEvent(event) }
            .toList()
    }

    companion object
}
