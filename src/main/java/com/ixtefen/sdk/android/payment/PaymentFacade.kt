/*
 * Public static entry points for payment operations. Each resolves the current gateway from
 * MediatorRegistry and forwards its arguments to one gateway method. When no gateway resolves, the
 * gateway call is skipped and the failure is delivered to the caller's callback through the
 * activity's lifecycle scope on Dispatchers.Main.immediate. Two private helpers do this, one for
 * each callback kind: the plain ResultCallback from app.callback, and the facade's own
 * ResultCallback, which also takes a ProductQuantity. The test channel flag is read on every
 * resolution, so setTestChannel switches the gateway from the next call onwards.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.callback.ResultCallback as Callback
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.net.helpers.withMessage
import app.payment.billing.PaymentDetails
import app.payment.billing.ProductQuantity
import app.payment.billing.StoreItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import msdk.ErrorCodes
import java.util.Locale

object PaymentFacade {
    /**
     * Result listener that also receives a ProductQuantity. Lookup failures arrive with
     * ProductQuantity.empty().
     */
    interface ResultCallback {
        fun onResult(result: Result2<*>, quantity: ProductQuantity)
    }

    /**
     * Used only by init. A lookup failure goes to onInitResult rather than onResult.
     */
    interface InitCallback : ResultCallback {
        fun onInitResult(result: Result2<*>)
    }

    @JvmStatic
    fun setTestChannel(enabled: Boolean) {
        MediatorRegistry.setTestChannel(enabled)
    }

    @JvmStatic
    fun initialize(activity: Activity, region: String, debug: Boolean, callback: Callback) {
        findMediator(activity, callback)?.updateSubscription(
            activity,
            region,
            debug,
            callback,
        )
    }

    @JvmStatic
    fun init(activity: Activity, params: StoreItem, callback: InitCallback) {
        // Resolves directly instead of through the helpers so a failure reaches onInitResult. That
        // call happens on the calling thread, not through a launched coroutine.
        when (val result = MediatorRegistry.resolveMediator()) {
            is Result2.Success -> (result.data as PaymentGateway).connect(activity, params, callback)
            is Result2.Failure -> callback.onInitResult(result)
        }
    }

    @JvmStatic
    fun queryItems(
        activity: Activity,
        appId: Long,
        channelId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback,
    ) {
        findMediator(activity, callback)?.queryItems(activity, appId, channelId, locale, itemIds, callback)
    }

    @JvmStatic
    fun queryRebates(
        activity: Activity,
        appId: Long,
        channelId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback,
    ) {
        // Rebate queries are forwarded to the gateway's queryHistory.
        findMediator(activity, callback)?.queryHistory(activity, appId, channelId, locale, rebateIds, callback)
    }

    @JvmStatic
    fun pay(activity: Activity, params: PaymentDetails, callback: Callback) {
        // pay maps to the gateway's queryOrder, while checkout below maps to submitOrder.
        findMediator(activity, callback)?.queryOrder(activity, params, callback)
    }

    @JvmStatic
    fun checkout(activity: Activity, params: PaymentDetails, callback: Callback) {
        findMediator(activity, callback)?.submitOrder(activity, params, callback)
    }

    @JvmStatic
    fun queryPaymentMethods(activity: Activity, params: StoreItem, callback: ResultCallback) {
        // Uses the helper for the facade's ResultCallback, so a lookup failure is reported with an
        // empty ProductQuantity.
        resolveMediator(activity, callback)
            ?.startCheckout(activity, params, callback)
    }

    @JvmStatic
    fun claimRebate(activity: Activity, rebateCardId: Long, appId: Long, channelId: Long, callback: Callback) {
        // Rejects zero and negative ids before any gateway lookup. Example: rebateCardId 0 reports
        // INVALID_PARAMETER to the callback on the main dispatcher and returns without resolving a
        // mediator.
        if (rebateCardId <= 0) {
            getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
                callback.onResult(
                    Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, "rebateCardId must be greater than 0"))
                )
            }
            return
        }
        findMediator(activity, callback)
            ?.redeemCode(activity, rebateCardId, appId, channelId, callback)
    }

    @JvmStatic
    fun queryRebateStatus(activity: Activity, appId: Long, channelId: Long, callback: Callback) {
        // Shares redeemCode with claimRebate, passing null as the card id in place of a positive
        // one.
        findMediator(activity, callback)
            ?.redeemCode(activity, null, appId, channelId, callback)
    }

    @JvmStatic
    fun queryOrderStatus(activity: Activity, orderId: Long, channelId: Long, callback: Callback) {
        // Order status is forwarded to the gateway's queryBalance with the order id.
        findMediator(activity, callback)
            ?.queryBalance(activity, orderId, channelId, callback)
    }

    @JvmStatic
    fun restorePurchases(activity: Activity, callback: Callback) {
        findMediator(activity, callback)?.restorePurchases(activity, callback)
    }

    @JvmStatic
    fun purchaseVirtualCurrency(
        activity: Activity,
        virtualCurrencyName: String,
        params: PaymentDetails,
        callback: ResultCallback,
    ) {
        resolveMediator(activity, callback)?.confirmPayment(activity, virtualCurrencyName, params, callback)
    }

    @JvmStatic
    fun isTestChannel(): Boolean {
        return MediatorRegistry.isTestChannel2()
    }

    // Returns the mediator, or reports the failure to the callback on the main thread and returns null.
    private fun findMediator(activity: Activity, callback: Callback): PaymentGateway? {
        // A Success is cast to PaymentGateway. A Failure is handed to the callback asynchronously,
        // and null tells the caller to skip its gateway call.
        return when (val result = MediatorRegistry.resolveMediator()) {
            is Result2.Success -> result.data as PaymentGateway
            is Result2.Failure -> {
                getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
                    callback.onResult(result)
                }
                null
            }
        }
    }

    /**
     * Same flow as findMediator, but for the facade's ResultCallback, passing
     * ProductQuantity.empty() with the failure.
     */
    private fun resolveMediator(activity: Activity, callback: ResultCallback): PaymentGateway? {
        return when (val result = MediatorRegistry.resolveMediator()) {
            is Result2.Success -> result.data as PaymentGateway
            is Result2.Failure -> {
                getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
                    callback.onResult(result, ProductQuantity.empty())
                }
                null
            }
        }
    }
}
