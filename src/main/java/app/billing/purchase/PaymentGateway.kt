package app.billing.purchase

import android.app.Activity
import app.callback.Result2
import app.payment.billing.BillingProduct
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult

/**
 * The Google Play billing client as PaymentBillingClient and PaymentManager use it (implemented by
 * GoogleBillingClient).
 */
interface PaymentGateway {
    val connectionState: Int

    suspend fun connect(): BillingResult

    /** The billing config query: its result and the Play country, if any. */
    suspend fun queryCountryCode(): Pair<BillingResult, BillingConfig?>

    suspend fun queryPurchasesByType(productType: String): PurchasesResult

    suspend fun queryProductDetails(skuType: String, ids: List<String>): ProductDetailsResult

    suspend fun acknowledge(purchase: Purchase): BillingResult

    suspend fun consume(purchase: Purchase): ConsumeResult

    suspend fun isSubscriptionSupported(skuType: String): Boolean

    /** oldId is the obfuscated account id; uid#appId the obfuscated profile id; prorate marks a personalized offer. */
    suspend fun launchBillingFlow2(
        activity: Activity, oldId: String, product: BillingProduct,
        uid: Long, appId: Long, prorate: Boolean,
    ): Result2<String>

    fun disconnect()
}
