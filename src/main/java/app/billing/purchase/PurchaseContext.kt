/*
 * Holds the state that one purchase's actions share.
 */
package app.billing.purchase

import android.app.Activity
import app.payment.billing.BillingProduct
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.AbstractPaymentModule
import com.ixtefen.sdk.android.payment.PaymentBillingClient
import com.ixtefen.sdk.android.payment.PaymentCoordinator

/**
 * productDetails is the only mutable field. It stays null until QueryProductDetailsAction stores a
 * match, and the launch and save actions fail with PRODUCT_NOT_FOUND while it is null.
 */
internal data class PurchaseContext(
    val activity: Activity,
    val transactionKey: String,
    val mediator: AbstractPaymentModule,
    val token: AuthToken,
    val params: StoreItem,
    val billingApi: PaymentBillingClient,
    val transactionRecord: PaymentCoordinator,
    var productDetails: BillingProduct? = null,
)
