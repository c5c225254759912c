/*
 * Runs one purchase as a fixed sequence of PurchaseAction steps that share a single
 * PurchaseContext built by create. execute walks the steps in order, stops at the first Failure
 * and returns it, and returns Result2.success once every step has passed. After a failing step or
 * any thrown Exception, the game data cached under the item id in the mediator's paymentCache is
 * removed. An exception becomes an UNKNOWN_ERROR failure carrying its message.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.billing.purchase.GameDataSaveAction
import app.billing.purchase.LaunchBillingFlowAction
import app.billing.purchase.NoopPurchaseAction
import app.billing.purchase.PurchaseAction
import app.billing.purchase.PurchaseContext
import app.billing.purchase.QueryProductDetailsAction
import app.billing.purchase.SavePurchaseInfoAction
import app.callback.Result2
import app.net.helpers.withMessage
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.model.AuthToken
import msdk.ErrorCodes

class PaymentProcessor internal constructor(
    private val context: PurchaseContext,
) {
    companion object {
        fun create(
            activity: Activity,
            transactionKey: String,
            mediator: AbstractPaymentModule,
            token: AuthToken,
            params: StoreItem,
            billingApi: PaymentBillingClient,
        ): PaymentProcessor {
            // The mediator's eventRepository is passed as the transaction record, so every step
            // shares that repository through the context.
            val context = PurchaseContext(
                activity = activity,
                transactionKey = transactionKey,
                mediator = mediator,
                token = token,
                params = params,
                billingApi = billingApi,
                transactionRecord = mediator.eventRepository,
            )
            return PaymentProcessor(context)
        }
    }

    suspend fun execute(): Result2<String> {
        try {
            val actions = createSteps(context)
            for (action in actions) {
                // For each step, refreshPurchases runs first, then perform with the item params,
                // then onStart. Only after these three calls is the perform result checked.
                action.refreshPurchases()

                val result = action.perform(context.params)
                action.onStart()

                if (result is Result2.Failure) {
                    // Clears the item's cached game data before returning the failure, so later
                    // steps never run.
                    context.mediator.paymentCache.removeGameData(context.params.itemId)
                    return result
                }
            }
            return Result2.success
        } catch (exception: Exception) {
            context.mediator.paymentCache.removeGameData(context.params.itemId)
            return Result2.Failure(withMessage(ErrorCodes.UNKNOWN_ERROR, exception.message))
        }
    }

    private fun createSteps(context: PurchaseContext): List<PurchaseAction> {
        // The steps run in this list order: game data is saved first, then product details are
        // queried and eligibility checked before the billing flow launches. Purchase info is saved
        // last.
        return listOf(
            NoopPurchaseAction(context),
            GameDataSaveAction(context),
            QueryProductDetailsAction(context),
            PaymentEligibilityProvider(context),
            LaunchBillingFlowAction(context),
            SavePurchaseInfoAction(context),
        )
    }
}
