/*
 * Adds SDK rules on top of a payment repository for channels, event configs, redemption and event
 * cancellation. Most methods pass their arguments to the repository and return its Result
 * unchanged. Event configs are versioned through PaymentCache: the cached version goes out with
 * the request and decides whether the response or the cache supplies the events. Redemption is
 * gated by RedeemCache, which keeps state across calls.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class GopService(
    private val paymentCache: PaymentCache,
    private val cache: RedeemCache,
) {

    /**
     * Created here rather than passed in, so every call in this class goes to this one instance.
     */
    private val repository = GopPaymentRepository()

    /**
     * A successful but empty list becomes PAYMENT_CHANNEL_NOT_FOUND, so a Success always holds at
     * least one channel; a Failure passes through as is.
     */
    suspend fun getChannelList(token: AuthToken, params: PaymentInfoRequestParams): Result<List<PaymentChannel>> {
        val pmcListResult = repository.getChannelListAsync(token, params)
        when (pmcListResult) {
            is Result.Success -> {
                if (pmcListResult.data.isEmpty()) {
                    return Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
                }
            }

            is Result.Failure -> {
                return pmcListResult
            }
        }
        return pmcListResult
    }

    internal suspend fun getEventsPricing(
        token: AuthToken,
        params: PaymentInfoRequestParams,
        paymentProviderId: Int,
    ): Result<EventPricingResponse> {
        // Pass-through; the provider id reaches the repository untouched.
        return  repository.getEventsPricingAsync(token, params, paymentProviderId)
    }

    suspend fun loadEventConfigs(
        region: String,
        activeOnly: Boolean
    ): Result<List<LessIsMoreEvent>> {
        // Read before the request because the repository receives this version and the response is
        // compared against it below.
        val cachedVersion = paymentCache.getEventConfigVersion()
        return when (val result = repository.getEventConfigsAsync(region, cachedVersion)) {
            is Result.Success -> {
                val responseData = result.data
                // A different version replaces the cached version and config before use; an equal
                // version ignores the response events and loads the stored config for that version
                // instead.
                val events = if (responseData.version != cachedVersion) {
                    paymentCache.setEventConfigVersion(responseData.version)
                    paymentCache.saveEventConfig(responseData)
                    responseData.events
                } else {
                    paymentCache.getEventConfig(cachedVersion)
                }
                val payList = events.convertToModelType(activeOnly)
                Result.Success(payList)
            }

            is Result.Failure -> result
        }
    }

    // When activeOnly is set, keeps only events whose time window contains the current time (in seconds).
    private fun List<LessIsMoreEventsResponse.Event>.convertToModelType(activeOnly: Boolean): List<LessIsMoreEvent> {
        // Compared against startTime and endTime with an inclusive range, so with now at 1000 an
        // event from 900 to 1000 is kept and one starting at 1001 is dropped.
        val currentTimeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        return asSequence().filter {
            if (activeOnly) {
                currentTimeStamp in it.startTime..it.endTime
            } else {
                true
            }
        }.map { LessIsMoreEvent(it) }.toList()
    }

    suspend fun getRebateOptionsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>
    ): Result<List<RebateOptionItem>> {
        // Forwarded as is; rebateIds goes to the repository unchanged.
        return repository.getRebateOptionsAsync(token, serverId, roleId, locale, rebateIds)
    }

    suspend fun payEventInit(
        token: AuthToken,
        params: PurchaseRequestParams
    ): Result<EventInitResponse> {
        return repository.payEventInitAsync(token, params)
    }

    suspend fun redeem(
        token: AuthToken,
        serverId: String,
        roleId: String,
        rebateCardId: Long?,
    ): Result<RedeemResponse> {

        // Checked before any network call, so a blocked redeem never sends a request and returns
        // REDEEM_LIMIT_REACHED.
        if (!cache.isOkForRedeem()) {
            return Result.Failure(PaymentError.REDEEM_LIMIT_REACHED)
        }

        val redeemResult = repository.redeemAsync(token, serverId, roleId, rebateCardId)

        when (redeemResult) {
            is Result.Success -> {
                // Two known error strings turn a successful call into typed failures, and both
                // stamp the redeem time that the gate above reads; any other value falls through.
                when (redeemResult.data.error) {
                    ERROR_MESSAGE_NOT_AVAILABLE -> {
                        cache.setRedeemTime()
                        return Result.Failure(PaymentError.REDEEM_NOT_AVAILABLE)
                    }

                    ERROR_MESSAGE_ALREADY_REDEEMED -> {
                        cache.setRedeemTime()
                        return Result.Failure(PaymentError.ALREADY_REDEEMED)
                    }
                }

                // Only a successful payload stamps the time; a response that is neither a success
                // nor a known error is returned as Success and leaves the cache untouched.
                if (redeemResult.data.isSuccess()) {
                    cache.setRedeemTime()
                }
                return redeemResult
            }

            is Result.Failure -> {
                // A failed request clears the redeem cache instead of stamping it.
                cache.clearRedeemCache()
                return redeemResult
            }
        }
    }

    suspend fun cancelEventIfNecessary(
        token: AuthToken,
        params: PurchaseRequestParams,
        result: MSDKError,
    ) {
        val itemUuid = params.denomination.itemId
        val eventUuid = params.denomination.eventId
        val eventTxnId = params.eventTxnId
        val toCancelExceptionCodes = intArrayOf(
            PaymentError.PAYMENT_FAILED.code,
            PaymentError.PENDING_TRANSACTION.code,
            CommonError.NETWORK_EXCEPTION.code
        )
        // Cancels only when item, event and transaction ids are all non-empty and the error code
        // is not one of the three listed; for example, a NETWORK_EXCEPTION code leaves the event
        // in place.
        val shouldCancelEvent =
            itemUuid.isNotEmpty() && eventUuid.isNotEmpty() && eventTxnId.isNotEmpty() && !toCancelExceptionCodes.contains(
                result.code
            )
        if (shouldCancelEvent) {
            repository.cancelPayEvent(token, params)
        }
    }

    companion object {
        /**
         * Compared against the error field of a redeem response.
         */
        const val ERROR_MESSAGE_NOT_AVAILABLE = "error_not_available"
        const val ERROR_MESSAGE_ALREADY_REDEEMED = "error_already_redeemed"
    }

    suspend fun getAppItemsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        itemIds: List<String>
    ): Result<List<AppItem>> {
        return repository.getAppItemsAsync(token, serverId, roleId, locale, itemIds)
    }

    suspend fun validatePurchaseEligibility(
        token: AuthToken,
        uid: String,
        params: PurchaseRequestParams,
        priceCurrencyCode: String,
        productId: String,
        topupLimit: Int?,
    ): Result<PaymentEligibilityResponse> {
        // All six arguments go to the repository in order, and a null topupLimit is passed along
        // rather than replaced.
        return repository.requestPurchaseEligibilityAsync(
            token,
            uid,
            params,
            priceCurrencyCode,
            productId,
            topupLimit
        )
    }
}
