/*
 * Splits a purchase outcome into succeeded items and consumption failures, with equality defined
 * over both lists.
 */
package app.payment.billing

import androidx.core.util.ObjectsCompat as HashUtil
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure

class PurchaseResult(
    val succeedPurchases: List<@JvmSuppressWildcards PurchaseItem>,
    val failedPurchases: List<@JvmSuppressWildcards ConsumptionFailure>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseResult) return false
        // List equality uses each element's equals, and PurchaseItem does not override it, so the
        // succeeded lists match only when they hold the same item instances.
        if (succeedPurchases != other.succeedPurchases) return false
        return failedPurchases == other.failedPurchases
    }

    override fun hashCode(): Int {
        return HashUtil.hash(succeedPurchases, succeedPurchases)
    }
}
